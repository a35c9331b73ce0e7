/*
 * Serves REST requests on the repository collection or on one repository named by the URI segment
 * that follows the collection marker. GET lists every repository, or one repository's workspaces,
 * custom formats, custom transformers and templates. PUT and a POST on the collection create a
 * repository, while a POST on a named repository uploads an item from a multipart request. DELETE
 * removes the named repository. validate assigns repository_ for GET and POST, and
 * RestRepositoryItemRequest reuses both fields.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMEWorkspaceSummary;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;

public class RestRepositoryRequest extends RestRequest implements IFMERestConstants
{
    /**
     * Null when the URI stops at the repository collection; every do method branches on this.
     */
    protected String                    repositoryName_ = null;
    /**
     * In this class only validate assigns it, and only for GET and POST.
     */
    protected IFMERepository            repository_     = null;

	/**
	 * Instantiates a new rest repository request.
	 *
	 * @param uriTokenizer the uri tokenizer
	 * @param request the request
	 * @param parameters the parameters
	 */
	public RestRepositoryRequest(RestURITokenizer   uriTokenizer,
                                 HttpServletRequest request,
                                 Map<String, String>        parameters)
	{
		super(uriTokenizer, request, parameters);
		
		// The first part is the collection segment; the second part may be null when the URI names
		// no repository.
		uriTokenizer.getNextPart();  // skip the repositories identifer
		repositoryName_ = uriTokenizer.getNextPart();
	}

	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
	{
		// return a list of all of the repositories or a list of the items in a
		// given repository;
		if (repositoryName_ != null)
		{
			getRepository(response);
		}
		else
		{
			getAllRepositories(response);
		}
	}

	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		// PUT takes the name from the URI and the description from the parameters, and both are
		// required.
		addRepository(repositoryName_, parameters_.get("description"));
	}

	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		// Without a repository in the URI, POST creates one named by the "repository" parameter;
		// with one, it uploads an item into it.
		if (repositoryName_ == null)
		{
			addRepository(parameters_.get("repository"), parameters_.get("description"));
		}
		else
		{
			postRepositoryItem();
		}
	}

	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		// Deleting the whole collection is refused with BAD_REQUEST.
		if (repositoryName_ == null)
		{
            throw new FMEWebServiceException(
                FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                helper_.getResourceBundle().getMessage(418023, new Object[0]));
		}

        IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
        try
        {
            repoMan.removeRepository(repositoryName_);
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
	}

	/**
	 * Both arguments must be non-null, otherwise BAD_REQUEST is thrown; an existing repository is
	 * left unchanged and no error is reported.
	 */
	private void addRepository(String name, String description) throws FMEWebServiceException
	{
		if (name != null && description != null)
		{
            IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
            try
            {
                if (!repoMan.repositoryExists(name))
                {
                    repoMan.addRepository(name, description);
                }
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
		}
		else
		{
            throw new FMEWebServiceException(
                FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                helper_.getResourceBundle().getMessage(418022, new Object[0]));
		}
	}

	/**
	 * Takes the item name from the "item" field and the single uploaded file, writes the file into
	 * the temp directory, and calls addItem (never updateItem). repository_ must already hold the
	 * target repository.
	 */
	private void postRepositoryItem() throws FMEWebServiceException
	{
		try
		{
			FileHttpRequest fileRequest = helper_.getFileHttpRequest();

			// When the request carries no multipart data, nothing is added and no error is raised.
			if (fileRequest != null)
			{
				String itemName = fileRequest.getParameter("item");

				if (itemName == null)
				{
		            throw new FMEWebServiceException(
		                FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
		                helper_.getResourceBundle().getMessage(418045, new Object[0]));
				}

				itemName = helper_.convertAsciiToUTF8(itemName);

				Collection<FileItem> files = fileRequest.getFiles();

				// Both zero and more than one uploaded file are rejected, so exactly one file is
				// required.
				if (files.size() != 1)
				{
		            throw new FMEWebServiceException(
		                FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
		                helper_.getResourceBundle().getMessage(418018, new Object[0]));
				}

				Object[]     fileItems = files.toArray();
				DiskFileItem file      = (DiskFileItem) fileItems[0];

				String         tempDir  = System.getProperty("java.io.tmpdir");
				String         fileName = helper_.createTempFileName(tempDir, itemName);
				File            tmp     = new File(fileName);

				// Same containment check as for item PUT, applied to the name after UTF-8
				// conversion.
				if (!isInsideDirectory(new File(tempDir), tmp))
				{
					throw new IOException("Invalid item name: " + itemName);
				}

				file.write(tmp);

				repository_.addItem(itemName, fileName);
			}
		}
		catch (Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Canonical-path containment test; appending the separator stops "/tmp2/x" from passing for
	 * base "/tmp".
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		final String base = dir.getCanonicalPath();
		final String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Describes one repository, emitting each group (workspaces, custom formats, custom
	 * transformers, templates) only when that group is non-empty.
	 */
	private void getRepository(IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
            validate();

			RestResponse restResponse = new  RestResponse(requestURI_, helper_.getToken());

			RestResponseElement item;

			// create root response element
			RestResponseElement root = new RestResponseElement("repository");
			root.setName(repositoryName_);
			root.setDescription(repository_.getDescription());

			// create a list of workspace elements
			ArrayList<IFMEWorkspaceSummary> wsSummaries = repository_.getWorkspaceSummaries(null);

			if (wsSummaries.size() > 0)
			{
				RestResponseElement wsElement = new RestResponseElement("workspaces");

				for (IFMEWorkspaceSummary wsSummary : wsSummaries)
				{
					final String workspaceName = wsSummary.getName();
					// Drops the last four characters, the workspace extension: "roads.fmw" gives
					// ".../roads", and the item request appends .fmw again when it resolves that
					// URI.
					String       uri           = requestURI_ + "/" + workspaceName.substring(0, workspaceName.length() - 4);  // remove the extension

					item = new RestResponseElement("workspace", uri);
					item.setDescription(wsSummary.getDescription());
					item.setName(workspaceName);
					item.setProperty("title", wsSummary.getTitle());
					item.setProperty("isEnabled", String.valueOf(wsSummary.getIsEnabled()));
					wsElement.addChild(item);
				}

				root.addChild(wsElement);
			}

			// create a list of custom format elements
			ArrayList<IFMECustomFormat> cFormats = repository_.getCustomFormats(null);

			if (cFormats.size() > 0)
			{
				final RestResponseElement cfElement = new RestResponseElement("customFormats");

				for (final IFMECustomFormat cFormat : cFormats)
				{
					item = new RestResponseElement("customFormat", requestURI_ + "/" + cFormat.getName());
					item.setDescription(cFormat.getDescription());
					item.setName(cFormat.getName());
					cfElement.addChild(item);
				}

				root.addChild(cfElement);
			}

			// create a list of custom transformer elements
			ArrayList<IFMECustomTransformer> cXformers = repository_.getCustomTransformers(null);

			if (cXformers.size() > 0)
			{
				final RestResponseElement ctElement = new RestResponseElement("customTransformers");

				for (final IFMECustomTransformer cXformer : cXformers)
				{
					item = new RestResponseElement("customTransformer", requestURI_ + "/" + cXformer.getName());
					item.setDescription(cXformer.getDescription());
					item.setName(cXformer.getName());
					ctElement.addChild(item);
				}

				root.addChild(ctElement);
			}

			// create a list of template elements
			ArrayList<IFMETemplate> templates = repository_.getTemplates(null);

			if (templates.size() > 0)
			{
				final RestResponseElement templElement = new RestResponseElement("templates");

				for (final IFMETemplate template : templates)
				{
					item = new RestResponseElement("template", requestURI_ + "/" + template.getName());
					item.setDescription(template.getDescription());
					item.setName(template.getName());
					templElement.addChild(item);
				}

				root.addChild(templElement);
			}

			// serialize the repository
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
	 * Gets the all repositories.
	 *
	 * @param response the response
	 * @throws FMEWebServiceException the FME web service exception
	 */
	private void getAllRepositories(IServiceResponse response) throws FMEWebServiceException
	{
        IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();

        try
        {
            RestResponse restResponse = new  RestResponse(requestURI_, helper_.getToken());

            // get a list of all of the repositories
            RestResponseElement reposElement = new RestResponseElement("repositories");

            ArrayList<IFMERepository> repositories = repoMan.getRepositories(null);

            for (IFMERepository repository : repositories)
            {
                RestResponseElement item = new RestResponseElement("repository", requestURI_ + "/" + repository.getName());
                item.setDescription(repository.getDescription());
                item.setName(repository.getName());
                reposElement.addChild(item);
            }

            restResponse.addElement(reposElement);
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
	 * Checks nothing when no repository is named. For GET and POST it resolves repository_ and
	 * throws NOT_FOUND when the lookup returns null.
	 */
	@Override
	protected void validate() throws FMEWebServiceException
	{
	    if (repositoryName_ != null)
	    {
            IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();

            try
            {
    	        if (httpMethod_.equals("GET") || httpMethod_.equals("POST"))
    	        {
                    repository_ = repoMan.getRepository(repositoryName_);

                    if (repository_ == null)
                    {
                        throw new FMEWebServiceException(
                            FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                            helper_.getResourceBundle().getMessage(418020, new Object[]{repositoryName_}));
                    }
    	        }
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
	    }
	}
}
