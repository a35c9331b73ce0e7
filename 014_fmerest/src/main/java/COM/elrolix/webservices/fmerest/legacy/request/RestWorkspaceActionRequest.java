/*
 * Runs a repository workspace through the REST interface, or registers it with a service or
 * removes that registration. The constructor takes the action and service name from the next URI
 * parts and rejects any further part. validate then checks that the action fits the HTTP method:
 * run for GET and POST, or registration for PUT and DELETE with a named service that exists. GET
 * and POST build a transformation request for repositoryName_ and itemName_, sort the query
 * parameters by prefix into directive maps, and return either the finished result or a job ID. PUT
 * and DELETE look up the service and register or deregister the item with it.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestWorkspaceActionRequest extends RestRepositoryItemRequest
{
    //
    // Public constructor
    //
    public RestWorkspaceActionRequest(RestURITokenizer uriTokenizer,
                                      HttpServletRequest request,
                                      Map<String, String> parameters)
        throws FMEWebServiceException
    {
        super(uriTokenizer, request, parameters);

        // Reads the action, e.g. run, then the service name. serviceName_ is checked for null only
        // for PUT and DELETE, in validate.
        action_      = uriTokenizer.getNextPart();
        serviceName_ = uriTokenizer.getNextPart();

        // Any part beyond the service name makes the URI a bad request.
        if (uriTokenizer.hasNextPart())
            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST);
    }

    public String getAction()
    {
        return action_;
    }

    //
    // Protected Methods
    //
    @Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            IFMEServerSession serverSession = helper_.getServerSession();
            IFMETransformationManager transMan = serverSession.getTransformationManager();

            String subsectionParam = parameters_.get("subsection");
            // The transformation runs under the subsection query parameter if one is given, else
            // under REST_SERVICE.
            String subsection = (subsectionParam == null) 
                                    ? "REST_SERVICE"
                                    : subsectionParam;
            IFMETransformationRequest request = serverSession.createTransformationRequest(subsection, repositoryName_, itemName_);
            
            Map<String, String> fmeDirectives = new HashMap<String, String>();
            Map<String, Object> tmDirectives = new HashMap<String, Object>();
            Map<String, String> nmDirectives = new HashMap<String, String>();
            Map<String, String> serviceOptions = new HashMap<String, String>();
            Map<String, String> publishedParams = new HashMap<String, String>();
            
            // parseParameters fills all five maps from parameters_. All but serviceOptions are
            // handed to the request, while serviceOptions only picks the mode below.
            parseParameters(fmeDirectives, tmDirectives, nmDirectives, serviceOptions, publishedParams);
            
            request.setPublishedParameters(publishedParams);
            request.setTMDirectives(tmDirectives);
            request.setNMDirectives(nmDirectives);
            request.setFMEDirectives(fmeDirectives);
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            String serviceMode = serviceOptions.get("opt_servicemode");
            // With no opt_servicemode, or with sync in any letter case, the call waits on
            // transactJob and returns the transformation result.
            if (serviceMode == null || serviceMode.equalsIgnoreCase("sync"))
            {
                IFMETransformationResult result = transMan.transactJob(request);
                RestResponseElement root = new RestResponseElement("fmeTransformationResult");
                root.setValue(result);
                restResponse.addElement(root);
                restResponse.serialize(response);
            }
            else if (serviceMode.equalsIgnoreCase("async"))
            {
                // async submits the job and returns at once with only its ID, serialized as a
                // string under jobID.
                long jobID = transMan.submitJob(request);
                RestResponseElement root = new RestResponseElement("jobID");
                root.setValue(String.valueOf(jobID));
                restResponse.addElement(root);
                restResponse.serialize(response);
            }
            else
            {
            		// Any other mode, e.g. opt_servicemode=later, is named in a bad-request
            		// message.
            		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
            				helper_.getResourceBundle().getMessage(418036, new Object[]{serviceMode}));
            }
        }
        catch (Exception e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    @Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
    {
        // validate already requires registration for PUT, so this branch repeats that check.
        if (action_.equals("registration"))
        {
            try
            {
                IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
                IFMEService service = repoMan.getService(serviceName_);
                if (service == null)
                {
                        // The service is looked up again after validate confirmed it exists, and a
                        // null here still becomes a 404.
                        throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418026, new Object[]{serviceName_}));

                }
                service.registerItem(repositoryName_, itemName_);
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
        else
        {
        		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418042, new Object[]{httpMethod_, action_}));
        }
    }

    @Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
    {
        // POST runs the workspace exactly as GET does, with the same parameter handling.
        doGet(response);
    }

    @Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
    {
        if (action_.equals("registration"))
        {
            try
            {
                IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
                IFMEService service = repoMan.getService(serviceName_);
                if (service == null)
                {
                	throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418026, new Object[]{serviceName_}));
                }
                // Removes this repository item's registration from the service; otherwise this
                // mirrors doPut.
                service.deregisterItem(repositoryName_, itemName_);
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
        else
        {
            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418042, new Object[]{httpMethod_, action_}));
        }
    }
    
    /**
     * Copies parameters into their appropriate containers:
     * 
     * FME directives into <code>fmeDirectives</code> (properties whose names begin with <code>FME_</code>).
     * Transformation Manager directives into <code>tmDirectives</code> (properties whose names begin with <code>TM_</code>).
     * Name Manager directives into <code>nmDirectives</code> (properties whose names begin with <code>NM_</code>).
     * REST service options into <code>serviceOptions</code> (properties whose names begin with <code>OPT_</code>).
     * 
     * All other name-value pairs are set as published properties of <code>publishedParams</code>.
     */
    private void parseParameters(Map<String, String> fmeDirectives, 
    							 Map<String, Object> tmDirectives,
    							 Map<String, String> nmDirectives,
    							 Map<String, String> serviceOptions,
    							 Map<String, String> publishedParams)
    {
    	// Prefixes are matched without regard to case, but the stripped key keeps its original
    	// case: FME_Security becomes the FME directive Security. A parameter with one of the four
    	// prefixes never reaches publishedParams.
    	for (String paramName: parameters_.keySet())
    	{
    		String paramLC = paramName.toLowerCase();
    		String value = parameters_.get(paramName);
    		
    		if (paramLC.startsWith("fme_"))
    		{
    			fmeDirectives.put(paramName.substring("fme_".length()), value);
    			continue;
    		}
    		else if (paramLC.startsWith("tm_"))
    		{
    			tmDirectives.put(paramName.substring("tm_".length()), value);
    			continue;
    		}
    		else if (paramLC.startsWith("nm_"))
    		{
    			nmDirectives.put(paramName.substring("nm_".length()), value);
    			continue;
    		}
    		else if (paramLC.startsWith("opt_"))
    		{
    			// Service options keep the whole lower-cased name, prefix included, so
    			// OPT_ServiceMode is found by doGet as opt_servicemode.
    			serviceOptions.put(paramLC, value);
    			continue;
    		}

    		// Every name without a recognised prefix becomes a published parameter, unchanged.
    		publishedParams.put(paramName, value);
    	}
    }
    
    @Override
	protected void validate() throws FMEWebServiceException
    {
        // The base checks run first, and then the action is checked against the HTTP method.
        // Methods other than these four get no further check here.
        super.validate();
        if (httpMethod_.equals("GET") || httpMethod_.equals("POST"))
        {
            if (!action_.equals("run"))
            {
            	throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418037, new Object[0]));
            }
        }
        else if (httpMethod_.equals("PUT") || httpMethod_.equals("DELETE"))
        {
            if (!action_.equals("registration"))
            {
            	throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418038, new Object[0]) );
            }
            // Registration needs a service name segment to act on.
            if (serviceName_ == null)
            {
            	throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418039, new Object[0]));
            }
            IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
            try
            {
                // The service must exist. A server failure while asking is wrapped rather than
                // treated as not found.
                if (!repoMan.serviceExists(serviceName_))
                {
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418026, new Object[]{serviceName_}));
                }
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
    }

    //
    // Private member variables
    //
    private String action_      = null;
    /**
     * Second URI part after the action; it is required only for registration.
     */
    private String serviceName_ = null;
}
