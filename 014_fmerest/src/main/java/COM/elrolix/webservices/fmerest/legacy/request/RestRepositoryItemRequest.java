/*
 * Serves REST requests for a single item inside a repository, taking the item name from the URI
 * segment after the repository name and classifying it by its extension. For GET, a workspace
 * named with its .fmw extension and no response-format extension is streamed as a raw file, and so
 * is any other item without a response-format extension. The remaining GET requests are answered
 * with a serialized description that links to sub-resources and to the services the item is
 * registered with. PUT uploads the request body through a temp file to add or update the item, and
 * DELETE removes it. The description paths call validate first, which assigns repository_ before
 * any repository call.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.IFMEWorkspaceService;
import COM.elrolix.fmeserver.api.IFMEWorkspaceSummary;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class RestRepositoryItemRequest extends RestRepositoryRequest implements IFMEDownloadServiceConstants
{
    /**
     * Taken from the URI; for workspaces it is normalized so that it always ends in .fmw before
     * any repository lookup.
     */
    protected String                    itemName_       = null;
    /**
     * True only when the URI itself carried the .fmw suffix, which is what makes doGet stream the
     * raw workspace file instead of describing it.
     */
    protected boolean                   hasWSExtension_ = false;
    /**
     * Stays UNKNOWN for a null name or a dotted name with an unrecognized extension, and validate
     * rejects that value.
     */
    protected IFMEItem.ItemType         itemType_       = IFMEItem.ItemType.UNKNOWN;
    /**
     * Kept so doGet can later ask whether the URI ended in a response-format extension.
     */
    protected RestURITokenizer          uriTokenizer_   = null;

	/**
	 * Instantiates a new rest repository item request.
	 *
	 * @param uriTokenizer the uri tokenizer
	 * @param request the request
	 * @param parameters the parameters
	 */
	public RestRepositoryItemRequest(RestURITokenizer   uriTokenizer,
                                     HttpServletRequest request,
									 Map<String, String>         parameters)
	{
		super(uriTokenizer, request, parameters);

        uriTokenizer_ = uriTokenizer;

        // The base constructor has already consumed the repositories marker and the repository
        // name, so this part is the item segment.
        itemName_ = uriTokenizer.getNextPart();
        initItemType();
	}

    /**
     * Sets the item type from the name's suffix. Examples: "roads" becomes WORKSPACE with the name
     * rewritten to "roads.fmw" and the flag left false. "roads.fmw" becomes WORKSPACE with the
     * flag true. "lib.fmx" becomes CUSTOMTRANSFORM, "x.fds" becomes CUSTOMFORMAT and "t.fmwt"
     * becomes TEMPLATE. "notes.txt" stays UNKNOWN.
     */
    private void initItemType()
    {
        final String kFMW  = ".fmw";
        final String kFMX  = ".fmx";
        final String kFDS  = ".fds";
        final String kFMWT = ".fmwt";

        if (itemType_ == IFMEItem.ItemType.UNKNOWN && itemName_ != null)
        {
            // Any name containing a dot, unless it ends in .fmw, is checked against the
            // non-workspace suffixes; a name without a dot counts as a workspace.
            if (itemName_.contains(".") && !itemName_.endsWith(kFMW))
            {
                if (itemName_.endsWith(kFMX))
                {
                    itemType_ = IFMEItem.ItemType.CUSTOMTRANSFORM;
                }
                else if (itemName_.endsWith(kFDS))
                {
                    itemType_ = IFMEItem.ItemType.CUSTOMFORMAT;
                }
                else if (itemName_.endsWith(kFMWT))
                {
                    itemType_ = IFMEItem.ItemType.TEMPLATE;
                }
            }
            else   // extensionless or ends with .fmw
            {
                itemType_ = IFMEItem.ItemType.WORKSPACE;

                if (itemName_.endsWith(kFMW))
                {
                    hasWSExtension_ = true;
                }
                else
                {
                    // Appending the extension means repository lookups, deletes and streaming all
                    // use the full file name, not the URI form.
                    itemName_ = itemName_ + kFMW;
                }
            }
        }
    }

	/**
	 * Exact, case-sensitive comparison against the URI segment; these checks are static so they
	 * can be used without an instance.
	 */
	public static boolean isDataset(String value)
	{
		return value.equals("readers") || value.equals("writers");
	}

	public static boolean isResource(String value)
	{
		return value.equals("resources");
	}

	/**
	 * Only these literal service names match, including the upper-case "WFS" and "WMS".
	 */
	public static boolean isService(String value)
	{
		return value.equals("fmedatastreaming") || value.equals("fmedatadownload") ||
               value.equals("fmekmllink") || value.equals("fmejobsubmitter") ||
               value.equals("WFS") || value.equals("WMS") || value.equals("fmecatalog");
	}

	public static boolean isAction(String value)
	{
		return (value.equals("run") || value.equals("registration"));
	}

	public static boolean isSchedule(String value)
	{
		return value.equals("schedule");
	}

	public static boolean isProperty(String value)
	{
		return value.equals("properties");
	}

	public static boolean isParameter(String value)
	{
		return value.equals("parameters");
	}

	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
	{
        // Routing: a workspace is streamed only if its URI had .fmw and no response-format
        // extension; otherwise it is described. Any other type, UNKNOWN included, is described
        // only when a response-format extension is present and is otherwise streamed.
        if (itemType_.equals(IFMEItem.ItemType.WORKSPACE))
        {
            if (hasWSExtension_ && !uriTokenizer_.hasRespFormatExt())
            {
                streamItemFile();
            }
            else
            {
                getWorkspace(response);
            }
        }
        else if (uriTokenizer_.hasRespFormatExt())
        {
            getNonWorkspaceItem(response);
        }
        else
        {
            streamItemFile();
        }
	}

	/**
	 * Serializes the item object itself as the root value, adds a services category listing each
	 * service that accepts this item type and has this exact item registered, and adds a resources
	 * link.
	 */
	private void getNonWorkspaceItem(IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
            validate();
			RestResponse restResponse = new  RestResponse(requestURI_, helper_.getToken());

			// create root response element
			RestResponseElement root;
            // Collects per-class serialization settings; it must be compiled before it is handed
            // to the serializer further down.
            final SerializationProps sProps = new SerializationProps();

			if (itemType_ == IFMEItem.ItemType.CUSTOMFORMAT)
			{
				root = new RestResponseElement("customFormat");

				IFMECustomFormat cf = repository_.getCustomFormat(itemName_);
                root.setValue(cf);
                sProps.tagClass(IFMECustomFormat.class);
                // The item's own resources property is hidden because a separate resources link
                // element is appended to the root instead.
                sProps.hideProps(IFMECustomFormat.class, new String[]{"resources"});
			}
			else if (itemType_ == IFMEItem.ItemType.CUSTOMTRANSFORM)
			{
				root = new RestResponseElement("customTransformer");

				IFMECustomTransformer  ct = repository_.getCustomTransformer(itemName_);
                root.setValue(ct);
                sProps.tagClass(IFMECustomTransformer.class);
                sProps.hideProps(IFMECustomTransformer.class, new String[]{"resources"});
			}
            else if (itemType_ == IFMEItem.ItemType.TEMPLATE)
            {
				root = new RestResponseElement("template");

				IFMETemplate templ = repository_.getTemplate(itemName_);
                root.setValue(templ);
                sProps.tagClass(IFMETemplate.class);
                sProps.hideProps(IFMETemplate.class, new String[]{"resources"});
            }
            else
            {
                // UNKNOWN has already been rejected by validate, and doGet never routes workspaces
                // here, so this covers any other type value.
                throw new FMEWebServiceException(
                    FMEWebServiceException.FMEWebServiceExceptionType.INTERNAL_ERROR,
                    helper_.getResourceBundle().getMessage(418025, new Object[]{itemName_}));
            }

			// create service list
			RestResponseElement category = new RestResponseElement("services");
			ArrayList<IFMEService> services = helper_.getServerSession().getRepositoryManager().getServices(null);
			
			Map<String, String> directives = new HashMap<String, String>();
			
			// Apply filter to only retrieve given item type
			directives.put("ITEM_TYPE", itemType_.toString());
			
			boolean categoryAdded = false;
			for (IFMEService service : services)
			{
				if (service.getIsItemRegistrationAllowed(itemType_) == false)
				{
					continue;
				}
				
				// Retrieve all associated items of this service
				ArrayList<IFMEItem> regItems = service.getRegisteredItems(directives);
				
				boolean registered = false;
				
				for (IFMEItem item : regItems)
				{
					// Both repository and name must match, since an item with the same name can
					// exist in another repository.
					if (item.getRepositoryName().equals(repositoryName_) && item.getName().equals(itemName_))
					{
						registered = true;
						break;
					}
				}
				
				// If matching item found, add service
				if (registered)
				{
					String uri = requestURI_ + "/" + service.getName();

					RestResponseElement svcElement = new RestResponseElement("service", uri);
					svcElement.setDescription(service.getDescription());
					svcElement.setName(service.getName());
					svcElement.setProperty("displayName", service.getDisplayName());
					category.addChild(svcElement);

					// The services category is attached only on the first match, so it is absent
					// from the response when no service has the item registered.
					if (!categoryAdded)
					{
						root.addChild(category);
						categoryAdded = true;
					}
				}
			}

			RestResponseElement element = new RestResponseElement("resources", requestURI_ + "/" + "resources");
			element.setName("resources");
			root.addChild(element);

            sProps.compile();
            response.getSerializer().setSerializationProps(sProps);

			// serialize the item
			restResponse.addElement(root);
			restResponse.serialize(response);
		}
		catch (IntrospectionException e)
		{
			throw new FMEWebServiceException(e);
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
	 * Copies the request body into a temp file named after the item, then calls updateItem if the
	 * item exists or addItem if it does not; the temp file is removed in the finally block.
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		final String tempDir = System.getProperty("java.io.tmpdir");
		String fileName = helper_.createTempFileName(tempDir, itemName_);

		InputStream     in  = null;
        OutputStream    out = null;

		try
		{
			final File tempFile = new File(fileName);
			// Rejects item names that, once canonicalized, resolve outside the temp directory, for
			// example ones containing "../".
			if (!isInsideDirectory(new File(tempDir), tempFile))
			{
				throw new IOException("Invalid item name: " + itemName_);
			}

			// read the file from the servlet request and write it the hard drive
            out = new FileOutputStream(tempFile);

			byte[] buf = new byte[4096];

			in = request_.getInputStream();

			int n;
			// read returns -1 at end of stream; each pass writes exactly the n bytes just read.
			while (-1 != (n = in.read(buf)))
			{
				out.write(buf, 0, n);
			}

			if (repository_.itemExists(itemName_))
			{
				repository_.updateItem(itemName_, fileName);
			}
			else
			{
				repository_.addItem(itemName_, fileName);
			}
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
		catch (IOException e)
		{
			throw new FMEWebServiceException(e);
		}
		finally
		{
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
            // A non-null out means the temp file was created by this method, so only then is there
            // a file to delete.
            if (out != null)
            {
                new File(fileName).delete();
            }
		}
	}

	/**
	 * POST on an item URI performs no action and writes no response body.
	 */
	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
	}

	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			// For an extensionless URI this removes the name with .fmw appended by initItemType.
			repository_.removeItem(itemName_);
		}
		catch (FMEServerException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Builds a workspace element with link children in a fixed order: readers, writers, actions,
	 * services, parameters, properties, resources, schedule.
	 */
	private void getWorkspace(IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
            validate();
			// Fetches every workspace/service pairing in the repository; createWorkspaceServices
			// keeps only the pairs for this workspace.
			ArrayList<IFMEWorkspaceService> workspaceServices = repository_.getWorkspaceServices(null);

            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

            RestResponseElement root = new RestResponseElement("workspace");
            root.setName(itemName_);

            IFMEWorkspace ws = repository_.getWorkspace(itemName_);
            root.setDescription(ws.getDescription());
            root.setProperty("title", ws.getTitle());
            root.setProperty("isEnabled", String.valueOf(ws.getIsEnabled()));

            RestResponseElement element = new RestResponseElement("readers", requestURI_ + "/" + "readers");
            element.setName("readers");
            root.addChild(element);

            element = new RestResponseElement("writers", requestURI_ + "/" + "writers");
            element.setName("writers");
            root.addChild(element);

            root.addChild(createWorkspaceActions());
            root.addChild(createWorkspaceServices(workspaceServices));

            element = new RestResponseElement("parameters", requestURI_ + "/" + "parameters");
            element.setName("parameters");
            root.addChild(element);

            element = new RestResponseElement("properties", requestURI_ + "/" + "properties");
            element.setName("properties");
            root.addChild(element);

            element = new RestResponseElement("resources", requestURI_ + "/" + "resources");
            element.setName("resources");
            root.addChild(element);

            element = new RestResponseElement("schedule", requestURI_ + "/" + "schedule");
            element.setName("schedule");
            root.addChild(element);

			restResponse.addElement(root);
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
	 * Returns an actions element holding a single "run" link under the request URI.
	 */
	private RestResponseElement createWorkspaceActions()
	{
		RestResponseElement actions = new RestResponseElement("actions");
		RestResponseElement item;

		item = new RestResponseElement("action", requestURI_ + "/" + "run");
		item.setName("run");

		actions.addChild(item);

		return actions;
	}

	/**
	 * Keeps the pairings whose workspace name exactly equals itemName_, including its .fmw
	 * extension; the category is returned even when it ends up empty.
	 */
	private RestResponseElement createWorkspaceServices(ArrayList<IFMEWorkspaceService> workspaceServices)
	{
		RestResponseElement category = new RestResponseElement("services");

		for (IFMEWorkspaceService ws : workspaceServices)
		{
			IFMEWorkspaceSummary workspaceSummary = ws.getWorkspaceSummary();

			if (workspaceSummary.getName().equals(itemName_))
			{
				IFMEService service = ws.getService();

				String uri = requestURI_ + "/" + service.getName();

				RestResponseElement item = new RestResponseElement("service", uri);
				item.setDescription(service.getDescription());
				item.setName(service.getName());
				item.setProperty("displayName", service.getDisplayName());
				category.addChild(item);
			}
		}

		return category;
	}

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator keeps a sibling
     * path from passing: with base "/tmp", the path "/tmp2/x" fails the check while "/tmp/x"
     * passes.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException
    {
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Fetches the item into a temp file and streams it to the client. The repository is looked up
     * directly here, so this path does not go through validate.
     */
    private void streamItemFile() throws FMEWebServiceException
    {
        final String tempDir = System.getProperty("java.io.tmpdir");
        final File file;
        try
        {
            file = FMEDownloadServiceUtility.createTempFile(tempDir, itemName_);
        }
        catch (final IOException e)
        {
            throw new FMEWebServiceException(e);
        }

        try
        {
            if (!isInsideDirectory(new File(tempDir), file))
            {
                throw new IOException("Invalid item name: " + itemName_);
            }

            final IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
            final IFMERepository repository = repoMan.getRepository(repositoryName_);

            // getItem returning false is reported as NOT_FOUND for the item.
            if (!repository.getItem(itemName_, file.getAbsolutePath()))
            {
                throw new FMEWebServiceException(
                    FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                    helper_.getResourceBundle().getMessage(418019, new Object[]{itemName_}));
            }

            helper_.streamFile(itemName_, file.getAbsolutePath(), null, true);
        }
        catch (final FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
        catch (final IOException e)
        {
            throw new FMEWebServiceException(e);
        }
        finally
        {
            // Runs whether or not streaming succeeded, so the temp copy never outlives the
            // request.
            file.delete();
        }
    }

    /**
     * Adds item checks to the base checks. It rejects UNKNOWN types, resolves repository_ for
     * every HTTP method, and requires the item to exist only for GET, so a PUT can still create a
     * new item.
     */
    @Override
	protected void validate()	throws FMEWebServiceException
	{
        super.validate();

        try
        {
            if (itemType_ == IFMEItem.ItemType.UNKNOWN)
            {
    	        throw new FMEWebServiceException(
    	            FMEWebServiceException.FMEWebServiceExceptionType.INTERNAL_ERROR,
    	            helper_.getResourceBundle().getMessage(418025, new Object[]{itemName_}));
            }

            final IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
            // Assigned here regardless of HTTP method, whereas the base validate assigns it only
            // for GET and POST.
            repository_ = repoMan.getRepository(repositoryName_);

            if (repository_ == null)
            {
            	throw new FMEWebServiceException(
            	    FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
            	    helper_.getResourceBundle().getMessage(418020, new Object[0]));
            }

            if (httpMethod_.equals("GET"))
            {
            	if (!repository_.itemExists(itemName_))
            	{
            		throw new FMEWebServiceException(
            		    FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
            		    helper_.getResourceBundle().getMessage(418021,
            		                                           new Object[]{itemName_, repositoryName_}));
            	}
            }
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
	}
}
