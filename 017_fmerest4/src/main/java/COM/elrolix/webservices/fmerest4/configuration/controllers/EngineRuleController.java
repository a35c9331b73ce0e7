/*
 * Exposes engine assignment rules, and the property names they use, as REST resources under
 * /enginerules. Each handler first calls authorizationService.authorizeCategory with the
 * ConfigurationControl category and a permission name for that operation, and only then calls
 * EngineRuleService or EngineRulePropsService. Web models are converted to service objects with
 * toService on the way in, and back with EngineRuleResponse.fromService on the way out. Reads
 * return JSON bodies. Creates return 201 with a Location header and no body, and updates and
 * deletes return ControllerUtils.noContentResponse. Class-level @Validated makes the @Min/@Max
 * limits on query parameters take effect, and @Valid checks request bodies.
 */
package COM.elrolix.webservices.fmerest4.configuration.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.configuration.EngineRulePropsService;
import COM.elrolix.fmeserver.services.configuration.EngineRuleService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.configuration.models.EnableEngineRuleRequest;
import COM.elrolix.webservices.fmerest4.configuration.models.EngineRulePage;
import COM.elrolix.webservices.fmerest4.configuration.models.EngineRuleResponse;
import COM.elrolix.webservices.fmerest4.configuration.models.NewEngineRuleProp;
import COM.elrolix.webservices.fmerest4.configuration.models.NewEngineRuleRequest;
import COM.elrolix.webservices.fmerest4.configuration.models.UpdateEngineRuleRequest;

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
 * The RESTful interface to configure engine assignment rules
 * 
 */
@RestController
@RequestMapping("/enginerules")
@Api(tags = { "configuration" })
@Validated
public class EngineRuleController {

    // Collaborators set once in the constructor and never reassigned. authorizationService is
    // called at the start of every handler, engineRuleService backs the rule endpoints and
    // engineRulePropsService backs the /props endpoints.
    private final AuthorizationService authorizationService;
    private final EngineRuleService    engineRuleService;
    private final EngineRulePropsService engineRulePropsService;
    
    // The single constructor is the one Spring uses to inject the three services, so a new
    // dependency has to be added as a parameter here.
    public EngineRuleController(AuthorizationService authorizationService, EngineRuleService engineRuleService, EngineRulePropsService engineRulePropsService) {
        this.authorizationService = authorizationService;
        this.engineRuleService = engineRuleService;
        this.engineRulePropsService = engineRulePropsService;
    }

