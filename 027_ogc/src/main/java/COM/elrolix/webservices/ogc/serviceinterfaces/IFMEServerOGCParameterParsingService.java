package COM.elrolix.webservices.ogc.serviceinterfaces;

import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.util.Map;

/**
 * Builds a request object from the raw GET parameters and connection details so that a host
 * service can execute it. Invalid parameters are reported as FMEServerOGCException.
 */
public interface IFMEServerOGCParameterParsingService extends IFMEServerOGCGenericService
{
	/** 
	 * This method parse all the parameters send in the GET request. Getting returned an IFMEServer request will allow
	 * any services that implement the HostService interface to create a response.
	 * @param fmeServerName
	 * @param fmeServerPort
	 * @param userName
	 * @param password
	 * @param port
	 * @param repository
	 * @param workspace
	 * @param params
	 * @param requestURL
	 * 
	 * @return IFMEServerOGCRequest Request object so it can be processed properly.
	 * @throws FMEServerOGCException parameter for the request is invalid. 
	 */

    public IFMEServerOGCRequest getRequest(String fmeServerName, String fmeServerPort, String userName, String password, int port, String repository, String workspace, Map<String, String> params, String requestURL) throws FMEServerOGCException;

}
