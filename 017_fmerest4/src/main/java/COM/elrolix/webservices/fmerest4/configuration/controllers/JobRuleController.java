/*
 * Exposes job route rules as REST resources under /jobrules. Each handler checks a
 * ConfigurationControl permission through authorizationService before it delegates to
 * JobRuleService. Request models become service objects with toService, and service rules become
 * responses with JobRuleResponse.fromService. Besides list, fetch, create, update and delete, two
 * rules can be reordered together through /order, and a rule can be switched on or off through
 * /{id}/enable. Creates answer 201 with a Location header and an empty body, and the other writes
 * answer with ControllerUtils.noContentResponse.
 */
package COM.elrolix.webservices.fmerest4.configuration.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.configuration.JobRuleService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.configuration.models.EnableJobRuleRequest;
import COM.elrolix.webservices.fmerest4.configuration.models.JobRulePage;
import COM.elrolix.webservices.fmerest4.configuration.models.JobRuleResponse;
import COM.elrolix.webservices.fmerest4.configuration.models.NewJobRuleRequest;
import COM.elrolix.webservices.fmerest4.configuration.models.OrderJobRuleRequest;
import COM.elrolix.webservices.fmerest4.configuration.models.UpdateJobRuleRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The RESTful interface to configure job route rules
 * 
 */
@RestController
@RequestMapping("/jobrules")
@Api(tags = { "configuration" })
@Validated
public class JobRuleController {

    // Injected once and never reassigned. authorizationService is called first in every handler,
    // and jobRuleService does the work for every route.
    private final AuthorizationService authorizationService;
    private final JobRuleService       jobRuleService;
    
    // As the only constructor, this is the one Spring uses for injection.
    public JobRuleController(AuthorizationService authorizationService, JobRuleService jobRuleService) {
        this.authorizationService = authorizationService;
        this.jobRuleService = jobRuleService;
    }

    // Limit must be 0 to 1000 and defaults to 100, and offset must be at least 0 and defaults to
    // 0, with violations rejected before the body runs. The total comes from a separate
    // getNumJobRules call, so it counts every rule and not just this page.
    @ApiOperation(value = "Retrieve all job route rules", notes = "Retrieves all the job route rules.", response = JobRulePage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of job route rules is rendered in the response body."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.") })
    @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE })
    public JobRulePage getJobRules(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @Min(value = 0, message = "{LimitMinimumZero}")
            @Max(value = 1000L, message = "{LimitMaximum}")
            @RequestParam(defaultValue = "100") long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
            @Min(value = 0, message = "{OffsetMinimum}")
            @RequestParam(defaultValue = "0") long offset) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_GET_JOBRULES");  
        
        // Call the service
        long totalCount = jobRuleService.getNumJobRules();
        
        // Keeps the service's order and maps each rule with fromService. No rules at this offset
        // gives an empty list.
        List<JobRuleResponse> jobRules = jobRuleService.getJobRules(limit, offset)
                .stream()
                .map(JobRuleResponse::fromService)
                .collect(Collectors.toList());
        
        
        // The page receives the requested limit and offset unchanged. A default request is
        // reported as limit 100 and offset 0, whatever the number of rows.
        return new JobRulePage(jobRules, totalCount, limit, offset);
    }
    
    // Fetches one rule by UUID. A non-UUID path segment fails conversion before the method runs,
    // and the service result is mapped directly with no extra handling for an unknown id.
    @ApiOperation(value = "Retrieve specific job route rule", notes = "Retrieves specific job route rule.", response = JobRuleResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The job route rule is rendered in the response body."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.") })
    @GetMapping(value = "/{id}", produces = { MediaType.APPLICATION_JSON_VALUE })
    public JobRuleResponse getJobRule(
            @ApiParam(value = "ID of the job route rule.", required = true) @PathVariable UUID id) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_GET_JOBRULE");  
        
        return JobRuleResponse.fromService(jobRuleService.getJobRule(id));
    }
    
    // The service returns the UUID of the new rule, and its string form becomes the Location URI.
    // The 201 is sent with a zero content length and no body.
    @ApiOperation(value = "Create a job route rule", notes = "Creates a job route rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 201, message = "Success.  The job route rule was created.  A URI is rendered in the response.") })
    @PostMapping(consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> createJobRule(
            @ApiParam(value = "Job route rule.", required = true)
            @Valid @RequestBody NewJobRuleRequest jobRule) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_CREATE_JOBRULE");  
        
        // Call the service
        UUID id = jobRuleService.createJobRule(jobRule.toService());
        
        // Return a resource location
        URI resourceLocation = IOUtils.resourceLocation(id.toString());
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }
    
    // The path id picks the rule and the validated body carries the replacement values. Both go to
    // updateJobRule together.
    @ApiOperation(value = "Updates a job route rule", notes = "Updates an existing job route rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The job route rule does not exist."),
            @ApiResponse(code = 204, message = "Success. The job route rule was updated.") })
    @PutMapping(value = "/{id}", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> updateJobRule(
            @ApiParam(value = "ID of the job route rule.", required = true) @PathVariable UUID id,
            @ApiParam(value = "Job route rule.", required = true)
            @Valid @RequestBody UpdateJobRuleRequest jobRule) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_UPDATE_JOBRULE");  
        
        // Call the service
        jobRuleService.updateJobRule(id, jobRule.toService());
        
        return ControllerUtils.noContentResponse();
    }

    // Deletes by UUID and answers 204 once the service call returns.
    @ApiOperation(value = "Delete a job route rule", notes = "Deletes an existing job route rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Success. The job route rule was removed."),
            @ApiResponse(code = 404, message = "The job route rule does not exist.") })
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> deleteJobRoute(
            @ApiParam(value = "ID of the job route rule.", required = true) @PathVariable UUID id) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_DELETE_JOBRULE");  
        
        jobRuleService.deleteJobRule(id);
        
        return ControllerUtils.noContentResponse();
    }
    
    // PUT /order is a literal path, so Spring matches it ahead of the PUT /{id} pattern, and these
    // requests never reach updateJobRule. Both ids and both order values from the validated body
    // go to updateOrderId in one call, in the sequence id1, order1, id2, order2. Each id must stay
    // paired with its own order value if the request model changes.
    @ApiOperation(value = "Update job route rule order by swapping order", notes = "Updates an existing job route rule order by swapping order.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The job route rule does not exist."),
            @ApiResponse(code = 204, message = "Success. The job route rule was updated.") })
    @PutMapping(value = "/order", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> orderJobRoute(
            @Valid @RequestBody OrderJobRuleRequest order) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_UPDATE_JOBRULE_ORDERID");  
        
        // Call the service
        jobRuleService.updateOrderId(order.id1, order.order1, order.id2, order.order2);
        
        return ControllerUtils.noContentResponse();
    }
    
    // Changes only the enabled flag through updateIsEnabled. It is checked against a permission
    // name separate from the full update, so the two can be granted independently.
    @ApiOperation(value = "Enable/Disable a job route rule", notes = "Enable/Disable a job route rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The job route rule does not exist."),
            @ApiResponse(code = 204, message = "Success. The job route rule was updated.") })
    @PutMapping(value = "/{id}/enable", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> enableJobRoute(
            @ApiParam(value = "ID of the job route rule.", required = true) @PathVariable UUID id,
            @Valid @RequestBody EnableJobRuleRequest enable) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_UPDATE_JOBRULE_ISENABLED");  
        
        // Call the service
        jobRuleService.updateIsEnabled(id, enable.enabled);
        
        return ControllerUtils.noContentResponse();
    }

}
