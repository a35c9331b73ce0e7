/*
 * Serves schedule heat map data under /schedules/heatmap as JSON. Each endpoint forwards its query
 * parameters to ScheduleService and wraps the result in a response model: a monthly grid, an
 * interval grid, or a page of the schedules that fire in an interval. Only the schedule listing
 * calls ensureSuperUser first; that method asks AuthorizationService and, on refusal, throws an
 * authorization error carrying the current user's name from AuthenticatedUser. The logger is used
 * only to build that error's message.
 */
package COM.elrolix.webservices.fmerest4.schedules.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.services.schedules.ScheduleService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.Page;
import COM.elrolix.webservices.fmerest4.schedules.models.IntervalHeatMapResponse;
import COM.elrolix.webservices.fmerest4.schedules.models.MonthlyHeatMapResponse;
import COM.elrolix.webservices.fmerest4.schedules.models.ScheduleResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.OffsetDateTime;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/schedules")
@Api(tags = {"schedules"})
@Validated
public class HeatMapController {

    // Service that computes both heat maps and the list of tasks in an interval.
    private final ScheduleService schedules_;
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorization_;
    private final MessageLogger logger_;

    // Package-private constructor through which the four collaborators are supplied. The
    // controller keeps no other state.
    HeatMapController(ScheduleService schedules, AuthenticatedUser authenticatedUser, AuthorizationService authorization, MessageLogger logger) {
        schedules_ = schedules;
        authenticatedUser_ = authenticatedUser;
        authorization_ = authorization;
        logger_ = logger;
    }

    // ----------------------------------------------------------------
    // HEAT MAP
    // ----------------------------------------------------------------

    @ApiOperation(value="Retrieve heat map for month",
                  notes = "Retrieves heat map information for month. Values represent estimated engine load and takes into account job frequency and job elapsed time.",
                  response = MonthlyHeatMapResponse.class)
    @GetMapping(value="/heatmap/month", produces = MediaType.APPLICATION_JSON_VALUE)
    public MonthlyHeatMapResponse getMonthlyHeatMap(@ApiParam(value = "Four-digit numerical value for year", required = true) @RequestParam int year,
                                          @ApiParam(value = "Numerical value for month (1 - 12)", required = true, allowableValues = "range[1, 12]") @RequestParam int month,
                                          @ApiParam(value = "Time zone offset (-18 to 18)", allowableValues = "range[-18, 18]") @RequestParam(defaultValue = "0") int offset) {

        // The Swagger allowableValues ranges are documentation only. Year, month and offset reach
        // the service unchecked here, with offset set to 0 when the parameter is absent.
        return MonthlyHeatMapResponse.create(schedules_.getMonthlyHeatMap(year, month, offset));
    }

    @ApiOperation(value="Retrieve heat map",
                  notes = "Retrieves heat map information for an interval. Values represent estimated engine load and takes into account job frequency and job elapsed time.",
                  response = IntervalHeatMapResponse.class)
    @GetMapping(value="/heatmap/interval", produces = MediaType.APPLICATION_JSON_VALUE)
    public IntervalHeatMapResponse getIntervalHeatMap(@ApiParam(value = "Interval start time, in ISO-8601 format (e.g., 2020-07-01T12:00-08:00)", required = true) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @RequestParam OffsetDateTime start,
                                                      @ApiParam(value = "Interval end time, in ISO-8601 format (e.g., 2020-07-01T12:00-08:00). Interval between start and end cannot exceed one day.", required = true) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @RequestParam OffsetDateTime end,
                                                      @ApiParam(value = "Block interval, in minutes. Heat map data will be returned using this resolution. Value can be 15, 30 or 60 minutes.", allowableValues = "15, 30, 60") @RequestParam(defaultValue = "60") int interval) {

        // Start and end are parsed as ISO-8601 date-times with offsets. The one-day span and the
        // 15, 30 or 60 interval rule are not checked in this method, and interval defaults to 60.
        return IntervalHeatMapResponse.create(schedules_.getIntervalHeatMap(start, end, interval));
    }

    @ApiOperation(value="Retrieve schedules for interval",
                  notes = "Retrieve workspace schedules that will trigger in an interval. Schedules are stored by highest estimated engine load and takes into account job frequency and job elapsed time.",
                  response = Page.class)
    @GetMapping(value = "/heatmap/interval/tasks", produces = MediaType.APPLICATION_JSON_VALUE)
    public Page<ScheduleResponse> getIntervalSchedules(@ApiParam(value = "Interval start time, in ISO-8601 format (e.g., 2020-07-01T12:00-08:00)", required = true ) @DateTimeFormat(iso=DateTimeFormat.ISO.DATE_TIME) @RequestParam OffsetDateTime start,
                                  @ApiParam(value = "Interval end time, in ISO-8601 format (e.g., 2020-07-01T12:00-08:00). Interval between start and end cannot exceed one day.", required = true) @DateTimeFormat(iso=DateTimeFormat.ISO.DATE_TIME) @RequestParam OffsetDateTime end,
                                  @ApiParam(value = "Specifies the maximum number of results to return, up to 10.", allowableValues = "range[1, 10]") @RequestParam(defaultValue="5") int limit) {
        // Authorization runs before the service query, so a caller who is not a super user gets
        // the exception and no schedule data is fetched.
        ensureSuperUser();

        // limit, which defaults to 5, goes straight to the service. The documented cap of 10 is
        // not enforced here.
        final List<ScheduleResponse> schedules = ScheduleResponse.fromService(schedules_.getIntervalTasks(start, end, limit));
        // The page is built from what came back: totalCount is the list size and offset is always
        // 0. With limit 5 and three matching schedules, the page reports 3 results, a total of 3,
        // limit 5 and offset 0.
        return new Page<>(schedules, schedules.size(), limit, 0);
    }

    // Throws FMEServerRuntimeException of type AUTHORIZATION when the current user is not a super
    // user. The message is logger text 401932 formatted with the user's name.
    private void ensureSuperUser() {
        if (!authorization_.isSuperUser()) {
            throw new FMEServerRuntimeException(
                    FMEServerException.FMEServerExceptionType.AUTHORIZATION,
                    logger_.getMessage(401932, new Object[]{authenticatedUser_.getName()}));
        }
    }

}
