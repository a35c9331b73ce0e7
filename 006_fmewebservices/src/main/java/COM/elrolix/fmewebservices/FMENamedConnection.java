package COM.elrolix.fmewebservices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({FMEOAuthV2Connection.class, FMEOAuthV1Connection.class, FMEBasicConnection.class, FMETokenConnection.class, FMEDatabaseConnection.class})
@XmlAccessorType(XmlAccessType.NONE)
abstract class FMENamedConnection implements IFMENamedConnection {


	public abstract FMEWSTypes.FME_NameConnectionType getConnectionType();


	protected FMENamedConnection(FMENamedConnectionDB db) {
		this();
		db_ = db;
	}


	protected FMENamedConnection() {
	}


	public IFMENamedConnectionService getService() throws FMEWebServiceException
	{
		return FMENamedConnectionEnv.getNamedConnectionEnv().getFMENamedConnectionManager().getNamedConnectionService(getServiceName());
	}


	public String getId() {
		return id_;
	}


	public void setId(String id) {
		id_ = id;

	}


	@XmlElement(name = "name")
	public String getName() {
		return name_;
	}


	public void setName(String name) {
		name_ = name;
	}


	@XmlElement(name = "ownername")
	public String getOwnerName() {
		return ownerName_;
	}


	public void setOwnerName(String name) {
		ownerName_ = name;
	}


	@XmlElement(name = "servicename")
	public String getServiceName() {
		return serviceName_;
	}


	public void setServiceName(String name) {
		serviceName_ = name;
	}


	// Returns "" rather than null for a missing key. A miss triggers one database load before
	// giving up.
	protected String getKeyValue(final String key) throws FMEWebServiceException
	{

		String val = keyValues_.get(key);

		// Don't bother checking the key value count. If keyValues is empty then we must not have loaded it yet.
		if (val == null) {
			getKeyValuesFromDatabase();
			val = keyValues_.get(key);
		}
		if (val == null) {
			return "";
		}
		else {
			return val;
		}

	}


	// A null db_ makes this a no-op. At most two attempts are made. A failure on a connection that
	// reports itself invalid is retried once with a fresh connection. Any other failure is
	// rethrown at once. The connection is released after every attempt, including the successful
	// return.
	protected void getKeyValuesFromDatabase() throws FMEWebServiceException
	{
		if (db_ == null) {
			return;
		}
		FMENamedConnectionDB.DbHolder dbConn = null;
		int retry = -1;
		FMEWebServiceException exceptionToThrow = null;

		do {
			try {
				dbConn = db_.getDBConnection();
				getKeyValuesFromDatabaseWithConn(dbConn, false);
				return;
			}
			catch (FMEWebServiceException e) {
				if (dbConn != null && !dbConn.isValid()) {
					exceptionToThrow = new FMEWebServiceException(e);
				}
				else {
					throw e;
				}
			}
			finally {
				// retry goes from -1 to 1 on the first failure and from 1 to 0 on the second,
				// which ends the loop.
				if (exceptionToThrow != null) retry = (retry == -1 ? 1 : --retry); // Decrement the retry count on every failure after the first.
				if (dbConn != null) db_.releaseDBConnection(dbConn);
			}
		} while (retry > 0);

		if (exceptionToThrow != null) throw exceptionToThrow;
	}


	// Runs once unless forceUpdate is true. Rows need at least two columns: column 0 is the key
	// and column 1 the value. Keys already in keyValues_ keep their value. For duplicate keys in
	// the query result, the first row wins.
	protected void getKeyValuesFromDatabaseWithConn(FMENamedConnectionDB.DbHolder dbConn, boolean forceUpdate) throws FMEWebServiceException
	{
		if (forceUpdate == false && keyValuesInitialized_ == true) {
			return;
		}
		List<List<String>> keyValues = db_.getKeyValuesFromDatabaseQuery(dbConn, this);

		// Make sure that we don't override key values that have already been set.
		for (int rowIdx = 0; rowIdx < keyValues.size(); rowIdx++) {
			List<String> row = keyValues.get(rowIdx);
			if (row.size() >= 2) {
				String key = row.get(0);
				if (!keyValues_.containsKey(key)) {
					keyValues_.put(key, row.get(1));
				}
			}
		}
		keyValuesInitialized_ = true;
	}


