package COM.elrolix.webservices.ogc.serviceinterfaces;

import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface is used to to identify all the OGC operation services. When these services are detected
 * by the Server OSGi bundle, the bundle passes requests that require the services to the implementors of the interface. 
 */
public interface IFMEServerOGCOperationService extends IFMEServerOGCGenericService
{	    
	/**
	 * This method will need to be implemented by every extension of  this class, since 
	 * different services support different versions.
	 */
	public ArrayList<String> getVersions() throws FMEServerOGCException;

	/**
	 * Sets the version number for the implementors of this interface. This in turn will effect getCapabilities
	 * operations, and request executions.
	 * @param version
	 */
	public void setVersion(String version);
	
	/**
	 * @return 	Defines which OGC service it implements eg, WFS, WCS
	 * @exception FMEServerOGCException  	exception thrown while trying to communicate with the server. Most likely to implemented
	 * 										to be thrown if a log in was attempted with incorrect information
	 */	
	public String getServiceName() throws FMEServerOGCException;
	
    /**                                                 
     * @param ogcReq IFMEServerRequest to be executed. 
     *
     * @return IFMEServerOGCResponse     Response with the correct information. 
     * @exception FMEServerOGCException  	exception thrown while trying to communicate with the server. Most likely to implemented
     * 										to be thrown if a log in was attempted with incorrect information
     */                                                 
	public IFMEServerOGCResponse execute(IFMEServerOGCRequest ogcReq) throws FMEServerOGCException;

	
	/**
	 * Appends node to the Operation Metadata section of an OGC Service response
	 *
	 * @param operationsMetadataNode 	Element Node representing the Operation Metadata section for an OGC Service
	 * @param request                	IFMEServerRequest contains the information of the request generated from the servlet
	 * @param doc                    	Document containing all the information regarding the XML
	 * @exception FMEServerOGCException FMEServerOGCException thrown while trying to create the operation metadata.
	 * 									exception thrown while trying to communicate with the server. Most likely to implemented
	 * 									to be thrown if a log in was attempted with incorrect information
	 */

	public void appendOperationMetadata(Element operationsMetadataNode, IFMEServerOGCRequest request, Document doc) throws FMEServerOGCException;

}
