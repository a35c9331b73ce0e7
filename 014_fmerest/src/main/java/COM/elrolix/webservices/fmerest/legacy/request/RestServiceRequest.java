/*
 * Handles the services branch of the legacy REST API. The constructor reads an optional service
 * name and request type from the URI, and each HTTP handler picks its action from which of the two
 * are present. With no name, GET lists every service and POST creates or updates the one named by
 * the service parameter. With a name, GET returns that service, its properties or its registered
 * items; PUT creates or updates it; POST sets a property; and DELETE removes a property or the
 * service itself. Repository failures are wrapped as FMEWebServiceException, and validate rejects
 * a GET for a service the repository does not hold.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestServiceRequest extends RestRequest
{
	/**
	 * Null when the URI ends at services, in which case the handlers act on the whole collection.
	 */
	private String serviceName_ = null;
	/**
	 * Null when the URI names a service but nothing after it, in which case the handlers act on
	 * the service itself.
	 */
	private String requestType_ = null;

	/**
	 * Three more parts are read after the base constructor's call: one skipped, then the service
	 * name, then the request type. Any part left over after those is a URI this class cannot
	 * address, and it is rejected with a plain BAD_REQUEST before validate or any handler runs.
	 */
	public RestServiceRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters) throws FMEWebServiceException
	{
		super(uriTokenizer, request, parameters);

		uriTokenizer.getNextPart(); // Skip "services"
		this.serviceName_ = uriTokenizer.getNextPart(); // Store service name
		this.requestType_ = uriTokenizer.getNextPart(); // Store request type

		// Make sure we don't have something like .../services/<service-name>/<request-type>/<other-unknown-thing>
		if (uriTokenizer.hasNextPart())
		{
			throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST);
		}
	}


	/**
	 * Dispatch follows the URI shape. .../services lists all services, .../services/S describes S,
	 * .../services/S/properties returns S's property accessor, and .../services/S/registration
	 * lists the items registered to S. Any other request type is rejected with that type inserted
	 * in the message.
	 */
	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
	{
		IFMEServerSession serverSession = helper_.getServerSession();
		if (serviceName_ != null)
		{
			if (requestType_ != null)
			{
				if (this.requestType_.equals("properties"))
				{
					getProperties(serverSession, response);
				}
				else if (this.requestType_.equals("registration"))
				{
					getAllRegisteredItems(serverSession, response);
				}
				else
				{
					// At this point, request type is not supported
					throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418033, new Object[] { this.requestType_ }));
				}
			}
			else
			{
				getService(serverSession, response);
			}
		}
		else
		{
			getAllServices(serverSession, response);
		}
	}

	/**
	 * A name is required in the URI, and the service's fields come from the request parameters.
	 * Nothing is written here, so process adds the success status afterwards.
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		if (this.serviceName_ == null)
		{
			throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418024, new Object[0]));
		}
		addUpdateService(this.serviceName_);
	}

	/**
	 * Without a name in the URI, the service name is read from the service parameter instead, so
	 * POST .../services?service=S behaves like PUT .../services/S. With a name, only the
	 * properties request type is accepted. A name with no request type matches no branch, so
	 * nothing is changed and process still reports success.
	 */
	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		if (this.serviceName_ == null)
		{
			String serviceName = this.parameters_.get("service");
			if (serviceName == null)
			{
				throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418024, new Object[0]));
			}
			addUpdateService(serviceName);
		}
		else if (requestType_ != null)
		{
			if (this.requestType_.equals("properties"))
			{
				addUpdateProperty();
			}
			else
			{
				// At this point, request type is not supported
				throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418033, new Object[] { this.requestType_ }));
			}
		}
	}

	/**
	 * With the properties request type, the property named by the category and name parameters is
	 * removed, and the changed accessor is passed back through updatePropertyAccessor. With no
	 * request type, the whole service is removed from the repository. Repository errors are
	 * rethrown as FMEWebServiceException.
	 */
	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		if (this.serviceName_ == null)
		{
			throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418014, new Object[0]));
		}

		try
		{
			if (this.requestType_ != null)
			{
				if (this.requestType_.equals("properties"))
				{
					String category = parameters_.get("category");
					String name = parameters_.get("name");
					if (category == null || name == null)
					{
						throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418027, new Object[0]));
					}

					IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
					IFMEService service = repoMan.getService(this.serviceName_);
					IFMEPropertyAccessor propAccessor = service.getPropertyAccessor();

					propAccessor.removeProperty(parameters_.get("category"), parameters_.get("name"));
					service.updatePropertyAccessor(propAccessor);
				}
				else
				{
					// At this point, request type is not supported
					throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418033, new Object[] { this.requestType_ }));
				}
			}
			else
			{
				helper_.getServerSession().getRepositoryManager().removeService(this.serviceName_);
			}
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Only GET with a service name is checked here, so PUT, POST and DELETE reach their handlers
	 * without an existence check. A missing service yields NOT_FOUND with the service name in the
	 * message. process calls this before doGet, which lets getService, getProperties and
	 * getAllRegisteredItems look up the service by name without checking again.
	 */
	@Override
	protected void validate() throws FMEWebServiceException
	{
		if (this.httpMethod_.equals("GET"))
		{
			if (this.serviceName_ != null)
			{
				// Check if service exists
				IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
				try
				{
					if (!repoMan.serviceExists(this.serviceName_))
					{
						throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418026, new Object[] { this.serviceName_ }));
					}
				}
				catch (FMEServerException e)
				{
					throw new FMEWebServiceException(e);
				}
			}
		}
	}

	/**
	 * A new service object is built from this request's parameters alone, never from the stored
	 * service. It is then updated or added depending on whether the repository already holds that
	 * name. Boolean.parseBoolean is case-insensitive and maps a missing flag to false, so
	 * isenabled=TRUE enables the service while isenabled=yes, or no isenabled parameter at all,
	 * disables it.
	 */
	private void addUpdateService(String serviceName) throws FMEWebServiceException
	{
		IFMEServerSession serverSession = helper_.getServerSession();
		IFMEService service = serverSession.createService();
		service.setName(serviceName);
		service.setDescription(this.parameters_.get("description"));
		service.setDisplayName(this.parameters_.get("displayname"));
		service.setURLPattern(this.parameters_.get("urlpattern"));
		service.setIsEnabled(Boolean.parseBoolean(this.parameters_.get("isenabled")));
		service.setIsWorkspaceRegistrationAllowed(Boolean.parseBoolean(this.parameters_.get("isregallowed")));

		IFMERepositoryManager repoMan = serverSession.getRepositoryManager();
		try
		{
			if (repoMan.serviceExists(serviceName))
			{
				repoMan.updateService(service);
			}
			else
			{
				repoMan.addService(service);
			}
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * The element's URI is the request URI itself, since the request already addresses this
	 * service.
	 */
	private void getService(IFMEServerSession serverSession, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			IFMERepositoryManager repoMan = serverSession.getRepositoryManager();
			IFMEService service = repoMan.getService(this.serviceName_);
			RestResponseElement item = createServiceItem(service, this.requestURI_);
			RestResponse restResponse = new RestResponse(this.requestURI_, helper_.getToken());
			restResponse.addElement(item);

			restResponse.serialize(response);
		}
		catch (ServiceResponseException e)
		{
			throw new FMEWebServiceException(e);
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Services are returned as plain maps inside a single services property rather than as child
	 * elements. Each map's URI is the request URI plus the service name, so .../services plus S
	 * gives .../services/S.
	 */
	private void getAllServices(IFMEServerSession serverSession, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			RestResponseElement servicesElement = new RestResponseElement("services");

			IFMERepositoryManager repoMan = serverSession.getRepositoryManager();
			ArrayList<IFMEService> services = repoMan.getServices(null);
			Collection<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
			for (IFMEService service : services)
			{
				Map<String, Object> item = createServiceItemMap(service, this.requestURI_ + "/" + service.getName());
				results.add(item);
			}

			servicesElement.setProperty("services", results);
			RestResponse restResponse = new RestResponse(this.requestURI_, helper_.getToken());
			restResponse.addElement(servicesElement);

			restResponse.serialize(response);
		}
		catch (ServiceResponseException e)
		{
			throw new FMEWebServiceException(e);
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Carries the same fields as createServiceItem, with each boolean written as the string true
	 * or false. It adds properties and registration entries that point at uri/properties and
	 * uri/registration.
	 */
	private Map<String, Object> createServiceItemMap(IFMEService service, String uri)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("description", service.getDescription());
		map.put("name", service.getName());
		map.put("displayName", service.getDisplayName());
		map.put("isEnabled", Boolean.toString(service.getIsEnabled()));
		map.put("isWorkspaceRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE)));
		map.put("isCustomFormatRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT)));
		map.put("isCustomTransformerRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM)));
		map.put("isTemplateRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE)));
		map.put("urlPattern", service.getURLPattern());


		map.put("properties", Util.map(new String[] { "name", "properties", "uri", uri + "/" + "properties" }));
		map.put("registration", Util.map(new String[] { "name", "registration", "uri", uri + "/" + "registration" }));
		return map;
	}

	/**
	 * Builds the single-service element. The properties and registration children are links only,
	 * so a client follows their URIs to fetch the contents.
	 */
	private RestResponseElement createServiceItem(IFMEService service, String uri)
	{
		RestResponseElement item = new RestResponseElement("service", uri);
		item.setDescription(service.getDescription());
		item.setName(service.getName());
		item.setProperty("displayName", service.getDisplayName());
		item.setProperty("isEnabled", Boolean.toString(service.getIsEnabled()));
		item.setProperty("isWorkspaceRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.WORKSPACE)));
		item.setProperty("isCustomFormatRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMFORMAT)));
		item.setProperty("isCustomTransformerRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.CUSTOMTRANSFORM)));
		item.setProperty("isTemplateRegistrationAllowed", Boolean.toString(service.getIsItemRegistrationAllowed(IFMEItem.ItemType.TEMPLATE)));
		item.setProperty("urlPattern", service.getURLPattern());

		RestResponseElement props = new RestResponseElement("properties", uri + "/" + "properties");
		props.setName("properties");

		RestResponseElement registration = new RestResponseElement("registration", uri + "/" + "registration");
		registration.setName("registration");

		item.addChild(props);
		item.addChild(registration);
		return item;
	}

	/**
	 * The helper turns the accessor's contents into a response element. Any exception, including
	 * one from serialization, is wrapped as FMEWebServiceException.
	 */
	private void getProperties(IFMEServerSession serverSession, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			IFMEService service = serverSession.getRepositoryManager().getService(this.serviceName_);
			IFMEPropertyAccessor propAccessor = service.getPropertyAccessor();
			RestResponse restResponse = new RestResponse(this.requestURI_, helper_.getToken());
			RestResponseElement root = helper_.serializePropertyAccessor(propAccessor);

			restResponse.addElement(root);

			restResponse.serialize(response);
		}
		catch (Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * category, name and value must all be present, or the request fails with BAD_REQUEST. The
	 * property is set on the service's accessor, which is then handed back through
	 * updatePropertyAccessor.
	 */
	private void addUpdateProperty() throws FMEWebServiceException
	{
		try
		{
			String category = this.parameters_.get("category");
			String name = this.parameters_.get("name");
			String value = this.parameters_.get("value");
			if (category == null || name == null || value == null)
			{
				throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418028, new Object[0]));
			}

			IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
			IFMEService service = repoMan.getService(this.serviceName_);
			IFMEPropertyAccessor propAccessor = service.getPropertyAccessor();

			propAccessor.setProperty(category, name, value);
			service.updatePropertyAccessor(propAccessor);
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * The item types are queried in a fixed order (workspaces, custom formats, custom
	 * transformers, templates), reusing one directives map whose ITEM_TYPE entry is overwritten
	 * each time. A type with no registered items adds no group. So a service with only templates
	 * yields a single templates element, and a service with no registered items yields an empty
	 * response.
	 */
	private void getAllRegisteredItems(IFMEServerSession serverSession, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			IFMERepositoryManager repoMan = serverSession.getRepositoryManager();
			IFMEService service = repoMan.getService(this.serviceName_);
			Map<String, String> directives = new HashMap<String, String>();
			RestResponse restResponse = new RestResponse(this.requestURI_, helper_.getToken());
			ArrayList<IFMEItem> registeredItems;

			directives.put("ITEM_TYPE", ItemType.WORKSPACE.name());
			registeredItems = service.getRegisteredItems(directives);
			if (registeredItems.size() > 0)
			{
				restResponse.addElement(createRegItemGroupElement(registeredItems, ItemType.WORKSPACE));
			}

			directives.put("ITEM_TYPE", ItemType.CUSTOMFORMAT.name());
			registeredItems = service.getRegisteredItems(directives);
			if (registeredItems.size() > 0)
			{
				restResponse.addElement(createRegItemGroupElement(registeredItems, ItemType.CUSTOMFORMAT));
			}

			directives.put("ITEM_TYPE", ItemType.CUSTOMTRANSFORM.name());
			registeredItems = service.getRegisteredItems(directives);
			if (registeredItems.size() > 0)
			{
				restResponse.addElement(createRegItemGroupElement(registeredItems, ItemType.CUSTOMTRANSFORM));
			}

			directives.put("ITEM_TYPE", ItemType.TEMPLATE.name());
			registeredItems = service.getRegisteredItems(directives);
			if (registeredItems.size() > 0)
			{
				restResponse.addElement(createRegItemGroupElement(registeredItems, ItemType.TEMPLATE));
			}

			restResponse.serialize(response);
		}
		catch (Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Only the four queried item types have group names; any other type is rejected with
	 * BAD_REQUEST before a group is built.
	 */
	private RestResponseElement createRegItemGroupElement(ArrayList<IFMEItem> items, ItemType itemType) throws FMEWebServiceException
	{
		String groupName;
		String elementName;
		if (itemType == ItemType.WORKSPACE)
		{
			groupName = "workspaces";
			elementName = "workspace";
		}
		else if (itemType == ItemType.CUSTOMFORMAT)
		{
			groupName = "customFormats";
			elementName = "customFormat";
		}
		else if (itemType == ItemType.CUSTOMTRANSFORM)
		{
			groupName = "customTransformers";
			elementName = "customTransformer";
		}
		else if (itemType == ItemType.TEMPLATE)
		{
			groupName = "templates";
			elementName = "template";
		}
		else
		{
			throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418025, new Object[] { itemType }));
		}

		RestResponseElement group = new RestResponseElement(groupName);
		for (IFMEItem item : items)
		{
			RestResponseElement itemElement = new RestResponseElement(elementName);
			String repositoryName = item.getRepositoryName();
			String itemName = item.getName();
			String displayName = repositoryName + "/" + itemName;
			// Each item links into the repositories branch under the tokenizer's part at index 0.
			// For example, part api, repository Samples and item roads.fmw give
			// /api/repositories/Samples/roads.fmw.
			String uri = "/" + this.uriTokenizer_.getPart(0) + "/" + "repositories" + "/" + displayName;

			// For workspace, remove the extension
			if (itemType == ItemType.WORKSPACE && itemName.lastIndexOf(".") > 0)
			{
				// For a workspace, the text from the last dot of the URI onward is dropped,
				// turning the example into /api/repositories/Samples/roads. The URI's last dot is
				// the item name's own, since the name ends the URI. A name with no dot, or whose
				// last dot is its first character, keeps its URI unchanged.
				uri = uri.substring(0, uri.lastIndexOf("."));
			}

			itemElement.setName(itemName);
			itemElement.setURI(uri);

			// displayName keeps the extension, so it stays repository/item even where the URI was
			// shortened.
			itemElement.setProperty("displayName", displayName);
			itemElement.setProperty("repository", item.getRepositoryName());
			itemElement.setProperty("title", item.getTitle());
			itemElement.setProperty("description", item.getDescription());

			group.addChild(itemElement);
		}

		return group;
	}
}
