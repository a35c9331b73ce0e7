/*
 * Contract for a store of named connections and the web services they are built on. It covers
 * choosing the storage backend, lookup by owner, connection class or service name, and create,
 * update and delete. It also covers export and import with a passphrase, refreshing authorization
 * data, and managing the encryption key. Because it extends AutoCloseable, an implementation can
 * be opened in a try-with-resources block so that close runs on exit.
 */
package COM.elrolix.fmewebservices;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IFMENamedConnectionManager extends AutoCloseable {
	/**
	 * Selects the storage type and location, plus any backend-specific properties, used by the
	 * later calls.
	 */
	void setNamedConnectionDatabase(FMEWSTypes.FME_NamedConnectionStorageType type,
			String location, Map<String, String> properties);

	String getDefaultOwner();

	void setDefaultOwner(String user);

	Collection<IFMENamedConnection> getNamedConnectionsForOwner(String ownerId)
			throws FMEWebServiceException;

	Collection<IFMENamedConnection> getNamedConnectionsByClass(
			List<FMEWSTypes.FME_NameConnectionType> types, String ownerId)
			throws FMEWebServiceException;

	Collection<IFMENamedConnection> getNamedConnectionsByService(
			String serviceName, String ownerId) throws FMEWebServiceException;

	IFMENamedConnection createNamedConnection(FMEWSTypes.FME_NameConnectionType type,
			String ownerId) throws FMEWebServiceException;

	/**
	 * Looks up one connection by its owner and name, unlike the single-argument overload below.
	 */
	IFMENamedConnection getNamedConnection(String ownerId, String nc_Name)
			throws FMEWebServiceException;

	IFMENamedConnection getNamedConnection(String toString)
			throws FMEWebServiceException;

	void updateNamedConnection(IFMENamedConnection nc)
			throws FMEWebServiceException;

	void deleteNamedConnection(String ownerId, String nc_Name)
			throws FMEWebServiceException;

	Collection<String> getFormatFamilies() throws FMEWebServiceException;

	IFMENamedConnectionService getNamedConnectionService(String serviceName)
			throws FMEWebServiceException;

	IFMEWebService createWebService(FMEWSTypes.FME_NameConnectionType type);

	void saveWebService(IFMEWebService service, String nc_Name)
			throws FMEWebServiceException;

	void deleteWebService(String sName) throws FMEWebServiceException;

	Collection<String> getWebServices(List<FMEWSTypes.FME_WebServiceType> types)
			throws FMEWebServiceException;

	String exportNamedConnections(List<IFMENamedConnection> connections,
			String passPhrase, String exportType)
			throws FMEWebServiceException;

	String exportWebServices(List<IFMEWebService> services, String passPhrase,
			String exportType) throws FMEWebServiceException;

	String exportNamedConnectionDatabase(String passPhrase, boolean systemOnly)
			throws FMEWebServiceException;

	/**
	 * Returns nothing, so the results come back only through the three lists the caller passes in.
	 */
	void readExportedDatabase(String data,
			List<IFMENamedConnection> connectionsRead,
			List<IFMEWebService> servicesSkipped,
			List<IFMEWebService> servicesRead) throws FMEWebServiceException;

	/**
	 * Like readExportedDatabase, but takes an explicit exportType, matching the one given to the
	 * export methods.
	 */
	void readExportedData(String data, String exportType,
			List<IFMENamedConnection> namedConnectionsRead,
			List<IFMEWebService> servicesSkipped,
			List<IFMEWebService> servicesRead) throws FMEWebServiceException;

	Map<String, String> refreshAuthorizationInfo(String ownerId,
			String namedConnection) throws FMEWebServiceException;

	/**
	 * When reuseStoredPassphrase is true, the passPhrase argument may not be needed.
	 */
	void regenerateEncryptionKey(boolean reuseStoredPassphrase,
			String passPhrase) throws FMEWebServiceException;

	/**
	 * The two flags choose the direction and whether system named connections and web services are
	 * included.
	 */
	void recrypt(boolean decrypt, boolean decryptSysNCAndWebService)
			throws FMEWebServiceException;

}
