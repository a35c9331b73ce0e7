/*
 * Serves two read-only GET endpoints under /metrics that check a category permission and then call
 * the metrics service. For /jobcount, Spring parses the ISO date-times and the enum names from the
 * query string, toService maps the enums to service types, and the service rows are copied into
 * JobCountInterval models inside a single page. For /jobs, the start and end are passed straight
 * to the service and its averages are copied into a JobMetricsAvgResponse. In both handlers the
 * service query runs only after authorizeCategory has returned.
 */
package COM.elrolix.webservices.fmerest4.metrics.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.metrics.JobMetricsAvg;
import COM.elrolix.fmeserver.services.metrics.MetricsFilter;
import COM.elrolix.fmeserver.services.metrics.MetricsService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.metrics.models.Interval;
import COM.elrolix.webservices.fmerest4.metrics.models.JobCountInterval;
import COM.elrolix.webservices.fmerest4.metrics.models.JobCountIntervalPage;
import COM.elrolix.webservices.fmerest4.metrics.models.JobCountType;
import COM.elrolix.webservices.fmerest4.metrics.models.JobMetricsAvgResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/metrics")
@Api(tags = "metrics")
@Validated
public class MetricsController {
  private final AuthorizationService authorizationService_;
  private final MetricsService      metricsService_;

  private final long kMax_MetricLimit = 5000;

  /**
   * Both collaborators come in through the constructor and are kept for the controller's lifetime.
   */
  public MetricsController(AuthorizationService authorizationService, MetricsService metricsService) {
    authorizationService_ = authorizationService;
    metricsService_ = metricsService;
  }

  /**
   * limit defaults to 100 and must lie in 0..5000, so 5001 or -1 fails validation before the body
   * runs. When queue is omitted, it arrives as null and is passed into the MetricsFilter as is.
   */
  @ApiOperation(value = "Retrieve job counts for each interval within specified start and end date time", notes = "Retrieves job counts for each interval within specified start and end date time. Only completed jobs are included in the count.", response = JobCountIntervalPage.class)
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The list of job count intervals is rendered in the response body.") })
  @GetMapping(value = "/jobcount", produces = "application/json")
  @SuppressWarnings("squid:S00107")
  public JobCountIntervalPage getJobCount(
          @ApiParam(value = "Specifies the start date time.", required = true) @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) Date start,
          @ApiParam(value = "Specifies the end date time.", required = true) @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) Date end,
          @ApiParam(value = "Specifies the job count interval to return.", required = true) @RequestParam Interval interval,
          @ApiParam(value = "Specifies the type of job count interval to return.", required = true) @RequestParam JobCountType type,
          @ApiParam("If specified, only job count intervals for the specified queue are returned.") @RequestParam(required = false) String queue,
          @ApiParam("Specifies the maximum number of results to return.") @Min(value = 0, message = "{LimitMinimumZero}") @Max(value = kMax_MetricLimit, message = "{LimitMaximum5000}") @RequestParam(defaultValue = "100") long limit) throws FMEServerException {

    // The permission check comes first so that no metrics are read for a caller who fails it.
    authorizationService_.authorizeCategory("Metrics", "METRICS_GET_JOBCOUNTINTERVAL");

    // The offset is fixed at 0, so this endpoint only ever asks the service for the first page of
    // up to limit intervals.
    List<JobCountInterval> jobCountIntervals = metricsService_.getJobCountIntervals(limit, 0L, start, end,
            interval.toService(), type.toService(), new MetricsFilter(queue)).stream().map(
                    JobCountInterval::fromService).collect(Collectors.toList());

    // totalCount is the size of the returned list, not a count of all matches. For example, 3 rows
    // returned with the default limit gives totalCount 3, limit 100 and offset 0.
    return new JobCountIntervalPage(jobCountIntervals, jobCountIntervals.size(), limit, 0L);

  }

  /**
   * Takes only a time range, with no limit, queue or paging, and returns one aggregate object
   * rather than a list.
   */
  @ApiOperation(value = "Retrieve average job metrics within specified start and end date time", notes = "Retrieves average job metrics within specified start and end date time.", response = JobMetricsAvgResponse.class)
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The average job metrics is rendered in the response body.") })
  @GetMapping(value = "/jobs", produces = "application/json")
  public JobMetricsAvgResponse getJobMetricsAvg(
          @ApiParam(value = "Specifies the start date time.", required = true) @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) Date start,
          @ApiParam(value = "Specifies the end date time.", required = true) @RequestParam @DateTimeFormat(iso = ISO.DATE_TIME) Date end)
          throws FMEServerException {

    // This uses its own permission name, separate from the job count endpoint, so a caller may be
    // allowed one and not the other.
    authorizationService_.authorizeCategory("Metrics", "METRICS_GET_JOBAVG");

    JobMetricsAvg metrics = metricsService_.getJobMetricsAvg(start, end);

    // All the fields of the service result are copied across unchanged into the REST response
    // model.
    return JobMetricsAvgResponse.fromService(metrics);
  }

}