	// Returns the live map, so changes made by the caller alter this connection.
	public Map<String, String> getKeyValuesForDatabase() {
		return keyValues_;
	}


	// Replaces every value and marks the values loaded, so later reads skip the database.
	public void setKeyValuesForDatabase(Map<String, String> newKeyValues) {
		keyValues_.clear();
		keyValues_.putAll(newKeyValues);

		if (keyValues_.containsKey("FME_SERVER_SERVER")) {
			final String cleanedName = FMENamedConnectionUtils.cleanupFMEServerURI(keyValues_.get("FME_SERVER_SERVER"));
			keyValues_.put("FME_SERVER_SERVER", cleanedName);
		}

		keyValuesInitialized_ = true;
	}


	// With decrypt, returns a new map of values decrypted with the owner's key. An empty owner
	// uses the public key file. Without decrypt, returns the live stored map. Any decryption
	// failure is logged and wrapped.
	Map<String, String> getKeyValues(boolean decrypt) throws FMEWebServiceException
	{
		getKeyValuesFromDatabase();
		if (decrypt) {
			try {
				Map<String, String> vals = new HashMap<String, String>();
				Iterator<Map.Entry<String, String>> iter = keyValues_.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, String> keyVal = iter.next();

					vals.put(
							keyVal.getKey(),
							FMENamedConnectionUtils.AESdecryptData(keyVal.getValue(), 
									FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(ownerName_)));
				}
				return vals;
			}
			catch(Exception ex) {
				FMEWebServiceException wex = new FMEWebServiceException(ex);
				FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929026, wex.getStackTraceMessage());
				throw new FMEWebServiceException(ex, 929026, new String[]{ ex.getMessage() });
			}
		}
		else {
			return keyValues_;
		}
	}


	public void setDatabase(FMENamedConnectionDB db) {
		db_ = db;
	}


	// On export, each stored value is decrypted with the owner's key and re-encrypted with the
	// import/export key. The file therefore needs only the import/export key to be read back.
	@XmlElement(name = "keyvalues")
	private Map<String, String> getKeyValuesXml() throws FMEWebServiceException
	{
		getKeyValuesFromDatabase();
		HashMap<String, String> keyValues = new HashMap<String,String>();
		Iterator<Map.Entry<String, String>> iter = keyValues_.entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry<String, String> keyVal = iter.next();

			String rawData = FMENamedConnectionUtils.AESdecryptData(keyVal.getValue(), 
					FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(getOwnerName()));

			keyValues.put(keyVal.getKey(), 
					FMENamedConnectionUtils.AESencryptData(rawData, FMENamedConnectionUtils.getImportExportEncryptionKey()));
		}

		return keyValues;
	}


	// On import, values are decrypted with the import/export key and replace all current values.
	// The values are then marked loaded, so the database is not consulted.
	private void setKeyValuesXml(Map<String, String> keyValues) throws FMEWebServiceException
	{
		keyValues_.clear();

		Iterator<Map.Entry<String, String>> iter = keyValues.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, String> keyVal = iter.next();
			keyValues_.put(keyVal.getKey(), 
					FMENamedConnectionUtils.AESdecryptData(keyVal.getValue(), FMENamedConnectionUtils.getImportExportEncryptionKey()));
		}

		keyValuesInitialized_ = true;
	}


	public abstract List<String> encodedKeyValues() throws FMEWebServiceException;


	private String id_ = "";
	private String name_ = "";
	private String ownerName_ = "";
	private String serviceName_ = "";
	private boolean keyValuesInitialized_ = false;
	protected FMENamedConnectionDB db_ = null;
	protected Map<String, String> keyValues_ = new HashMap<String,String>();
}