    // Limit must be 0 to 1000 and defaults to 100, and offset must be at least 0 and defaults to
    // 0. Method validation rejects out-of-range values before the body runs, which gives the 422
    // listed above. The total is read by its own call before the page is fetched, so totalCount
    // counts every rule rather than the size of the returned page.
    @ApiOperation(value = "Retrieve all engine assignment rules", notes = "Retrieves all the engine assignment rules.", response = EngineRulePage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of engine assignment rules is rendered in the response body."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.") })
    @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE })
    public EngineRulePage getEngineRules(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @Min(value = 0, message = "{LimitMinimumZero}")
            @Max(value = 1000L, message = "{LimitMaximum}")
            @RequestParam(defaultValue = "100") long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
            @Min(value = 0, message = "{OffsetMinimum}")
            @RequestParam(defaultValue = "0") long offset) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_GET_ENGINERULES");  
        
        // Call the service
        long totalCount = engineRuleService.getNumEngineRules();
        
        // Each service rule is mapped through fromService in the order the service returns it. An
        // empty service result yields an empty list, but totalCount is still filled in.
        List<EngineRuleResponse> engineRules = engineRuleService.getEngineRules(limit, offset)
                .stream()
                .map(EngineRuleResponse::fromService)
                .collect(Collectors.toList());
        
        
        // The requested limit and offset are passed to the page, not the number of rows returned.
        // For example, a call with no query parameters builds the page with limit 100 and offset
        // 0, even if only three rules exist.
        return new EngineRulePage(engineRules, totalCount, limit, offset);
    }
    
    // A path segment that is not a valid UUID fails conversion before this method runs. The
    // literal GET /props route is matched ahead of this /{id} pattern. The service result goes
    // straight into fromService, so this method adds no handling of its own for an unknown id.
    @ApiOperation(value = "Retrieve specific engine assignment rule", notes = "Retrieves specific engine assignment rule.", response = EngineRuleResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The engine assignment rule is rendered in the response body."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.") })
    @GetMapping(value = "/{id}", produces = { MediaType.APPLICATION_JSON_VALUE })
    public EngineRuleResponse getEngineRule(
            @ApiParam(value = "ID of the engine rule.", required = true) @PathVariable UUID id) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_GET_ENGINERULE");  
        
        return EngineRuleResponse.fromService(engineRuleService.getEngineRule(id));
    }
    
    // The validated body is converted with toService, and the service returns the new rule's UUID.
    // The string form of that UUID becomes the Location URI through IOUtils.resourceLocation.
    // Setting contentLength(0) and calling build() sends a 201 with an empty body.
    @ApiOperation(value = "Create an engine assignment rule", notes = "Creates an engine assignment rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 201, message = "Success.  The engine assignment rule was created.  A URI is rendered in the response.") })
    @PostMapping(consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> createEngineRule(
            @ApiParam(value = "Engine assignment rule.", required = true)
            @Valid @RequestBody NewEngineRuleRequest engineRule) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_CREATE_ENGINERULE");  
        
        // Call the service
        UUID id = engineRuleService.createEngineRule(engineRule.toService());
        
        // Return a resource location
        URI resourceLocation = IOUtils.resourceLocation(id.toString());
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }
    
    // The path id selects the rule and the validated body supplies its new contents. Both are
    // passed together to updateEngineRule, and a 204 follows once that call returns.
    @ApiOperation(value = "Updates an engine assignment rule", notes = "Updates an existing engine assignment rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The engine assignment rule does not exist."),
            @ApiResponse(code = 204, message = "Success. The engine assignment rule was updated.") })
    @PutMapping(value = "/{id}", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> updateEngineRule(
            @ApiParam(value = "ID of the engine assignment rule.", required = true) @PathVariable UUID id,
            @ApiParam(value = "Engine assignment rule.", required = true)
            @Valid @RequestBody UpdateEngineRuleRequest engineRule) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_UPDATE_ENGINERULE");  
        
        // Call the service
        engineRuleService.updateEngineRule(id, engineRule.toService());
        
        return ControllerUtils.noContentResponse();
    }

    // Deletes by UUID through the rule service. It shares its method name with the property delete
    // below, but the two differ by parameter type and by route.
    @ApiOperation(value = "Delete an engine assignment rule", notes = "Deletes an existing engine assignment rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Success. The engine assignment rule was removed."),
            @ApiResponse(code = 404, message = "The engine assignment rule does not exist.") })
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> deleteEngineRule(
            @ApiParam(value = "ID of the engine assignment rule.", required = true) @PathVariable UUID id) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_DELETE_ENGINERULE");  
        
        engineRuleService.deleteEngineRule(id);
        
        return ControllerUtils.noContentResponse();
    }
    
    // Changes only the enabled flag, reading the request's public enabled field, through
    // updateIsEnabled. It is checked against its own permission name rather than
    // CONFIGCTRL_UPDATE_ENGINERULE, so enabling and full editing are authorized separately.
    @ApiOperation(value = "Enable/Disable an engine assignment rule", notes = "Enable/Disable an engine assignment rule.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The engine assignment rule does not exist."),
            @ApiResponse(code = 204, message = "Success. The engine assignment rule was updated.") })
    @PutMapping(value = "/{id}/enable", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> enableEngineRule(
            @ApiParam(value = "ID of the engine assignment rule.", required = true) @PathVariable UUID id,
            @Valid @RequestBody EnableEngineRuleRequest enable) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_UPDATE_ENGINERULE_ISENABLED");  
        
        // Call the service
        engineRuleService.updateIsEnabled(id, enable.enabled);
        
        return ControllerUtils.noContentResponse();
    }
    
    
    // Returns the property names as the props service lists them, serialized as a JSON array of
    // strings. Unlike the rule listing, it takes no paging parameters.
    @ApiOperation(value = "Retrieve all engine assignment rule properties", notes = "Retrieves all the engine assignment properties.", response = String.class, responseContainer = "List")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of engine assignment rule properties is rendered in the response body."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.") })
    @GetMapping(value = "/props", produces = { MediaType.APPLICATION_JSON_VALUE })
    public List<String> getEngineRuleProps() throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_GET_ENGINERULEPROPS");
        
        return engineRulePropsService.list();
    }
    
    
    // The property's name is both the value inserted and the source of the Location URI. The new
    // resource is therefore addressed by name instead of by a generated UUID, and DELETE
    // /props/{name} expects that same name.
    @ApiOperation(value = "Create an engine assignment rule property", notes = "Creates an engine assignment rule property.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The engine assignment rule property already exists."),
            @ApiResponse(code = 201, message = "Success.  The engine assignment rule property was created.  A URI is rendered in the response.") })
    @PostMapping(value = "/props", consumes = { MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<Object> createEngineRuleProp(
            @ApiParam(value = "Engine rule property.", required = true)
            @Valid @RequestBody NewEngineRuleProp prop) throws FMEServerException {
        
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_CREATE_ENGINERULEPROP");
        
        // Call the service
        engineRulePropsService.insert(prop.name);
        
        // Return a resource location
        URI resourceLocation = IOUtils.resourceLocation(prop.name);
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }
    
    // An overload of deleteEngineRule that takes a String name and routes on /props/{name}, which
    // keeps it apart from the UUID-based /{id} delete. It removes the property through the props
    // service and answers with no content.
    @ApiOperation(value = "Delete an engine assignment rule property", notes = "Deletes an existing engine assignment rule property.")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Success.  The engine assignment rule property was removed."),
            @ApiResponse(code = 404, message = "The engine assignment rule property does not exist.") })
    @DeleteMapping("/props/{name}")
    public ResponseEntity<Object> deleteEngineRule(
            @ApiParam(value = "Name of the engine assignment rule property.", required = true) @PathVariable String name) throws FMEServerException {
            
        // Authorization
        authorizationService.authorizeCategory("ConfigurationControl", "CONFIGCTRL_DELETE_ENGINERULEPROP");
        
        engineRulePropsService.delete(name);
        
        return ControllerUtils.noContentResponse();
    }

}
