/*
 * Exposes automation workflows over REST with JAX-RS. The handlers list, create, update, delete
 * and enable workflows, report their status, serve, download and clear logs, return events and
 * metrics, fire manual, schedule and webhook triggers, and collect workspace parameters. Each
 * handler receives a per-request connection, hands the work to it, and wraps the result in a
 * response bean. Server failures leave the handler as FMEServerException. The only fields are the
 * injected URI builder and resource context. The context supplies sub-resource instances, on which
 * the workflow id from the path is set before they are returned.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.FMEAutomationLoggingMode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationEventId;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLog;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogFileInfo;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationMetrics;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNodeStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationStatus;
import COM.elrolix.fmeserver.api.notification.FMENotificationManager;
import COM.elrolix.utility.JsonHelper;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.ChallengeException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.library.validation.SortValidator;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Automation;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.AutomationStatus;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.AutomationsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Event;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.LogEntryPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Metrics;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.NodeStatus;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.NodeValidation;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Status;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemManager;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@Api(value = "", description = "Automation Workflow")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class AutomationsResource
{
	/**
	 * Used only by create, which builds the Location URI of a new workflow from the id the server
	 * returned.
	 */
	@Context
	private URIBuilder uriBuilder;

	/**
	 * Supplies the sub-resource instances (components, preview, keys, tags) so they are built with
	 * their own injection. It also supplies the credential injectable that canTriggerWebhook
	 * probes.
	 */
	@Context
	private ResourceContext context;

	/**
	 * Values accepted by the "ownership" query parameter. convert(OwnershipType) maps each one to
	 * the manager's filter, and an absent parameter arrives as null, which means no ownership
	 * filter.
	 */
	public static enum OwnershipType
	{
		Owned,
		Shared
	}

	/**
	 * Values accepted by the "runMode" form parameter when a workflow is enabled. Production
	 * corresponds to FILE logging and Debug to DB logging, and the two methods below convert in
	 * each direction.
	 */
	public static enum RunMode
	{
		Production,
		Debug;

		/**
		 * Switch on the constant: Production gives FILE and Debug gives DB. The default branch is
		 * reached only if a constant is added without a case here, and then it throws
		 * IllegalArgumentException.
		 */
		public FMEAutomationLoggingMode toFMEType()
		{
			switch (this)
			{
			case Production:
				return FMEAutomationLoggingMode.FILE;
			case Debug:
				return FMEAutomationLoggingMode.DB;
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Inverse of toFMEType: FILE gives Production and DB gives Debug. Any other logging mode
		 * throws IllegalArgumentException. A null argument fails in the switch itself with
		 * NullPointerException, as Java does for a switch on a null enum.
		 */
		public static RunMode convert(FMEAutomationLoggingMode loggingMode)
		{

			switch (loggingMode)
			{
			case FILE:
				return Production;
			case DB:
				return Debug;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Offset and limit default to -1 when absent and are passed on unchanged, both to the page
	 * query and to the pagination container. Two separate server calls are made: one for the page
	 * and one for the total count. Both use the same tag, ownership and enabled filters, so the
	 * total counts every matching workflow, not just those on this page.
	 */
	@GET
	@ApiOperation(value = "Retrieve all automation workflows", notes = "Retrieves a list of all automation workflows.", response = AutomationsPaginationContainer.class)
	@ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The list of workflows is rendered in the response body.")})
	public Response retrieve(@Context CoreConnection connection,
			@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  " +
					"If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int offset,
			@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
					"If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int limit,
			@ApiParam(value = "If specified, only workflows with the specified tag will be returned.") @QueryParam("tag") String tag,
			@ApiParam(value = "If specified, only workflows that are owned or shared will be returned.") @QueryParam("ownership") OwnershipType ownership,
			@ApiParam(value = "If specified, only workflows that are enabled or disabled will be returned.") @QueryParam("enabled") Boolean enabled)
			throws FMEServerException
	{
		// Each convert call maps null to the "All" filter, so omitting a query parameter disables
		// that filter rather than matching nothing.
		List<IFMEAutomation> automations = connection.getAutomations(offset, limit, tag, convert(ownership), convert(enabled));
		int totalCount = connection.getNumAutomations(tag, convert(ownership), convert(enabled));
		return Response.ok(AutomationsPaginationContainer.create(automations, totalCount, limit, offset)).build();
	}

	/**
	 * null gives All and Owned gives OnlyOwned. The default branch covers Shared, so any constant
	 * other than Owned gives OnlyShared.
	 */
	private static IFMEAutomationManager.OwnershipFilter convert(OwnershipType ownership)
	{
		if (ownership == null)
		{
			return IFMEAutomationManager.OwnershipFilter.All;
		}

		switch (ownership)
		{
		case Owned:
			return IFMEAutomationManager.OwnershipFilter.OnlyOwned;
		default:
			return IFMEAutomationManager.OwnershipFilter.OnlyShared;
		}
	}

	/**
	 * The three states of the Boolean become three filters: null gives All, true gives OnlyRunning
	 * and false gives OnlyStopped. An enabled workflow is therefore matched as a running one.
	 */
	private static IFMEAutomationManager.RunningFilter convert(Boolean enabled)
	{
		if (enabled == null)
		{
			return IFMEAutomationManager.RunningFilter.All;
		}
		else
		{
			return enabled ? IFMEAutomationManager.RunningFilter.OnlyRunning : IFMEAutomationManager.RunningFilter.OnlyStopped;
		}
	}

	@GET
	@Path("/{id}")
	@ApiOperation(value = "Retrieve information about an automation workflow", notes = "Retrieves information about an automation workflow.", response = Automation.AutomationWithId.class)
	@ApiResponses(value = {@ApiResponse(code = 200, message = "Success. Information about the workflow is rendered in the response body."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist."),
			@ApiResponse(code = 422, message = "Invalid workflow ID provided.")})
	public Response retrieve(@Context CoreConnection connection,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id) throws FMEServerException
	{
		// Looks up the workflow by the path id and renders it with the id included in the bean.
		IFMEAutomation automation = connection.getAutomation(id);
		return Response.ok(Automation.AutomationWithId.createWithId(automation)).build();
	}

	@POST
	@ApiOperation(value = "Create an automation workflow", notes = "Creates a new automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 201, message = "Success. The workflow was created. A URI is rendered in the response."),
			@ApiResponse(code = 422, message = "Invalid tag provided.")})
	public Response create(@Context CoreConnection connection, @Context Validators vdtor,
			@ApiParam(value = "Information about this workflow.", required = true) Automation automation)
			throws FMEServerException
	{
		// The name is checked for emptiness before any server call, so a request without a name
		// fails validation and creates nothing. Tags are passed on without checks here. The id
		// returned by addAutomation becomes the last segment of the Location URI in the 201
		// response.
		vdtor.isNotEmpty("name", automation.name).assertValid();
		String id = connection.addAutomation(automation.name, automation.tags);
		return Response.created(uriBuilder.created(id).build()).build();
	}

	@PUT
	@Path("/{id}")
	@ApiOperation(value = "Update information about an automation workflow", notes = "Updates information about an automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 204, message = "Success. The workflow was updated."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist."),
			@ApiResponse(code = 422, message = "Invalid workflow ID or tag provided.")})
	public Response update(@Context CoreConnection connection, @Context Validators vdtor,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Information about this workflow.", required = true) Automation automation) throws FMEServerException
	{
		// Name validation matches create: a body with an empty name is rejected before anything is
		// written.
		vdtor.isNotEmpty("name", automation.name).assertValid();
		// Name and tags are written in one call, and the JSON-prompt flag in a second call. If the
		// second call fails, the first one has already been made.
		connection.updateAutomation(id, automation.name, automation.tags);
		// The flag is a nullable Boolean. A body that omits it skips the second call entirely
		// instead of writing false.
		if (automation.hasJsonPrompt != null)
		{
			connection.updateAutomationHasJsonPrompt(id, automation.hasJsonPrompt);
		}
		return Response.noContent().build();
	}

	@DELETE
	@Path("/{id}")
	@ApiOperation(value = "Remove an automation workflow", notes = "Removes an automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 204, message = "Success. The workflow was removed."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist."),
			@ApiResponse(code = 422, message = "Invalid workflow ID provided.")})
	public Response remove(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id)
			throws FMEServerException
	{
		// Responds 204 with no body once the connection returns without an exception.
		connection.removeAutomation(id);
		return Response.noContent().build();
	}

	// ********************** Child Resources

	@Path("/{id}/components")
	public CanvasResource canvas(@ApiParam(value = "Workflow ID") @PathParam("id") String id)
	{
		// The instance comes from the resource context so Jersey injects its fields. The path id
		// is stored on it before it is returned, so the nested handlers work on this workflow.
		CanvasResource resource = context.getResource(CanvasResource.class);
		resource.id = id;
		return resource;
	}

	@PUT
	@Path("/{id}/enabled")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@ApiOperation(value = "Enable or disable an automation workflow", notes = "Enables or disables an automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 204, message = "Success. The workflow's enabled state was updated."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist."),
			@ApiResponse(code = 422, message = "The workflow's enabled state could not but updated.")})
	public Response enabled(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Whether the automation is enabled (true) or disabled (false)", required = true)
			@FormParam("value") boolean enabled, @ApiParam(value = "Determines how messages are logged for the automation. " +
					"In production mode, messages are logged to files. In debug mode, messages are logged to the DB.")
			                        @FormParam("runMode") RunMode runMode) throws FMEServerException
	{
		// runMode is optional, and an absent value is passed as null rather than a default mode.
		// The server reports the state it ended in, and that state is compared with the one
		// requested. For example, value=true with a reported Disabled status gives 422, and the
		// status bean in the body explains why. Only an exact match gives 204.
		IFMEAutomationStatus status = connection.enableAutomation(id, enabled, runMode != null ? runMode.toFMEType() : null);
		IFMEAutomationStatus.Type success = enabled ? IFMEAutomationStatus.Type.Enabled : IFMEAutomationStatus.Type.Disabled;
		if (status.getType() != success)
		{
			return Response.status(422).entity(AutomationStatus.create(status)).build();
		}
		return Response.noContent().build();
	}

	@GET
	@Path("/{id}/status")
	@ApiOperation(value = "Get the status of an automation workflow", notes = "Gets the status of an automation workflow.", response = Status.class)
	@ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The workflow's status is rendered in the response body."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist.")})
	public Response status(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id)
			throws FMEServerException
	{
		// The log status object is converted to the Status bean and returned with 200.
		IFMEAutomationLogStatus status = connection.getAutomationStatus(id);
		return Response.ok(Status.create(status)).build();
	}

	@Path("/{id}/preview")
	public PreviewResource preview(@ApiParam(value = "Workflow ID") @PathParam("id") String id)
	{
		// Same pattern as the components sub-resource: injected instance, path id stored, then
		// returned.
		PreviewResource resource = context.getResource(PreviewResource.class);
		resource.id = id;
		return resource;
	}

	@ApiOperation(value = "Tags", response = TagsResource.class)
	@Path("/tags")
	public TagsResource tags()
	{
		// Tags apply across workflows, so no id is set on this sub-resource.
		return context.getResource(TagsResource.class);
	}

	/**
	 * Validates one automation node that the client sends in the body. No workflow id appears in
	 * the path here.
	 */
	@POST
	@Path("/test")
	public Response nodeStatus(@Context CoreConnection connection, @ApiParam(value = "The automation node to validate.", required = true)
			NodeValidation validation) throws FMEServerException
	{
		// A body without the node object is answered with 400 and no entity, before any server
		// call.
		if (validation.object == null)
		{
			return Response.status(400).build();
		}
		IFMEAutomationNodeStatus status;
		// Without a node id, only the node and the global values are validated. With an id, the id
		// and name are also passed, so the server can validate the node as an existing one.
		if (validation.id == null)
		{
			status = connection.validateAutomationNode(validation.object.original(), validation.globals);
		}
		else
		{
			status = connection.validateAutomationNode(validation.object.original(), validation.globals, validation.id, validation.name);
		}
		return Response.ok(NodeStatus.create(status)).build();
	}

	@POST
	@Path("/{id}/{webhookid}/message")
	@Consumes("*/*")
	public Response triggerWebhookPOST(@Context AnonymousCoreConnection connection, @Context IConnectionFactory factory,
			@Context HttpHeaders headers, @ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Webhook ID") @PathParam("webhookid") String webhookId,
			@ApiParam(value = "The message to publish to the webhook_content message key", required = true)
			                    byte[] content) throws FMEServerException
	{
		// The three verb handlers differ only in the method string they pass on. triggerWebhook
		// records that string in the message, so a workflow can tell POST, PUT and DELETE
		// deliveries apart.
		return triggerWebhook(id, webhookId, "POST", content, headers, connection, factory);
	}

	@PUT
	@Path("/{id}/{webhookid}/message")
	@Consumes("*/*")
	public Response triggerWebhookPUT(@Context AnonymousCoreConnection connection, @Context IConnectionFactory factory,
			@Context HttpHeaders headers, @ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Webhook ID") @PathParam("webhookid") String webhookId,
			@ApiParam(value = "The message to publish to the webhook_content message key", required = true)
			                    byte[] content) throws FMEServerException
	{
		// PUT variant: same anonymous connection and raw body as the POST variant.
		return triggerWebhook(id, webhookId, "PUT", content, headers, connection, factory);
	}

	@DELETE
	@Path("/{id}/{webhookid}/message")
	@Consumes("*/*")
	public Response triggerWebhookDELETE(@Context AnonymousCoreConnection connection, @Context IConnectionFactory factory,
			@Context HttpHeaders headers, @ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Webhook ID") @PathParam("webhookid") String webhookId,
			@ApiParam(value = "The message to publish to the webhook_content message key", required = true)
			                    byte[] content) throws FMEServerException
	{
		// DELETE variant: the request body is still read as raw bytes and forwarded.
		return triggerWebhook(id, webhookId, "DELETE", content, headers, connection, factory);
	}

	@POST
	@Path("/{id}/trigger")
	@ApiOperation(value = "Trigger the Manual node in an enabled automation workflow", //
			notes = "Triggers the Manual node in an enabled automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 202, message = "Success. The Manual node was triggered."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist " + //
					"or the workflow does not contain a Manual trigger."),
			@ApiResponse(code = 422, message = "Invalid workflow ID or invalid JSON message provided.")})
	public Response triggerManual(@Context CoreConnection connection,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@Deprecated @ApiParam(value = "FME Server Automation App ID") @QueryParam("automationAppId") String automationAppId,
			@Deprecated @ApiParam(value = "Token for Automation App's authenticated user") @QueryParam("runtimeUserToken") String runtimeUserToken,
			@ApiParam(value = "The message with which to trigger the Manual node") String content) throws FMEServerException
	{

		// automationAppId and runtimeUserToken must be given together. Either one alone, counting
		// blank as absent, is rejected with 422 before any server call.
		if (StringUtils.isNotBlank(automationAppId) && StringUtils.isBlank(runtimeUserToken))
		{
			throw new UnprocessableEntityException("If automationAppId is specified, runtimeUserToken should also be specified.");
		}

		if (StringUtils.isNotBlank(runtimeUserToken) && StringUtils.isBlank(automationAppId))
		{
			throw new UnprocessableEntityException("If runtimeUserToken is specified, automationAppId should also be specified.");
		}

		String automationAppName = null;
		// After the two checks above, a non-blank app id implies a non-blank token. The app name
		// is looked up only on the app path.
		if (StringUtils.isNotBlank(automationAppId))
		{
			automationAppName = connection.getServerAutomationApp(automationAppId).getName();
		}

		// This condition matches the one at the name lookup, so automationAppName is always set
		// when this branch runs.
		if (StringUtils.isNotBlank(automationAppId) && StringUtils.isNotBlank(runtimeUserToken))
		{
			connection.triggerAutomationByManualApp(id, automationAppId, automationAppName, runtimeUserToken, //
					FMENotificationManager.createJsonTriggerMessage("manual.", content));
		}
		else
		{
			connection.triggerAutomationByManual(id, //
					FMENotificationManager.createJsonTriggerMessage("manual.", content));
		}

		// 202 with no body. The response reports only that the trigger was handed to the server.
		return Response.status(Response.Status.ACCEPTED).build();
	}

	/**
	 * A request to /{id}/trigger does not land here. JAX-RS prefers the template with more literal
	 * characters, so triggerManual receives it, and a schedule id of "trigger" cannot reach this
	 * handler.
	 */
	@POST
	@Path("/{id}/{scheduleid}")
	public Response triggerSchedule(@Context CoreConnection connection,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Schedule ID") @PathParam("scheduleid") String scheduleId) throws FMEServerException
	{
		// Both ids come from the path and are passed unchanged. The response is 202 with no body.
		connection.triggerAutomationBySchedule(id, scheduleId);
		return Response.status(Response.Status.ACCEPTED).build();
	}

	@GET
	@Path("/{id}/log")
	@ApiOperation(value = "Get the log of an automation workflow", notes = "Gets the log of an automation workflow.", response = LogEntryPaginationContainer.class)
	@ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The workflow's log is rendered in the response body."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist.")})
	public Response log(
			@Context CoreConnection connection,
			@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  " +
					"If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int offset,
			@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
					"If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int limit,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Event ID") @QueryParam("eventId") String eventId,
			@ApiParam(value = "Filter by log action messages.") @QueryParam("logAction") @DefaultValue("false") boolean logActionFilter,
			@ApiParam(value = "Filter by error messages.") @QueryParam("error") @DefaultValue("false") boolean errorFilter,
			@ApiParam(value = "Filter by warning messages.") @QueryParam("warn") @DefaultValue("false") boolean warningFilter,
			@ApiParam(value = "Filter by informational messages.") @QueryParam("inform") @DefaultValue("false") boolean informFilter,
			@ApiParam(value = "Specifies the sort order of the result.  " +
					"Prefix the property name with '+' to sort in ascending order or '-' to sort in descending order.  " +
					"For example, use '+time' to sort by earliest logs first, and use '-time' to sort by latest log lines first. " +
					"If the prefix is unspecified, the property will be sorted in ascending order. If no sorting parameter is specified, " +
					"the result will be sorted by 'time' in ascending order by default.  Sorting is only supported on 'time'.") @QueryParam("sort") @DefaultValue("") String sortField)
			throws FMEServerException
	{

		// Only the "time" property is accepted for sorting. The sort string is validated before
		// the log query, so an unsupported property fails without reading the log. The four filter
		// flags default to false when absent.
		SortValidator validator = new SortValidator("time");
		validator.ensureValid(sortField);

		// The eventId may be null when not supplied, and it is passed on as such along with the
		// filters, sort and paging values.
		IFMEAutomationLog log = connection.getAutomationLog(id, eventId, logActionFilter, errorFilter, warningFilter, informFilter,
				sortField, offset, limit);
		// The same limit and offset that shaped the query are given to the container to describe
		// the page.
		return Response.ok(LogEntryPaginationContainer.create(log, limit, offset)).build();
	}

	/**
	 * Octet-stream counterpart of log. It takes the same filter and sort parameters but no paging
	 * or event id.
	 */
	@GET
	@Path("/{id}/log")
	@ApiOperation(value = "Download automation workflow log file with filters", notes = "Downloads the log file of an automation workflow.",
			produces = MediaType.APPLICATION_OCTET_STREAM)
	@ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The workflow's log is downloaded."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist."),
			@ApiResponse(code = 422, message = "Invalid workflow ID provided, or the log file is empty.")})
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response downloadLogWithFilter(
			@Context CoreConnection connection,
			@ApiParam(value = "Workflow ID") @PathParam("id") String id,
			@ApiParam(value = "Filter by log action messages.") @QueryParam("logAction") @DefaultValue("false") boolean logActionFilter,
			@ApiParam(value = "Filter by error messages.") @QueryParam("error") @DefaultValue("false") boolean errorFilter,
			@ApiParam(value = "Filter by warning messages.") @QueryParam("warn") @DefaultValue("false") boolean warningFilter,
			@ApiParam(value = "Filter by informational messages.") @QueryParam("inform") @DefaultValue("false") boolean informFilter,
			@ApiParam(value = "Specifies the sort order of the result.  " +
					"Prefix the property name with '+' to sort in ascending order or '-' to sort in descending order.  " +
					"For example, use '+time' to sort by earliest logs first, and use '-time' to sort by latest log lines first. " +
					"If the prefix is unspecified, the property will be sorted in ascending order. If no sorting parameter is specified, " +
					"the result will be sorted by 'time' in ascending order by default.  Sorting is only supported on 'time'.") @QueryParam("sort") @DefaultValue("") String sortField,
			@ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  " +
					"This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format) //
			throws FMEServerException
	{
		// The server writes the filtered, sorted log to a file and returns its location, name and
		// size. Unlike the JSON handler, this one does not run the sort string through
		// SortValidator here.
		IFMEAutomationLogFileInfo logFile = connection.generateAutomationLogFile(id, logActionFilter, errorFilter, warningFilter,
				informFilter, sortField);
		// The file's resource, path, name and size are handed to the shared file-download builder,
		// which produces the response.
		return FileSystemManager.download(logFile.getResource(), logFile.getPath(), logFile.getName(), logFile.getSize()).build();
	}

	@DELETE
	@Path("/{id}/log")
	@ApiOperation(value = "Clear automation workflow log file", notes = "Clears the log file of an automation workflow.")
	@ApiResponses(value = {@ApiResponse(code = 204, message = "Success. The workflow's log is cleared."),
			@ApiResponse(code = 404, message = "The workflow with the given ID does not exist.")})
	public Response clearLog(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id)
			throws FMEServerException
	{
		// Responds 204 with no body once the server call returns.
		connection.clearAutomationLog(id);
		return Response.noContent().build();
	}

	@GET
	@Path("/{id}/events")
	public Response events(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id)
			throws FMEServerException
	{
		// The server's event ids are converted to the Event bean list and returned with 200.
		List<IFMEAutomationEventId> events = connection.getAutomationEventIds(id);
		return Response.ok(Event.createList(events)).build();
	}

	@GET
	@Path("/{id}/stats")
	public Response stats(@Context CoreConnection connection, @ApiParam(value = "Workflow ID") @PathParam("id") String id)
			throws FMEServerException
	{
		// Same shape as events: the server's metrics list is converted to beans and returned with
		// 200.
		List<IFMEAutomationMetrics> events = connection.getAutomationMetrics(id);
		return Response.ok(Metrics.createList(events)).build();
	}

	@Path("/{id}/keys")
	public ParametersResource keys(@ApiParam(value = "Workflow ID") @PathParam("id") String id)
	{
		// Same sub-resource pattern as components and preview, with the path id stored on the
		// instance.
		ParametersResource resource = context.getResource(ParametersResource.class);
		resource.id = id;
		return resource;
	}

	@GET
	@Path("/{id}/parameters-internal")
	public Response parameters(@Context CoreConnection connection, @ApiParam(value = "Workflow ID")
	@PathParam("id") String id) throws FMEServerException
	{
		// Builds a map from repository name to workspace name to published parameters. For
		// example, nodes for a.fmw and b.fmw in repository R yield {"R": {"a.fmw": ..., "b.fmw":
		// ...}}.
		List<IFMEAutomationNode> workspaceNodes = connection.getUniqueAutomationWorkspaceNodes(id);
		Map<String, Map<String, ParametersList>>
			workspaceParametersList = new HashMap<String, Map<String, ParametersList>>();

		for (IFMEAutomationNode node : workspaceNodes)
		{
			// The repository and workspace are read from each node's parameter map under the
			// REPOSITORY and WORKSPACE keys.
			String repositoryName = node.getParameters().get("REPOSITORY");
			String workspaceName = node.getParameters().get("WORKSPACE");

			// The lookup may return null when the workspace cannot be found. The null check below
			// skips such nodes, so they produce no entry instead of failing the request.
			Workspace workspace = Workspace.create(connection.getWorkspaceNullable(repositoryName, workspaceName), null);

			if (workspace != null)
			{
				// The inner map is created the first time a repository is seen, so later
				// workspaces of the same repository go into the same map. A repeated repository
				// and workspace pair is overwritten by the later node.
				if (!workspaceParametersList.containsKey(repositoryName))
				{
					workspaceParametersList.put(repositoryName, new HashMap<String, ParametersList>());
				}
				workspaceParametersList.get(repositoryName).put(workspaceName, workspace.getParametersWithInternalRepresentation());
			}
		}

		return Response.ok(workspaceParametersList).build();
	}

	/**
	 * Shared body of the three webhook verbs. Authorization comes first, so an unauthorized
	 * request gets 401 with no body before its content is parsed or forwarded.
	 */
	private Response triggerWebhook(String id, String webhookId, String method, byte[] content, HttpHeaders headers,
			AnonymousCoreConnection connection, IConnectionFactory factory)
		throws FMEServerException
	{
		if (!canTriggerWebhook(id, webhookId, connection, factory))
		{
			return Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).build();
		}
		MediaType mediaType = headers.getMediaType();
		// A request without a Content-Type header is treated as application/octet-stream, so the
		// conversion below always has a type and subtype.
		if (mediaType == null)
		{
			mediaType = MediaType.APPLICATION_OCTET_STREAM_TYPE;
		}
		// The message map is built from the media type, its parameters and the raw body bytes.
		Map<String, String> message = FMENotificationManager.createWebhookMessageFromContentType
				(mediaType.getType(), mediaType.getSubtype(), mediaType.getParameters(), content);
		// The method and headers are added after conversion, so they replace any entry with the
		// same key that the conversion produced.
		message.put("webhook.method", method);
		// Every request header is serialized into one JSON string under "webhook.headers".
		JSONObject obj = JsonHelper.toJsonObject(headers.getRequestHeaders().entrySet());
		message.put("webhook.headers", obj.toString());
		// The anonymous connection delivers the message. Success is reported as 202 with no body.
		connection.triggerWebhook(id, webhookId, message);
		return Response.status(javax.ws.rs.core.Response.Status.ACCEPTED).build();
	}

	/**
	 * Returns false only when authentication is required and reading the request credentials
	 * throws ChallengeException. A failure in the permission check is not turned into false: its
	 * exception leaves this method and the handler.
	 */
	private boolean canTriggerWebhook(String id, String webhookId, AnonymousCoreConnection anonConn, IConnectionFactory factory)
		throws FMEServerException
	{
		// This is reached on the anonymous endpoint. If the webhook requires authentication, the request must
		// also carry credentials, and the permission is checked again with an authenticated connection.
		if (anonConn.webhookRequiresAuth(id, webhookId))
		{
			RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
			try
			{
				// The returned value is not used. The call is made only for its ChallengeException
				// when the request carries no usable credentials.
				credmaker.getValue();
			}
			catch (ChallengeException e)
			{
				// The request carries no usable credentials.
				return false;
			}
			Application application = Application.getSingleton();
			// A separate user connection is created from the application's host and core endpoint
			// for the permission check, because the connection passed in is anonymous.
			CoreConnection userConnection = (CoreConnection) factory.createConnection(application.host, application.endpoints.core);
			userConnection.isPermittedTriggerWebhook(id);
			// If no exception occurred, you are good to go.
		}
		// If auth is not required, you are good to go.
		return true;
	}
}
