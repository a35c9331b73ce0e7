package COM.elrolix.webservices.ogc.serviceinterfaces;

import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.util.Map;

/***
 * This interface represents a service that attaches to the FMEServerOSGI service.
 */
public interface IFMEServerOGCHostService extends IFMEServerOGCGenericService
{
	   /**
     * This method handles requests that are coming from the internet through the Servlet and OSGI bundle.
     * @param params      Map with all the parameters.
     * @return IFMEServerOGCResponse     Response with the correct information. 
     */   
    public IFMEServerOGCResponse executeRequest (Map<String, String> params, String fmeServerName, String userName, String password, int serverPort, String requestURL) throws FMEServerOGCException;
    
    /**
     * Executes a request and generates the result based on the interface contract between this interface and those who 
     * implement it.
     * @param repository        Repository name of the request.
     * @param workspace         Workspace name of the request.
     * @param version           Service version number.
     * @param requestType       Type of requests eg, getFeature, getCapabilities
     * @return IFMEServerOGCResponse     Response with the correct information. 
     * @exception FMEServerOGCException    There are many reason why this might occur. One reason, is that the method is being called on the wrong object type.
     */
    public IFMEServerOGCResponse executeRequest(String fmeServerName, String fmeServerPort, String userName, String password, String repository, int port, String workspace, String version, Map<String, String> params, String requestType) throws FMEServerOGCException;
        
    /**
     * Executes request for IFMEServerOGCRequest interface.
     * @param request IFMEServerRequest to be executed.
     *
     * @return IFMEServerOGCResponse     Response with the correct information. 
     */
    
    public IFMEServerOGCResponse executeRequest (IFMEServerOGCRequest request) throws FMEServerOGCException;
}
