package COM.elrolix.webservices.ogc.serviceinterfaces;

/**
 * Common base for the OGC services the bundle looks up. getName is the key used in the
 * capabilities order map when operations are listed.
 */
public interface IFMEServerOGCGenericService
{
	
	/**
	 * This method will need to be implemented by every implementation of this interface.
	 * Returns the name of a particular service. Values the capabilities order map and the ogc service IDs.
	 * 
	 * @return The name of the service.
	 */
	public String getName();
	
	/**
	 * This method will need to be implemented by every implementation of this interface.
	 * Returns the description fo a particular service. Values the capabilities order map and the ogc service IDs.
	 * 
	 * @return The description of the service.
	 */
	public String getDescription();
	
}
