/*
 * Routes named-connection and web-service requests to one of three back ends chosen by
 * setNamedConnectionDatabase: a direct server session, an HTTP REST client, or a local JDBC or
 * SQLite store held in internalManager_. Most public methods follow one pattern: test
 * storageType_, delegate to the server session or REST client, and otherwise check the local
 * store, borrow a DbHolder, call the store and release the holder in finally. That work sits
 * inside a do/while loop that makes at most two attempts, and it retries only after a server
 * communication error or when the borrowed database connection reports itself invalid. Key file
 * locations and the import/export key live in the static FMENamedConnectionEnv and
 * FMENamedConnectionUtils state, so the storage and key setters must run before the reads, writes
 * and exports that use them.
 */
package COM.elrolix.fmewebservices;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionType;
import COM.elrolix.fmeserver.api.namedconnection.FMEWebServiceType;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeyFile;
import COM.elrolix.fmeserver.encryption.IFMEEncryptionKeyAccessor;
import COM.elrolix.fmewebservices.FMEWSTypes.FME_NameConnectionType;
import COM.elrolix.fmewebservices.FMEWSTypes.FME_NamedConnectionStorageType;
import COM.elrolix.fmewebservices.FMEWSTypes.FME_WebServiceType;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no back end until setNamedConnectionDatabase runs; before that storageType_ is null, every
 * type test falls through to the local path, and checkInternalManager rejects most calls with
 * 929018.
 */
class FMENamedConnectionManager
implements IFMENamedConnectionManager
{
    /**
     * Back end chosen by the last setNamedConnectionDatabase call; null before the first call,
     * which makes every comparison against the server types fail.
     */
    private FME_NamedConnectionStorageType storageType_;
    /**
     * Local store for the JDBC and SQLite types, set to null for both server types so that
     * checkInternalManager rejects local-only operations there. Connections created here, or read
     * from export data, are given this reference so they work against the same store.
     */
    FMENamedConnectionDB internalManager_ = null;
    /**
     * Owner used when a caller passes a null user, for new connections and for the private-key
     * recrypt; the constructor fills it from the operating system account.
     */
    private String defaultUserName_;
    /**
     * Built lazily by checkServerSession from serverInfo_ and serverDirectives_ and reset to null
     * by closeServerSession, so the next server call after an error or a storage change
     * reconnects.
     */
    private IFMEServerSession serverSession_ = null;
    /**
     * Kept after the session is closed so that checkServerSession can build a new session later
     * without the original key/value arguments.
     */
    private IFMEServerConnectionInfo serverInfo_ = null;
    /**
     * Filled by getInternalInfo together with serverInfo_ and handed to the session's init call.
     */
    private Map<String, String> serverDirectives_ = new HashMap<String, String>();
    /**
     * Non-null only while storageType_ is the REST server type; setNamedConnectionDatabase clears
     * it for every other type.
     */
    private FMEHttpRestServer fmeRestServer_ = null;
    
    // Keys recognized in the storage key/value arguments
    private static final String kKeyServerHost = "SERVER_HOST";
    /**
     * Read only for the direct server type; a value that is not an integer leaves the default port
     * in place.
     */
    private static final String kKeyServerPort = "SERVER_PORT";
    /**
     * Read only for the REST type; when absent the user id sent to the REST client is an empty
     * string.
     */
    private static final String kKeyServerUserId = "SERVER_USERID";
    /**
     * Read only for the REST type; when absent the password is an empty string.
     */
    private static final String kKeyServerPassword = "SERVER_PASSWORD";
    /**
     * Passed to getInternalInfo as is, so when it is missing the call receives null.
     */
    private static final String kKeyServerCluster = "SECURITY_CLUSTER";
    /**
     * Used as the host only when SERVER_HOST is absent; SERVER_HOST wins when both are given.
     */
    private static final String kKeyServerURI = "SERVER_URI";
    /**
     * The public and private key file entries are stored in FMENamedConnectionEnv for every
     * storage type, not only the local ones.
     */
    private static final String kKeyPublicKeyFile = "PUBLIC_KEY_FILE";
    private static final String kKeyPublicKeyFilePassword = "PUBLIC_KEY_FILE_PASSWORD";
    private static final String kKeyPrivateKeyFile = "PRIVATE_KEY_FILE";
    private static final String kKeyPrivateKeyFilePassword = "PRIVATE_KEY_FILE_PASSWORD";
	  /**
	   * Only the presence of this key matters, its value is never read, and it has effect only
	   * with SQLite storage.
	   */
	  private static final String kKeyCreateKeyFiles = "KEY_FILE_CREATE";

    /**
     * Retries allowed after the first attempt. Each retry loop sets its counter to this value on
     * the first recoverable failure and decrements it after that, so an operation runs at most
     * twice.
     */
    public static final int kRetryCount = 1;
    
    /**
     * The default owner comes from the operating system at construction time; a storage back end
     * must still be chosen with setNamedConnectionDatabase before most calls succeed.
     */
    FMENamedConnectionManager()
    {
        internalManager_ = null;                   
        // If the lookup fails it is logged and defaultUserName_ stays an empty string.
        setDefaultUserName();
    }
    
    /**
     * Releases the local store and any open server session. An exception from the store's close
     * propagates before closeServerSession runs, so a caller who sees it may still hold a live
     * session.
     */
    public void close()
    throws Exception
    {
        if ( internalManager_ != null )
        {
            internalManager_.close();
        }
        closeServerSession();
    }
    
   /**
    * Switches the back end. The old local store is kept aside and closed only at the end, after
    * the new back end and encryption settings are in place. For a server type the local store is
    * dropped; for the direct server only connection details are saved, while for REST a client is
    * built at once.
    */
   public void setNamedConnectionDatabase(FME_NamedConnectionStorageType storageType,
                                           String dbURI,
                                           Map<String, String>keyValueArgs)
   {
        // Keep a ref to old a connection (close later)
        FMENamedConnectionDB oldDb = internalManager_;
        // Any session built from the previous settings is discarded first, so no later call reuses
        // it against the new back end.
        closeServerSession();

       if ( ( FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType) || 
         (FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType) )
       {
          // Generate the connection info
          Map<String, String> newDirectives = new HashMap<String, String>();
          
          // Neither SERVER_HOST nor SERVER_URI given means the server is assumed to be on the
          // local machine.
          String host = "localhost";
          if ( keyValueArgs.containsKey(kKeyServerHost) )
          {
              host = (String) keyValueArgs.get(kKeyServerHost);
          }
          else if ( keyValueArgs.containsKey( kKeyServerURI ))
          {
              host = (String) keyValueArgs.get(kKeyServerURI);
          }
          if ( host.endsWith("/") )
          {
              host = host.substring(0, host.length() - 1 );
          }          
          if ( FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType)
          {
          	// Default port for the direct server type. With SERVER_PORT "8081" the port becomes
          	// 8081; with "abc" the NumberFormatException is swallowed and 7069 is used.
          	int port = 7069;
          	if ( keyValueArgs.containsKey(kKeyServerPort) )
          	{
	             try 
	             {
	                 port = Integer.valueOf((String) keyValueArgs.get(kKeyServerPort));
	             }
	             catch (NumberFormatException nex) {}
          	}
          
	         String securityCluster = (String)keyValueArgs.get(kKeyServerCluster);
	         // Builds connection info and fills newDirectives as a side effect; no network contact
	         // happens here.
	         IFMEServerConnectionInfo newInfo = FMEServerInternalSessionManager.getInternalInfo(host, port, securityCluster, newDirectives);
	          
	         // Save the server connection information but don't  
	         // create the session till it is needed
	          serverInfo_ = newInfo;
	          // The session itself is created on first use by checkServerSession.
	          serverDirectives_ = newDirectives;
          }
          else
          {
          	
          	// Missing credentials become empty strings rather than null before they reach the REST
          	// connection info.
          	String userId = "";
          	if ( keyValueArgs.containsKey(kKeyServerUserId))
          	{
          		userId = (String) keyValueArgs.get(kKeyServerUserId);
          	}
          	String password = "";
          	if ( keyValueArgs.containsKey(kKeyServerPassword))
          	{
          		password = (String)keyValueArgs.get(kKeyServerPassword);
          	}
          	// Gen HTTP based Connection info
          	fmeRestServer_ = new FMEHttpRestServer( new FMEHttpServerConnectionInfo(host, userId, password));
          }
          // Both server types run without a local store; the previous one, held in oldDb, is still
          // closed at the end.
          internalManager_ = null;
       }
       else // If DB storage
       {
           // Create Named Connection DB
           FMENamedConnectionDB newDb = null;
           // Only the JDBC type gets the JDBC store; every other non-server type, including an
           // unexpected one, gets SQLite.
           if ( FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_JDBC == storageType)
           {
               newDb = new FMENamedConnectionJDBC(dbURI, keyValueArgs);
           }
           else // SQLITE.
           {
               newDb = new FMENamedConnectionSQLite(dbURI, keyValueArgs);
           }
           
           // Assigned before the old store is closed, so internalManager_ always refers to the
           // newly opened store.
           internalManager_ = newDb;            
       }

       // Store any encryption settings
       FMENamedConnectionEnv.getNamedConnectionEnv().setPublicEncryptionFile(keyValueArgs.get(kKeyPublicKeyFile),
                                                                             keyValueArgs.get(kKeyPublicKeyFilePassword));
       // Both key settings are stored for every storage type; a key missing from keyValueArgs
       // stores null, because Map.get returns null for an absent key.
       FMENamedConnectionEnv.getNamedConnectionEnv().setPrivateEncryptionFile(keyValueArgs.get(kKeyPrivateKeyFile),
                                                                              keyValueArgs.get(kKeyPrivateKeyFilePassword));
      
		   // Key files are created only for SQLite with KEY_FILE_CREATE present, and only after
		   // the env holds the new paths and passwords, since createKeyFile reads them back from
		   // there.
		   if ( ((storageType == FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_SQLITE)) && (keyValueArgs.containsKey (kKeyCreateKeyFiles)))
       {
	       	  // Each call creates its file only when the path is set and nothing exists there yet,
	       	  // so existing key files are left untouched.
	       	  createKeyFile(FMENamedConnectionEnv.getNamedConnectionEnv().getPublicEncryptionFile(),
	       			            FMENamedConnectionEnv.getNamedConnectionEnv().getPublicEncryptionFilePassword());
	       	  createKeyFile(FMENamedConnectionEnv.getNamedConnectionEnv().getPrivateEncryptionFile(),
       			            FMENamedConnectionEnv.getNamedConnectionEnv().getPrivateEncryptionFilePassword());
       }   

       // Save the type
       storageType_ = storageType;
       // Clears the REST client whenever the new type is not REST, so a REST client cannot outlive
       // a switch to another back end.
       if ( storageType_ != FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST )
            fmeRestServer_ = null;

       // close the old database
       if ( oldDb != null )
       {
           // Errors from closing the previous store are ignored; the new back end is already
           // installed by this point.
           try
           {
               oldDb.close();
           }
           catch (Exception e){}
       }
   }
   
   /**
    * Creates a key file at path protected by password, skipping a null or empty path and any path
    * that already exists. Failures are logged, not thrown, so setNamedConnectionDatabase still
    * completes.
    */
   private void createKeyFile(String path, String password)
   {
	   try
	   {
		   if ( path != null && path.isEmpty() == false && Files.exists(Paths.get(path)) == false )
		   {
			   // The same password is passed as both the old and the new password, since no
			   // earlier key exists.
			   FMEEncryptionKeyFile.createNewKey(path, password, password);
		   }
	   }
	   catch (Exception ex)
	   {   
		   // Logged at info level only; the caller learns of the failure only through the log.
		   FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(930961, ex.getMessage());
       }
   }
   
   /**
    * Replaces the public or the private key, stores the new password in the env, re-encrypts the
    * stored values with recrypt and then compacts the key file. Only the local store types support
    * it, and every failure inside reaches the caller as 930961.
    */
   public void regenerateEncryptionKey(boolean publicKey, String newPassword)
   throws FMEWebServiceException
   {
       // Both server types reject key regeneration with 929044, naming the operation.
       if ( (FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_) ||
       	(FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_))
       {
           throw new FMEWebServiceException(929044,
                                            new String[] { "changeEncryptionKey" });
       }

       try
       {
           // The flag picks which of the two key files in FMENamedConnectionEnv is replaced.
           String existingFilePath = publicKey? FMENamedConnectionEnv.getNamedConnectionEnv().getPublicEncryptionFile() :
                                                 FMENamedConnectionEnv.getNamedConnectionEnv().getPrivateEncryptionFile();
           // This 929043 is caught by the method's own catch and rethrown as 930961 carrying the
           // message "File location is not specified".
           if ( existingFilePath == null || existingFilePath.isEmpty() )
           {
               throw new FMEWebServiceException(929043,
                                                new String[] { "File location is not specified" });
           }
           String existingFilePass = publicKey? FMENamedConnectionEnv.getNamedConnectionEnv().getPublicEncryptionFilePassword() :
                                                FMENamedConnectionEnv.getNamedConnectionEnv().getPrivateEncryptionFilePassword();
           // Takes the current password to open the file and newPassword for the new key.
           FMEEncryptionKeyFile.createNewKey(existingFilePath,
                                             existingFilePass,
                                             newPassword);
           // Save the new key
           if ( publicKey )
           {
               // The env is updated before recrypt runs because recrypt takes its key accessor
               // from the env.
               FMENamedConnectionEnv.getNamedConnectionEnv().setPublicEncryptionFile(existingFilePath, newPassword);
           }
           else
           {
               FMENamedConnectionEnv.getNamedConnectionEnv().setPrivateEncryptionFile(existingFilePath, newPassword);
           }
           
           // Now re-encrypt the data
           recrypt(publicKey, false);
           
           // Try to recover space in the key file
           FMEEncryptionKeyFile.compact(existingFilePath, newPassword);
       }
       catch (Exception e )
       {
           // Every failure inside the try, including the FMEWebServiceException thrown above and
           // any from recrypt, is rewrapped with 930961 and the original message.
           throw new FMEWebServiceException(930961,
                                            new String[] { e.getMessage() });
       }
   }
   
   /**
    * Re-encrypts stored values in one transaction: the owner's key values and, for the public key,
    * all web services as well. The transaction is rolled back if it does not commit, and the whole
    * pass runs at most twice.
    */
   public void recrypt(boolean publicKey, boolean validateEncryption) throws FMEWebServiceException
   {
       // The public key belongs to the empty owner name, while the private key belongs to the
       // default user.
       String user = publicKey ? "" : defaultUserName_;
       IFMEEncryptionKeyAccessor keyAccessor = FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(user);
       
       // -1 marks that no failure has happened yet; the finally block turns it into the retry
       // count on the first failure.
       int retry = -1;
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       // True only between beginTransaction and commitTransaction, which tells the finally block
       // an open transaction must be rolled back.
       boolean rollback = false;
       // Distinguishes a pass that committed from one that failed, because this method has no
       // return inside the loop.
       boolean recryptSuccess = false;
       
       do
       {
           try
           {
               // Throws 929018 when no local store is set, as under both server types.
               checkInternalManager();
               dbConn = internalManager_.getDBConnection();
               internalManager_.beginTransaction(dbConn);
               // Set right after the transaction opens, so any failure from here to the commit
               // triggers a rollback in finally.
               rollback = true;
               // Recrypt the user's key values
               internalManager_.recryptKeyValues(dbConn, user, keyAccessor, validateEncryption);    
               // If this is the 'public' key, recrypt web services as well
               if ( publicKey )
               {
                   // Web services are re-encrypted only with the public key, inside the same
                   // transaction as the key values.
                   internalManager_.recryptWebServices(dbConn, keyAccessor, validateEncryption);
               }
               internalManager_.commitTransaction(dbConn);
               // Cleared after the commit so the finally block does not roll back committed work.
               rollback = false;
               recryptSuccess = true;
           }
           catch (FMEWebServiceException wEx)
           {
               // Only an invalid connection counts as recoverable and is stored for a retry; any
               // other web-service error leaves the method at once after finally has rolled back
               // and released the connection.
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
           }
           catch (Exception e )
           {
               // Any other exception is always treated as recoverable, wrapped with 929026 and
               // retried.
               exceptionToThrow = new FMEWebServiceException(929026,
                                                             new String[] { e.getMessage() });
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   // The first failure sets retry to kRetryCount (1), so the loop runs once more;
                   // a second failure drops it to 0 and the loop ends. Success on the first pass
                   // leaves retry at -1, which also ends the loop.
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   // Rolls back a transaction that was opened but not committed on this pass.
                   if ( rollback )
                   {
                       try
                       {
                           internalManager_.rollbackTransaction(dbConn);
                       }
                       catch (FMEWebServiceException e)
                       {
                           // A failed rollback is logged as a warning so that the original error,
                           // not the rollback error, is what the caller sees.
                           FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logWarning(929026, 
                                                                                                e.getStackTraceMessage());
                       }
                       rollback = false;
                   }
                   // The connection is released on every pass, success or failure, before any
                   // retry.
                   internalManager_.releaseDBConnection(dbConn);
               }
           }
       }while ( retry > 0 );
       
       // After the loop, a pass that never committed throws the last stored exception, or 930963
       // if none was stored.
       if ( recryptSuccess == false )
       {
           if ( exceptionToThrow != null )
           {
               throw exceptionToThrow;
           }
           throw new FMEWebServiceException( 930963,
                                         new String[] {});
       }
   }
   
   /**
    * Returns the owner name used for null owners and new connections; it may be an empty string if
    * the operating system lookup failed.
    */
   public String getDefaultOwner()
   {
       return defaultUserName_;
   }
   
   /**
    * Replaces the owner used for null user names, new connections and private-key recrypts from
    * now on.
    */
   public void setDefaultOwner(String ownerName)
   {
       defaultUserName_ = ownerName;
   }
    
    /**
     * Lists named connections through the active back end. The direct server branch does not pass
     * ownerName to the server, and the local branch uses the default owner when ownerName is null.
     */
    public Collection<IFMENamedConnection> getNamedConnectionsForOwner(String ownerName)
    throws FMEWebServiceException
    {
        int retry = -1;
        FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;                
        do
        {
            try
            {
                
                /////////////////////////////////////////////////
                // FME Server Named Connection Support
                /////////////////////////////////////////////////
                if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
                {
                    checkServerSession();
                    // An empty filter table asks the server for its named connections without
                    // restriction.
                    return FMENamedConnectionUtils.toNamedConnections(serverSession_.getNamedConnectionManager().getNamedConnections(new Hashtable<String, Object>()));
                } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
                {
                   // HTTP REST based Server Named Connection Support
                   return fmeRestServer_.getNamedConnectionsForOwner(ownerName);
                }
            
                /////////////////////////////////////////////////
                // FME Storage Support
                /////////////////////////////////////////////////
                checkInternalManager();
                // A null owner becomes defaultUserName_; an empty string is passed to the store as
                // is.
                String user = resolveUserName(ownerName);                
                dbConn = internalManager_.getDBConnection();
                return internalManager_.getNamedConnectionsByUser(dbConn, user);
            }
            catch (FMEServerException se)
            {
               // Closes the session and either throws at once or, for a communication error,
               // stores the exception so the loop retries with a fresh session.
               exceptionToThrow = handleSessionError(se);
            }
            catch (FMEWebServiceException wEx)
            {
               // The retry rule for storage errors matches recrypt: only an invalid connection is
               // retried, any other web-service error is rethrown.
               if ( dbConn != null && dbConn.isValid() == false )
               {
               // Database connection is invalid...attempt to refresh
                exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            }
            finally 
            {
                if ( exceptionToThrow != null )
                {
                    retry = retry == -1 ? kRetryCount : retry - 1;
                }
                if ( dbConn != null )
                {
                    internalManager_.releaseDBConnection(dbConn);
                }
            }
        }while ( retry > 0 );
        
        // Reached only after both attempts failed with recoverable errors, so exceptionToThrow
        // holds the second failure.
        throw exceptionToThrow;        
    }
    
    /**
     * Lists the named connections that use the given web service through the active back end. The
     * direct server branch filters by service only; the REST and local branches also take the
     * owner, with a null owner resolved to the default user locally.
     */
    public Collection<IFMENamedConnection> getNamedConnectionsByService(String service, String ownerName)
    throws FMEWebServiceException
    {
    	FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;
        int retry = -1;
        do
        {
            try
            {
                //////////////////////////////////////////////
                // FME Server Named Connections
                /////////////////////////////////////////////
                if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
                {
                    checkServerSession();
                    // The direct server call receives only the service name, not the owner.
                    return FMENamedConnectionUtils.toNamedConnections(serverSession_.getNamedConnectionManager().getNamedConnections(service));
                } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
                {
                     // HTTP REST based Server Named Connection Support
                     return fmeRestServer_.getNamedConnectionsByService(service, ownerName);
                }
            
                /////////////////////////////////////////////////
                // FME Storage Support
                /////////////////////////////////////////////////
                checkInternalManager();
                // A null owner becomes the default user before the store query.
                String user = resolveUserName(ownerName);
                dbConn = internalManager_.getDBConnection();
                return internalManager_.getNamedConnectionsByService(dbConn, service, user);
            }
            catch ( FMEServerException se )
            {
               exceptionToThrow = handleSessionError(se);
            }
            catch (FMEWebServiceException wEx)
            {
               if ( dbConn != null && dbConn.isValid() == false )
               {
               // Database connection is invalid...attempt to refresh
                exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            }
            finally 
            {
                if ( exceptionToThrow != null )
                {
                    retry = retry == -1 ? kRetryCount : retry - 1;
                }
                if ( dbConn != null )
                {
                    internalManager_.releaseDBConnection(dbConn);
                }
            }
        }while ( retry > 0 );
        
        throw exceptionToThrow;
        
    }
    
   /**
    * Lists the named connections of the given types. For the direct server each type is first
    * mapped to the server API's own enum; REST and local storage take the list unchanged.
    */
   public Collection<IFMENamedConnection> getNamedConnectionsByClass(List<FME_NameConnectionType> classTypes, String ownerName)
   throws FMEWebServiceException
   {
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       int retry = -1;
       do
       {
           try
           {
               //////////////////////////////////////////////////////////////////////////////
               // FME Server Named Connection Support
               //////////////////////////////////////////////////////////////////////////////
               if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
               {
                   checkServerSession();
                   List<FMENamedConnectionType> serverNCTypes = new ArrayList<FMENamedConnectionType>();
                   // Translates each requested type one for one; an empty classTypes list yields
                   // an empty type list for the server query.
                   for (FME_NameConnectionType classType:classTypes)
                   {
                       switch (classType)
                       {
                        case FME_NC_TYPE_DATABASE:
                            serverNCTypes.add(FMENamedConnectionType.DATABASE);
                            break;
                        case FME_NC_TYPE_BASIC:
                            serverNCTypes.add(FMENamedConnectionType.BASIC);
                            break;
                        case FME_NC_TYPE_TOKEN:
                            serverNCTypes.add(FMENamedConnectionType.TOKEN);
                            break;
                        case FME_NC_TYPE_OAUTH:
                            serverNCTypes.add(FMENamedConnectionType.OAUTH);
                            break;
                        case FME_NC_TYPE_OAUTHV1:
                            serverNCTypes.add(FMENamedConnectionType.OAUTHV1);
                            break;
                        // A type with no server counterpart throws 929044 naming that type; with
                        // no database connection involved, the catch below rethrows it at once.
                        default:
                            throw new FMEWebServiceException( 929044,
                                                              new String[] { classType.toString() });
                     
                       }
                   }
                   // Hands the mapped types to the server, then converts the returned objects back
                   // to this module's interface.
                   return FMENamedConnectionUtils.toNamedConnections(serverSession_.getNamedConnectionManager().getNamedConnections(serverNCTypes));
               } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
               {
                  // HTTP REST based Server Named Connection Support
                  return fmeRestServer_.getNamedConnectionsByClass(classTypes, ownerName);
               }

               /////////////////////////////////////////////////////////
               // FME Storage Support
               /////////////////////////////////////////////////
               checkInternalManager();
               String user = resolveUserName(ownerName);
               dbConn = internalManager_.getDBConnection();
               // Local lookup after resolving a null owner to the default user.
               return internalManager_.getNamedConnectionsByClass(dbConn, classTypes, user);
           }
           catch (FMEServerException se )
           {
               exceptionToThrow = handleSessionError(se);
           }
           catch (FMEWebServiceException wEx)
           {
               if ( dbConn != null && dbConn.isValid() == false )
               {
               // Database connection is invalid...attempt to refresh
               exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
           }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
               
   }
   /**
    * Fetches one connection by name for the given user through the active back end; the direct
    * server branch looks it up by name only, and the local branch resolves a null user to the
    * default.
    */
   public IFMENamedConnection getNamedConnection(String connectionName, String userName)
   throws FMEWebServiceException
   {
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       int retry = -1;
       do
       {
           try
           {
               //////////////////////////////////////////////////////////////////////////////
               // FME Server Named Connection Support
               //////////////////////////////////////////////////////////////////////////////
               if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
               {
                   checkServerSession();
                   // userName is not sent to the direct server.
                   return FMENamedConnectionUtils.toNamedConnection(serverSession_.getNamedConnectionManager().getNamedConnection(connectionName));   
               } 
               else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
               {
                // HTTP REST based Server Named Connection Support
                  return fmeRestServer_.getNamedConnection(connectionName, userName);
               }
               
               /////////////////////////////////////////////////////////
               // Storage Support
               /////////////////////////////////////////////////
               checkInternalManager();
               // A null user becomes the default owner before the lookup.
               String user = resolveUserName(userName);
               dbConn = internalManager_.getDBConnection();
               return internalManager_.getNamedConnection(dbConn, connectionName, user);
           }
           catch (FMEServerException se)
           {
               exceptionToThrow = handleSessionError(se);
           }
           catch (FMEWebServiceException wEx)
           {
               if ( dbConn != null && dbConn.isValid() == false )
               {
               // Database connection is invalid...attempt to refresh
               exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
           }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
               
   }
   
   /**
    * Fetches a connection by the nonce argument from the local store only; the second argument of
    * the store call is true here, while updateNamedConnection passes false when it looks a
    * connection up by id.
    */
   public IFMENamedConnection getNamedConnection(String nonce)
   throws FMEWebServiceException
   {
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       int retry = -1;
       do
       {
           try
           {
               
           // Retrieve from the storage manager
           if ( internalManager_ == null )
           {
               // Server storage has no local store, so the call is rejected with 929044 naming
               // this operation.
               throw new FMEWebServiceException( 929044,
                                                 new String[]{"getNamedConnection(String)"});
           }

           checkInternalManager();

           dbConn = internalManager_.getDBConnection();
           // Passes true for the flag, the opposite of the id lookup in updateNamedConnection.
           return internalManager_.getNamedConnection(dbConn, nonce, true);
       }
       catch (FMEWebServiceException wEx)
       {
           if ( dbConn != null && dbConn.isValid() == false )
           {
               // Database connection is invalid...attempt to refresh
               exceptionToThrow = wEx;
           }
           else
           {
               throw wEx;
           }
       }
       finally 
       {
           if ( exceptionToThrow != null )
           {
               retry = retry == -1 ? kRetryCount : retry - 1;
           }
           if ( dbConn != null )
           {
               internalManager_.releaseDBConnection(dbConn);
           }
       }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
   }
   
   /**
    * Builds an empty, unsaved connection object of the requested type, bound to the current local
    * store, which is null under server storage. Each one gets the service name and the default
    * owner; saving it is left to updateNamedConnection.
    */
   public IFMENamedConnection createNamedConnection(FME_NameConnectionType type, String serviceName)
   throws FMEWebServiceException
   {
       IFMENamedConnection c = null;
       
       switch (type)
       {
       case FME_NC_TYPE_DATABASE:
           c = new FMEDatabaseConnection(internalManager_);
           break;
       case FME_NC_TYPE_BASIC:
           c = new FMEBasicConnection(internalManager_);
           break;
       case FME_NC_TYPE_TOKEN:
           c = new FMETokenConnection(internalManager_);
           break;
       case FME_NC_TYPE_OAUTH:
           c = new FMEOAuthV2Connection(internalManager_);
           break;
       case FME_NC_TYPE_OAUTHV1:
           c = new FMEOAuthV1Connection(internalManager_);
           break;
      // Any type not listed above leaves c null, and null is returned without an exception.
      default:
           break;
       }
       if ( c != null )
       {
           c.setServiceName(serviceName);
           // New connections always start owned by the default user, whatever the caller passes
           // elsewhere.
           c.setOwnerName(defaultUserName_);
       }
   
       return c;
   }
   
   /**
    * Saves a connection through the active back end. Locally, a connection with no id is inserted
    * and given the new id, while one with an id has its info updated and its key/value pairs
    * deleted and re-inserted, all in one transaction.
    */
   public void updateNamedConnection(IFMENamedConnection updatedConnection)
   throws FMEWebServiceException
   {
       
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       int retry = -1;
       boolean rollback = false;
       do
       {
           // Reset on each pass so a retry starts without a pending rollback.
           rollback = false;
           try
           {
              //////////////////////////////////////////////////////////////////////////////
               // FME Server Named Connection Support
               //////////////////////////////////////////////////////////////////////////////
               if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
               {
                   // The direct server path rejects any name containing a character from
                   // kInvalidChars, reporting the name and the character list with 930950.
                   if ( isValidName(updatedConnection.getName() ) == false )
                   {
                       throw new FMEWebServiceException( 930950,
                                                         new String[]{ updatedConnection.getName(), kInvalidChars});     
                   }
                   checkServerSession();
                   COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection serverNC =  FMENamedConnectionUtils.toNamedConnection(updatedConnection);
                   serverSession_.getNamedConnectionManager().updateNamedConnection(serverNC);
               }
               else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
               {
                 if ( isValidName(updatedConnection.getName() ) == false )
                 {
                     // The REST path reports only the character list, with a different message
                     // number, 929049.
                     throw new FMEWebServiceException( 929049,
                                                       new String[]{ kInvalidChars });
                 }
                 fmeRestServer_.updateNamedConnection(updatedConnection);
               }
               else
               {
                   checkInternalManager();
                   // Local storage needs this module's FMENamedConnection class; another
                   // implementation of the interface fails this cast with ClassCastException,
                   // which the catches below do not handle.
                   FMENamedConnection fmeConn = (FMENamedConnection)updatedConnection;
                
                   // Make sure they haven't provided a null work key/values
                   if ( fmeConn.getKeyValuesForDatabase().size() == 0 )
                   {
                       // Rejected before a connection is borrowed, so nothing is left to roll
                       // back.
                       throw new FMEWebServiceException( 929018,
                                                        new String[] { "no connection information specified for named connection" });
                   }

                   // save the updated connection
                   dbConn = internalManager_.getDBConnection();
                   // The info row and the key/value pairs are written in one transaction so a
                   // partial save can be rolled back.
                   internalManager_.beginTransaction(dbConn);
                
                   rollback = true;

                   // A null or empty id marks a connection that has never been saved.
                   if ( updatedConnection.getId() == null || updatedConnection.getId().length() == 0 )
                   {
                        // New connection, so its name must be valid
                       if ( isValidName(updatedConnection.getName() ) == false )
                       {
                           throw new FMEWebServiceException( 930950,
                                                              new String[]{ updatedConnection.getName(), kInvalidChars});     
                       }

                       // The store returns the new id, which is written back onto the caller's
                       // object.
                       updatedConnection.setId(internalManager_.insertNamedConnectionInfo(dbConn, (FMENamedConnection)updatedConnection));
                   }
                   else
                   {
                       // An existing connection may already have a name with an invalid char,
                       // so only reject the name if it is being changed.
                       if ( isValidName(updatedConnection.getName() ) == false )
                       {
                           // Reads the stored copy by id (flag false) to compare names: an already
                           // stored invalid name may be kept, but no connection may be renamed to
                           // an invalid name.
                           IFMENamedConnection nc = internalManager_.getNamedConnection(dbConn, updatedConnection.getId(), false);
                           if ( nc.getName().equals(updatedConnection.getName()) == false )
                           {
                               throw new FMEWebServiceException( 930950,
                                                                new String[]{ updatedConnection.getName(), kInvalidChars});     
                           }
                       }
                       // Key/value pairs are replaced, not merged: the old set is deleted here and
                       // the full current set is inserted below for both new and existing
                       // connections.
                       internalManager_.updateNamedConnectionInfo(dbConn, (FMENamedConnection)updatedConnection);
                       internalManager_.deleteKeyValuePairs(dbConn,updatedConnection.getId());
                   }
                
                   internalManager_.insertKeyValuePairs( dbConn, (FMENamedConnection)fmeConn);
               
                   // rollback is cleared only after the commit succeeds, so an exception anywhere
                   // before it rolls back in finally.
                   internalManager_.commitTransaction(dbConn);
                   rollback = false;
                }
               return;
           }
           catch (FMEServerException se)
           {   
               exceptionToThrow = handleSessionError(se);
           }
           catch (FMEWebServiceException wEx)
           {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   if ( rollback )
                   {
                       try
                       {
                           internalManager_.rollbackTransaction(dbConn);
                       }
                       catch (FMEWebServiceException e)
                       {
                           FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logWarning(929026, 
                                                                                                e.getStackTraceMessage());
                       }
                       rollback = false;
                   }
                   internalManager_.releaseDBConnection(dbConn);
               }
           }
       }while ( retry > 0 );
   
       // Reached only when both attempts failed with recoverable errors.
       throw exceptionToThrow;
   }
      
   /**
    * Removes a connection by name through the active back end. The local path passes userName to
    * the store without resolving null to the default owner, unlike the lookup methods.
    */
   public void deleteNamedConnection(String connectionName, String userName)
   throws FMEWebServiceException
   {
       
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       
       int retry = -1;
       do
       {
           try
           {
               //////////////////////////////////////////////////////////////////////////////
               // FME Server Named Connection Support
               //////////////////////////////////////////////////////////////////////////////
               if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
               {
                   checkServerSession();
                   // The direct server removes by name only; userName is not sent.
                   serverSession_.getNamedConnectionManager().removeNamedConnection(connectionName);
                   return;   
               } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
               {
                  fmeRestServer_.deleteNamedConnection(connectionName, userName);
                  return;
               }

               // Retrieve from the storage manager
               checkInternalManager();
               dbConn = internalManager_.getDBConnection();
               // Runs without an explicit transaction, unlike updateNamedConnection.
               internalManager_.deleteNamedConnection(dbConn, connectionName, userName);
               return;
           }
           catch (FMEServerException se)
           {
               // Close the Server session
               exceptionToThrow = handleSessionError(se);
           }
           catch (FMEWebServiceException wEx)
           {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
           }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
       
   }
   
   /**
    * Returns format family names from the server or REST back end, or for local storage from
    * FMEDatabaseFileReader with no database access. Only server communication errors are retried.
    */
   public Collection<String> getFormatFamilies()
   throws FMEWebServiceException
   {
    FMEWebServiceException exceptionToThrow = null;
       int retry = -1;
       do
       {
           try
           {
               //////////////////////////////////////////////////////////////////////////////
               // FME Server Named Connection Support
               //////////////////////////////////////////////////////////////////////////////
               if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
               {
                   checkServerSession();
                   HashMap<String, String> names = new HashMap<String, String>();
                   // An empty map is passed to the server call.
                   return serverSession_.getNamedConnectionManager().getNamedConnectionFamilyNames(names);
               } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
               {
                  return fmeRestServer_.getFormatFamilies();
               }
               // Local storage reads families through FMEDatabaseFileReader, so no store or
               // connection is needed here.
               return FMEDatabaseFileReader.getFormatFamilies();
           }
           catch ( FMEServerException se )
           {
               // Close the Server session
               exceptionToThrow = handleSessionError(se);
           }
           catch (Exception e)
           {
               // Any other exception, including a FMEWebServiceException from checkServerSession,
               // is wrapped in a new FMEWebServiceException and thrown without retry.
               throw new FMEWebServiceException(e);
           }
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
           }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
       
   }
   
   /**
    * Looks a web service up by name, checking in order: database services, then the server back
    * ends, then system web services, then the local store. The first match wins, so a database or
    * system service name masks a stored service of the same name.
    */
   public IFMENamedConnectionService getNamedConnectionService(String serviceName)
   throws FMEWebServiceException
   {
        FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;
        int retry = -1;
        do
        {
            try
            {
                IFMEWebService systemWS = null;
                
                // Database services are answered before the storage type is tested, so this
                // applies to every back end, each time with a new object carrying only the name.
                if (FMEDatabaseFileReader.isDatabaseService(serviceName))
                {
                    FMEDatabaseService dbService = new FMEDatabaseService();
                    dbService.setName(serviceName);
                    return dbService;
                 }

                //////////////////////////////////////////////////////////////////////////////
                // FME Server Named Connection Support
                //////////////////////////////////////////////////////////////////////////////
                if (FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_)
                {
                    checkServerSession();
                    COM.elrolix.fmeserver.api.namedconnection.IFMEWebService serverWS = serverSession_.getNamedConnectionManager().getWebService(serviceName);
                    return FMENamedConnectionUtils.toWebService(serverWS);
                }
                else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
                {
                  // HTTP REST based Server Named Connection Support
                  return fmeRestServer_.getWebService(serviceName);
                }
                // System services are consulted only for local storage, since both server types
                // have already returned above.
                if (FMENamedConnectionEnv.getNamedConnectionEnv().getSystemWebServices().webServiceExists(serviceName))
                {
                   systemWS = FMENamedConnectionEnv.getNamedConnectionEnv().getSystemWebServices().getWebService(serviceName);
                   return systemWS;
                }
            
                /////////////////////////////////////////////////////////
                // FME Storage Support
                /////////////////////////////////////////////////////////
   
                // Retrieve from the storage manager
                checkInternalManager();
                dbConn = internalManager_.getDBConnection();
                // Last resort: the stored service from the local store, which requires one to be
                // set.
                return internalManager_.getWebService(dbConn, serviceName);
            }
            catch (FMEServerException se)
            {
                // Close the Server session
                exceptionToThrow = handleSessionError(se);
            }
            catch (FMEWebServiceException wEx)
            {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            } 
            finally 
            {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
            }
       }while ( retry > 0 );
       
       throw exceptionToThrow;

   }
   
   /**
    * Builds an empty web service object for the BASIC, OAUTH, TOKEN and OAUTHV1 types; any other
    * type, such as DATABASE, returns null.
    */
   public IFMEWebService createWebService(FME_NameConnectionType type)
   {
        IFMEWebService retVal = null;
        if ( type == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_BASIC )
        {
            retVal = new FMEBasicService();
        }
        else if ( type == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_OAUTH )
        {
            retVal = new FMEOAuthV2WebService();
        }
        else if ( type == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_TOKEN )
        {
            retVal = new  FMETokenService();
        } else if ( type == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_OAUTHV1 )
       {
          retVal = new FMEOAuthV1WebService();
       }
        // Returns null rather than throwing for types without a web service class.
        return retVal;
   }
   
   /**
    * Saves a web service through the active back end. Locally it validates derivation rules, turns
    * the service into XML using the default owner's key, and inserts it when no original name is
    * given, updating it otherwise or when the insert fails.
    */
   public void saveWebService(IFMEWebService ws, String originalName)
   throws FMEWebServiceException
   {
        // Rejected with 930951 before any other check; the cast requires this module's
        // FMEWebService class.
        if ( ((FMEWebService)ws).isComplete() == false )
        {
            throw new FMEWebServiceException( 930951, new String[] {});
        }

        FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;
        int retry = -1;
        boolean rollback = false;
        
        // Name characters are checked once, before the retry loop, for every back end.
        if ( isValidName(ws.getName() ) == false )
        {
            throw new FMEWebServiceException( 930950,
                                              new String[]{ ws.getName(), kInvalidChars});     
        }
        do
        {
            try
            {
       
                //////////////////////////////////////////////////////////////////////////////
                // FME Server Named Connection Support
                //////////////////////////////////////////////////////////////////////////////
                if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
                {
                    checkServerSession();
                    COM.elrolix.fmeserver.api.namedconnection.IFMEWebService serverWS = FMENamedConnectionUtils.toWebService(ws);
                    serverSession_.getNamedConnectionManager().saveWebService(serverWS, originalName);
                    return;   
                } else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
                {
             		  fmeRestServer_.saveWebService(ws, originalName);
             		  return;
                }
                checkInternalManager();
            
                // Don't allow web services with the same name as system web services (for now).
           
                // If they are over-riding a system service, we will require that the
                // web service definitions be unique by name
                if ( FMENamedConnectionEnv.getNamedConnectionEnv().getSystemWebServices().webServiceExists(ws.getName()))
                {
                    // Locally, a name already used by a system web service is refused with 929042.
                    throw new FMEWebServiceException( 929042,
                                                  new String[] { ws.getName() });
                }
           
               IFMEWebService srcWs = null;
               // Check for derived
               if ( ws.getSourceWebServiceName()!= null && ws.getSourceWebServiceName().length() != 0 )
               {
                   // First make sure the source service exists
                   srcWs = (IFMEWebService)getNamedConnectionService( ws.getSourceWebServiceName());
                   // A named source that cannot be found is reported with 929019 and the source
                   // name.
                   if ( srcWs == null )
                   {
                       throw new FMEWebServiceException( 929019,
                                                     new String[] { ws.getSourceWebServiceName() });
                   }
               
                   // Disallow derived services deriving off other derived services
                   if ( srcWs.isDerivedWebService() == true )
                   {
                       // Only one level of derivation is allowed: the source must not itself be
                       // derived.
                       throw new FMEWebServiceException( 929018, 
                                                         new String[]{"Unable to create derived service from a derived service."});
                   }
                
                   // Disallow derived '(custom)' system services from deriving
                   if ( srcWs.isInstalledWebService() == false )
                   {
                       // The source must be an installed service, so stored custom services cannot
                       // serve as sources.
                       throw new FMEWebServiceException( 929018, 
                                                         new String[]{"Unable to create derived service from a non system web service."});
                   }
            
               }
            
                  // Generate the XML
                  String wsXml = FMEWebServiceParser.generateWebServiceXml(ws, srcWs, FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(null));
                  
                  // The XML is generated before a connection is borrowed, so a parsing or key
                  // failure never holds a database connection.
                  dbConn = internalManager_.getDBConnection();
                  
                  // Starts true and is cleared only after a successful insert, so a given
                  // originalName, or any failed insert, leads to the update path.
                  boolean doUpdate = true;
                  if ( originalName == null || originalName.length() == 0 )
                  {
                     try
                     {
                         // The insert runs without an explicit transaction; only the update below
                         // opens one.
                         internalManager_.insertWebService(dbConn, ws, wsXml);
                         doUpdate = false;
                     }
                     catch (FMEWebServiceException e)
                     {
                         // Failed because the web service exists, update
                         if ( e.msgNum_ == 929028 )
                         {
                             // 929028 from the insert means the name already exists, and the
                             // service is then updated instead of inserted.
                             doUpdate = true;
                         }
                     }
                  }
                  
                  if ( doUpdate )
                  {
                      // The update is wrapped in a transaction that finally rolls back if commit
                      // is not reached.
                      internalManager_.beginTransaction(dbConn);
                      rollback = true;
                      internalManager_.updateWebService(dbConn, ws, originalName, wsXml);
                      internalManager_.commitTransaction(dbConn);
                      rollback = false;
                  }
                  return;
            }
            catch (FMEServerException se)
            {
                // Close the Server session
                exceptionToThrow = handleSessionError(se);
            }
            catch (FMEWebServiceException wEx)
            {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            } 
            finally 
            {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   if ( rollback )
                   {
                       try
                       {
                           internalManager_.rollbackTransaction(dbConn);
                       }
                       catch (FMEWebServiceException e)
                       {
                           FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logWarning(929026, 
                                                                                                e.getStackTraceMessage());
                       }
                   }
                   internalManager_.releaseDBConnection(dbConn);
               }
            }
        } while ( retry > 0 );
        
        throw exceptionToThrow;
   }
    
   /**
    * Deletes a web service by name through the active back end; the local path uses no explicit
    * transaction and does not consult the system service list.
    */
   public void deleteWebService(String webServiceName)
   throws FMEWebServiceException
   {
       FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;
        int retry = -1;
        do
        {
            try
            {
                //////////////////////////////////////////////////////////////////////////////
                // FME Server Named Connection Support
                //////////////////////////////////////////////////////////////////////////////
                if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
                {
                    checkServerSession();
                    // The direct server deletes by name; a failure there goes through
                    // handleSessionError like other server calls.
                    serverSession_.getNamedConnectionManager().deleteWebService(webServiceName);
                    return;   
                } 
                if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
                {
                	fmeRestServer_.deleteWebService(webServiceName);
                	return;
                }
           
                // Retrieve from the storage manager
                checkInternalManager();
                dbConn = internalManager_.getDBConnection();
                internalManager_.deleteWebService(dbConn, webServiceName);
                return;
            }
            catch (FMEServerException se)
            {
                // Close the Server session
                exceptionToThrow = handleSessionError(se);
            }
            catch (FMEWebServiceException wEx)
            {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            } 
            finally 
            {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
            }
        }while ( retry > 0 );
        
        throw exceptionToThrow;
   }
   
   /**
    * Looks up the connection by name and user, then its web service, and delegates to the
    * two-argument overload; a missing connection gives 929045, a missing service gives 929019.
    */
   public Map<String, String> refreshAuthorizationInfo(String connectionName, String userName)
   throws FMEWebServiceException
   {
       // Each lookup has its own retry loop, so this overload can reach the back end several
       // times.
       IFMENamedConnection nc = getNamedConnection(connectionName, userName);
       if ( nc == null )
       {
           throw new FMEWebServiceException( 929045,
                                             new String[] { connectionName });
       }
       
       // The service is found through getNamedConnectionService, so database and system services
       // are resolved before stored ones.
       IFMEWebService ws = (IFMEWebService)getNamedConnectionService(nc.getServiceName());
       
       if ( ws == null )
       {
           throw new FMEWebServiceException( 929019,
                                             new String[] { nc.getServiceName() });
       }
       
       return refreshAuthorizationInfo(nc, ws);
   }
   /**
    * Refreshes authorization for TOKEN and OAUTH (v2) connections and writes the result back onto
    * nc. Server back ends refresh by connection name, but only for a connection with a non-empty
    * id; otherwise the connection object refreshes itself against ws.
    */
   public Map<String, String> refreshAuthorizationInfo(IFMENamedConnection nc, IFMEWebService ws)
   throws FMEWebServiceException
   {
       
       // OAUTHV1, BASIC and DATABASE connections are rejected with 929043 before any back end is
       // contacted.
       if ( nc.getConnectionType() != FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_TOKEN &&
            nc.getConnectionType() != FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_OAUTH )
       {
           throw new FMEWebServiceException( 929043,
                                             new String[] { "named connection type does not support getAuthorizationInfo()" });
       }
       FMEWebServiceException exceptionToThrow = null;
       int retry = -1;
       do
       {
           try
           {
               // Requires a saved connection, one with a non-empty id; an unsaved one falls
               // through to the local refresh below even under server storage.
               if ( nc.getId().length() != 0 && (FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_))
               {
                   checkServerSession();
                   COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection serverNC = FMENamedConnectionUtils.toNamedConnection(nc);
                   Map<String, String> authInfo = serverSession_.getNamedConnectionManager().refreshAuthorizationInfo(serverNC.getName());
                   
                   // Update the named connection
                   if ( nc.getConnectionType() == FME_NameConnectionType.FME_NC_TYPE_TOKEN )
                   {
                       FMETokenConnection toknc = (FMETokenConnection)nc;
                       toknc.setAuthorizationInfo(authInfo);
                   }
                   else if ( nc.getConnectionType() == FME_NameConnectionType.FME_NC_TYPE_OAUTH )
                   {
                       FMEOAuthV2Connection oauthC = (FMEOAuthV2Connection)nc;
                       oauthC.setAuthorizationInfo(authInfo);
                   }
                   
                   return authInfo;
               } else if ( (nc.getId().length() != 0) && 
            		       (FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_) )
               {
            	  // The REST refresh also works by name, and the returned map is copied onto the
            	  // connection just as on the direct server path.
            	  Map<String, String> authInfo = fmeRestServer_.refreshAuthorizationInfo(nc.getName());
                  
                  // Update the named connection
                  if ( nc.getConnectionType() == FME_NameConnectionType.FME_NC_TYPE_TOKEN )
                  {
                      FMETokenConnection toknc = (FMETokenConnection)nc;
                      toknc.setAuthorizationInfo(authInfo);
                  }
                  else if ( nc.getConnectionType() == FME_NameConnectionType.FME_NC_TYPE_OAUTH )
                  {
                      FMEOAuthV2Connection oauthC = (FMEOAuthV2Connection)nc;
                      oauthC.setAuthorizationInfo(authInfo);
                  }
               
                  return authInfo;
               }
               // Locally the connection object refreshes itself using the service definition, and
               // the resulting map is read back and set again on the same object.
               if ( nc.getConnectionType() == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_TOKEN)
               {
                   FMETokenConnection toknc = (FMETokenConnection)nc;
                   // Casts are safe here because the type check at the top limits nc to TOKEN or
                   // OAUTH.
                   toknc.refreshAuthorizationInfo(ws);
                   Map<String, String> retVal = toknc.getAuthorizationInfo();
                   
                   // Update the named connection
                   toknc.setAuthorizationInfo(retVal);
                   return retVal;
               }               
               else if ( nc.getConnectionType() == FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_OAUTH )
               {
                   FMEOAuthV2Connection oauthC = (FMEOAuthV2Connection)nc;
                   oauthC.refreshAuthorizationInfo(ws);
                   Map<String, String> retVal = oauthC.getAuthorizationInfo();
                   
                   // Update the named connection
                   oauthC.setAuthorizationInfo(retVal);
                   return retVal;
               }
           }
           catch (FMEServerException se)
           {
               exceptionToThrow = handleSessionError(se);                
           }
           catch (FMEWebServiceException wEx)
           {
               // Web-service errors are never retried here, even when a database connection is
               // involved.
               throw wEx;
           } 
           finally 
           {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
           }
       }while ( retry > 0 );
       
       throw exceptionToThrow;
   }
    
   /**
    * Packs the given connections, and each distinct web service they use, into export data
    * encrypted with password, then writes it under exportDir and returns what exportData returns.
    */
   public String exportNamedConnections(List<IFMENamedConnection> namedConnections,
                                        String exportDir,
                                        String password)
   throws FMEWebServiceException
   {
       FMEImportExportData data = new FMEImportExportData();
       Iterator<IFMENamedConnection> it = namedConnections.iterator();
       // The key is set before any XML is generated, because exportWebServices reads it back
       // through getImportExportEncryptionKey.
       FMENamedConnectionUtils.setImportExportEncryptionKey(password);
       HashMap<String, IFMEWebService> importedWs = new HashMap<String, IFMEWebService>();  
       while ( it.hasNext() )
       {
           IFMENamedConnection nc =  it.next();
           
           // Connection type values act as bit flags: any bit shared with FME_NC_TYPE_WEBSERVICE
           // marks a connection that uses a web service, and the map keeps each service name only
           // once.
           if ( ((nc.getConnectionType().value() & FME_NameConnectionType.FME_NC_TYPE_WEBSERVICE.value()) != 0) &&
                importedWs.containsKey(nc.getServiceName()) == false )
           {
               IFMEWebService ws = (IFMEWebService)getNamedConnectionService(nc.getServiceName());
               if ( ws == null )
               {
                   throw new FMEWebServiceException( 929019,
                                                     new String[] { nc.getServiceName() });
               }
               // Keyed by service name, so two connections using one service export that service
               // once.
               importedWs.put(nc.getServiceName(), ws);
           }
           // Casts to FMENamedConnection, so only this module's connection class can be exported.
           data.namedConnections.add( (FMENamedConnection) nc);
       }
       // Export the associated web services
       exportWebServices(importedWs.values(), data);
       
       // Web services are added only after every connection has been checked, so a missing service
       // aborts the export before anything is written.
       return data.exportData(exportDir);
   }
   
   /**
    * Exports only the given web services, encrypted with password, into exportDir.
    */
   public String exportWebServices(List<IFMEWebService> webServices, 
                                   String exportDir, 
                                   String password)
    throws FMEWebServiceException
    {
       FMEImportExportData data = new FMEImportExportData();
       FMENamedConnectionUtils.setImportExportEncryptionKey(password);
       exportWebServices(webServices, data);
       return data.exportData(exportDir);
    }
   
    /**
     * Adds XML for each non-installed service to data: derived services go to derivedServiceXml,
     * others to webServiceXml, and the non-installed source of a derived service is added once
     * ahead of its first derived entry.
     */
    void exportWebServices(Collection<IFMEWebService> webServices,
                           FMEImportExportData data) throws FMEWebServiceException
    {
       List<String> exportedServices = new ArrayList<String>();
       for ( IFMEWebService ws : webServices )
       {
           // Installed services are skipped, since the importing side can resolve them by name.
           if ( ws.isInstalledWebService() )
           {
               continue;
           }
           
           if ( ws.isDerivedWebService() )
           {
               IFMEWebService srcWs = (IFMEWebService)getNamedConnectionService(ws.getSourceWebServiceName());
               
               if ( srcWs == null )
               {
                   throw new FMEWebServiceException( 929019,
                                             new String[] { ws.getSourceWebServiceName() });
               }
               
               // Only need to export the source if not a system service
               if ( exportedServices.contains(srcWs.getName()) == false && 
                    srcWs.isInstalledWebService() == false )
               {
                   // The source is written without a base of its own, and its name is remembered
                   // so later derived services sharing it do not write it again.
                   data.webServiceXml.add(FMEWebServiceParser.generateWebServiceXml(srcWs, null, FMENamedConnectionUtils.getImportExportEncryptionKey()));
                   exportedServices.add( srcWs.getName() );
               }
               // Derived XML is generated against its source so it can be parsed back against the
               // same source on import.
               data.derivedServiceXml.add(FMEWebServiceParser.generateWebServiceXml(ws, srcWs, FMENamedConnectionUtils.getImportExportEncryptionKey()));
           }
           else
           {
               data.webServiceXml.add(FMEWebServiceParser.generateWebServiceXml(ws, null, FMENamedConnectionUtils.getImportExportEncryptionKey()));
           }
           // Records names of plain services too, so a later derived service that uses one as its
           // source does not export it again.
           exportedServices.add(ws.getName());
       }
    }
    
    /**
     * Exports every stored named connection, normal web service and derived web service from the
     * local store into exportDir. useSecureKey picks the default owner's key as the export key;
     * otherwise a null password selects the default algorithm.
     */
    public String exportNamedConnectionDatabase(String exportDir, boolean useSecureKey)
    throws FMEWebServiceException
    {
        // Both server types are refused with 929044; only the local stores can be exported whole.
        if ( (FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_)
        	||(FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_) )
        {
            throw new FMEWebServiceException( 929044,
                                              new String[] { "export named connection database" } );
        }

        // strong encryption keys
        if(useSecureKey)
        {
            // The same key bytes are set by readExportedDatabase, so a secure export can be read
            // back with that method.
            FMENamedConnectionUtils.setImportExportEncryptionKey(
                    FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(null).getKeyUsedForEncryption().getBytes());
        }
        else
        {
            // No specified password, uses the default algorithm. 
            String password = null;
            // The local variable gives the null a String type, which selects the String overload
            // of setImportExportEncryptionKey.
            FMENamedConnectionUtils.setImportExportEncryptionKey(password);
        }
        
        FMEWebServiceException exceptionToThrow = null;
        FMENamedConnectionDB.DbHolder dbConn = null;
        int retry = -1;
        do
        {
            try
            {
                // retrieve each data type and add it to the import/export object
                checkInternalManager();
                
                // Named Connections
                dbConn = internalManager_.getDBConnection();
                // Every stored connection is exported, regardless of owner.
                Collection<IFMENamedConnection> ncs = internalManager_.getNamedConnections(dbConn);
                
                FMEImportExportData data = new FMEImportExportData();
                for ( IFMENamedConnection nc : ncs )
                {
                    FMENamedConnection fmenc = (FMENamedConnection) nc;
                    data.namedConnections.add((FMENamedConnection)nc);
                }
                
                List<FME_WebServiceType> types = new ArrayList<FME_WebServiceType>();
                
                // Normal Web Services
                types.add(FMEWSTypes.FME_WebServiceType.FME_WS_TYPE_NORMAL);
                // Normal services are listed and exported first, then the list is reused for
                // derived ones.
                Collection<String> webServices = internalManager_.getWebServiceNames(dbConn, types);
                
                for (String ws : webServices )
                {
                    IFMEWebService webService = internalManager_.getWebService(dbConn, ws);
                    
                    if ( webService == null )
                    {
                       throw new FMEWebServiceException( 929019,
                                                         new String[] { ws });
                    }
                    
                    // Each service is looked up by name in the same connection; a name that no
                    // longer resolves aborts the export with 929019.
                    data.webServiceXml.add(FMEWebServiceParser.generateWebServiceXml(webService, null, FMENamedConnectionUtils.getImportExportEncryptionKey()));
                }
                
                types.clear();
                
                // The filter list is cleared and reused so this second query returns derived
                // services only.
                types.add(FME_WebServiceType.FME_WS_TYPE_DERIVED);
                webServices = internalManager_.getWebServiceNames(dbConn, types);
                
                for (String ws : webServices )
                {
                    IFMEWebService webService = internalManager_.getWebService(dbConn, ws);
                    
                    if ( webService == null )
                    {
                       throw new FMEWebServiceException( 929019,
                                                         new String[] { ws });
                    }
                    
                    // Sources are resolved through getNamedConnectionService, which borrows its
                    // own database connection while this one is still held.
                    IFMEWebService srcWs = (IFMEWebService)getNamedConnectionService(webService.getSourceWebServiceName());
                    
                    if ( srcWs == null )
                    {
                        throw new FMEWebServiceException( 929019,
                                                         new String[] { webService.getSourceWebServiceName() });
                    }
                    
                    data.derivedServiceXml.add(FMEWebServiceParser.generateWebServiceXml(webService, srcWs, FMENamedConnectionUtils.getImportExportEncryptionKey()));
                    }
                // Data is written to disk only after all services were gathered, so a failure
                // part-way writes nothing.
                return data.exportData(exportDir);
            }
            catch (FMEWebServiceException wEx)
            {
               if ( dbConn != null && dbConn.isValid() == false )
               {
                   // Database connection is invalid...attempt to refresh
                   exceptionToThrow = wEx;
               }
               else
               {
                   throw wEx;
               }
            }
            finally 
            {
               if ( exceptionToThrow != null )
               {
                   retry = retry == -1 ? kRetryCount : retry - 1;
               }
               if ( dbConn != null )
               {
                   internalManager_.releaseDBConnection(dbConn);
               }
            }
        }while ( retry > 0 );
        
        throw exceptionToThrow;
    }
   
   /**
    * Reads an export file protected by password and fills the three caller-supplied lists through
    * the data overload; any failure is rethrown as 930954 with the file name and message.
    */
   public void readExportedData(String exportFile,
                                String password,
                                List<IFMENamedConnection> connections, 
                                List<IFMEWebService> webServices, 
                                List<IFMEWebService> derivedWebServices)
   throws FMEWebServiceException
   {
       try
       {
           // The key must be set before importData so parsing can decrypt the contents.
           FMENamedConnectionUtils.setImportExportEncryptionKey(password);
           FMEImportExportData data = FMEImportExportData.importData(exportFile);
           readExportedData(data, connections, webServices, derivedWebServices);
       }
       catch (FMEWebServiceException wEx)
       {
           throw new FMEWebServiceException(wEx, 
                                                    930954,
                                           new String[] { exportFile, wEx.getMessage() }); 
       }
   }   
  
   /**
    * Reads a file made by exportNamedConnectionDatabase with useSecureKey true, using the default
    * owner's key bytes instead of a password.
    */
   public void readExportedDatabase(String exportFile,
                                    List<IFMENamedConnection> connections, 
                                    List<IFMEWebService> webServices, 
                                    List<IFMEWebService> derivedWebServices)
   throws FMEWebServiceException
   {
       try
       {
           // Must match the key set at export time, or the parsed XML cannot be decrypted.
           FMENamedConnectionUtils.setImportExportEncryptionKey(
                FMENamedConnectionEnv.getNamedConnectionEnv().getKeyForOwner(null).getKeyUsedForEncryption().getBytes());
           FMEImportExportData data = FMEImportExportData.importData(exportFile);
           readExportedData(data, connections, webServices, derivedWebServices);
       }
       catch (FMEWebServiceException wEx)
       {
           throw new FMEWebServiceException(wEx, 
                                                    930954,
                                           new String[] { exportFile, wEx.getMessage() }); 
       }
   }

   /**
    * Moves parsed connections and web services from data into the caller's lists without saving
    * anything. Plain services are parsed first so derived ones can use them as sources; other
    * sources are looked up through getNamedConnectionService.
    */
   public void readExportedData(FMEImportExportData data,
                                List<IFMENamedConnection> connections, 
                                List<IFMEWebService> webServices, 
                                List<IFMEWebService> derivedWebServices)
   throws FMEWebServiceException
   {
        // Prepare Named connections
       for ( FMENamedConnection nc : data.namedConnections )
        {
            // Connections are bound to the current local store so a later save goes there.
            nc.setDatabase(internalManager_);
            connections.add(nc);
        }
       
       // Import the webServices
       HashMap<String, IFMEWebService> importedWs = new HashMap<String, IFMEWebService>();  
       IFMEWebService ws;
       IFMEWebService srcService;
       
       // Each XML entry is parsed with no source; entries that parse to null are dropped without
       // error.
       Iterator<String> wsIter = data.webServiceXml.iterator();
       while ( wsIter.hasNext())
       {
           ws = FMEWebServiceParser.parseWebService(wsIter.next(), null, FMENamedConnectionUtils.getImportExportEncryptionKey());  
           if ( ws != null )
           {
               // Keyed by name, so a later entry with the same name replaces an earlier one.
               importedWs.put(ws.getName(), ws);
           }
           
       }
       // Only the de-duplicated services reach the caller's list.
       webServices.addAll(importedWs.values());
       
       // import derived services, we may use objects imported above
       wsIter = data.derivedServiceXml.iterator();
       while ( wsIter.hasNext())
       {
           String xml = wsIter.next();
           
           // Determine the source web service
           ws = FMEWebServiceParser.parseWebService(xml, null, FMENamedConnectionUtils.getImportExportEncryptionKey());
           // The first parse, with no source, only yields the source name needed for the second
           // parse.
           String srcServiceName = ws.getSourceWebServiceName();
           if ( importedWs.containsKey(srcServiceName))   
           {
               srcService = importedWs.get(srcServiceName);
           }
           else
           {
               // A source not in the file, such as an installed service, is resolved through the
               // normal lookup.
               srcService = (IFMEWebService)getNamedConnectionService(srcServiceName);
           }
           
           // A derived service whose source cannot be found is dropped without error.
           if ( srcService != null )
           {
               ws = FMEWebServiceParser.parseWebService(xml, srcService, FMENamedConnectionUtils.getImportExportEncryptionKey());
               derivedWebServices.add(ws);
           }
       }
   }

   /**
    * Lists web service names for the given types. Server back ends answer directly; locally,
    * system names are added for the SYSTEM type and stored names are added only when DERIVED or
    * NORMAL is requested.
    */
   public Collection<String> getWebServices(List<FMEWSTypes.FME_WebServiceType> typeFilter)
   throws FMEWebServiceException
   {
       FMEWebServiceException exceptionToThrow = null;
       FMENamedConnectionDB.DbHolder dbConn = null;
       int retry = -1;
       do
       {
        try
        {
           //////////////////////////////////////////////////////////////////////////////
           // FME Server Named Connection Support
           //////////////////////////////////////////////////////////////////////////////
           if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER == storageType_ )
           {
              checkServerSession();
              List<FMEWebServiceType> serverWSTypes = new ArrayList<FMEWebServiceType>();
              // Each local type is translated to the server API's enum before the query.
              for (FME_WebServiceType wsType: typeFilter)
              {
                  serverWSTypes.add(FMENamedConnectionUtils.toWebServiceType(wsType));
              }
              return serverSession_.getNamedConnectionManager().getWebServiceNames(serverWSTypes);
           }
           else if ( FMEWSTypes.FME_NamedConnectionStorageType.FME_NAMEDCONNECTION_FMESERVER_REST == storageType_ )
           {
          	  return fmeRestServer_.getWebServices(typeFilter);
           }
       
           // System Web Services
           List<String> retVal = new ArrayList<String>();
           // System services come from the env, so they are listed even when no local store is
           // set.
           if ( typeFilter.contains(FMEWSTypes.FME_WebServiceType.FME_WS_TYPE_SYSTEM) )
           {
               retVal.addAll(FMENamedConnectionEnv.getNamedConnectionEnv().getSystemWebServices().getWebServices());
           }

           // storage webservices
           if ( typeFilter.contains(FMEWSTypes.FME_WebServiceType.FME_WS_TYPE_DERIVED) ||
        		 typeFilter.contains(FMEWSTypes.FME_WebServiceType.FME_WS_TYPE_NORMAL) 	) 
           {
                // Retrieve Storage web services
               checkInternalManager();
               // The whole filter is passed to the store, including any SYSTEM entry. An empty
               // filter never reaches this point and returns an empty list without checking the
               // store.
               dbConn = internalManager_.getDBConnection();
               retVal.addAll(internalManager_.getWebServiceNames(dbConn, typeFilter));
           }
        
           // System names come first, followed by stored names, without removing duplicates.
           return retVal;
       }
       catch ( FMEServerException se )
       {
           // Close the Server session
           exceptionToThrow  = handleSessionError(se);
        }
        catch (FMEWebServiceException wEx)
        {
            if ( dbConn != null && dbConn.isValid() == false )
            {
               // Database connection is invalid...attempt to refresh
                exceptionToThrow = wEx;
            }
            else
            {
                throw wEx;
            }
        } 
        finally 
        {
            if ( exceptionToThrow != null )
            {
               retry = retry == -1 ? kRetryCount : retry - 1;
            }
            if ( dbConn != null )
            {
               internalManager_.releaseDBConnection(dbConn);
            }
        }
      }while ( retry > 0 );
       
      throw exceptionToThrow;
   }
   
   /**
    * Sets defaultUserName_ from the operating system account, calling the JDK's NTSystem,
    * UnixSystem or SolarisSystem class by reflection; other systems use the user.name property.
    * Windows names are lowercased, and any failure is logged and leaves the name empty.
    */
   private void setDefaultUserName()
   {
       try
       {
           // Set the user name to that session this is called from
           Method method = null;
           Class<?> c = null;

           // Set before any lookup, so an exception below leaves an empty name rather than a
           // previous one.
           defaultUserName_ = "";
       
           boolean isWindows = false;
           // os.name is matched by lowercase substring, for example "Windows 10" contains
           // "windows".
           if ( System.getProperty("os.name").toLowerCase().contains("windows") )
           {
               c = Class.forName("com.sun.security.auth.module.NTSystem");
               method = c.getDeclaredMethod("getName");
               isWindows = true;
           }
           else if ( System.getProperty("os.name").toLowerCase().contains("linux") )
           {
               c = Class.forName("com.sun.security.auth.module.UnixSystem");
               method = c.getDeclaredMethod("getUsername");
           }
           else if ( System.getProperty("os.name").toLowerCase().contains("solaris") )
           {
               c = Class.forName("com.sun.security.auth.module.SolarisSystem");
               method = c.getDeclaredMethod("getUsername");
           }
           
           if ( c != null )
           {
               Object o = c.newInstance();
               defaultUserName_ = method.invoke(o).toString();
               // Only Windows names are lowercased, so "JSmith" becomes "jsmith" there but stays
               // as is on Linux.
               if ( isWindows)
               {
                   // set user name to lower case.
                   defaultUserName_ = defaultUserName_.toLowerCase();
               }
           }
           else // Use the system property
           {
               // Used for systems other than Windows, Linux and Solaris, such as macOS.
               defaultUserName_ = System.getProperty("user.name");
           }
        
       }
       catch (Exception e)
       {
           // The stack trace goes to the debug log and the message to the info log; the
           // constructor carries on without throwing.
           FMEWebServiceException w = new FMEWebServiceException(e);
           FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logDebug(929026, 
                                                                        w.getStackTraceMessage());
           
           FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logInfo(929038, 
                  e.getMessage() );
       }
   }
 
   /**
    * Maps null to the default owner and returns every other value, including an empty string,
    * unchanged.
    */
   private String resolveUserName(String userName)
    {
       if ( userName == null )
       {
           return defaultUserName_;
       }
       return userName;
    }
   
   /**
    * Guards every local store operation; a null store, as with server storage or before setup,
    * gives 929018.
    */
   private void checkInternalManager()
   throws FMEWebServiceException
   {
       if ( internalManager_ == null )
       {
           throw new FMEWebServiceException( 929018,
                                         new String[] { "Named Connection Storage is not initialized." });
       }
   }
    /**
     * Creates the direct server session on first use from the saved connection details; an
     * existing session is reused as is.
     */
    private void checkServerSession()
    throws FMEWebServiceException
    {
       if ( serverSession_ == null )
       {
           if ( serverInfo_ == null )
           {
               throw new FMEWebServiceException( 929018,
                                         new String[] { "Unable to access FME Server without connection details." });
           }
           try
           {
               // A failure in either create or init leaves serverSession_ null, so the next call
               // tries again instead of reusing a half-built session.
               serverSession_ = FMEServer.createServerSession();
               serverSession_.init(serverInfo_, serverDirectives_);
           }
           catch (FMEServerException se)
           {
               serverSession_ = null;
               throw new FMEWebServiceException(se);
           }
       }
   }
   
    /**
     * Always closes the session, then returns a wrapped communication error for the caller's retry
     * loop or throws any other server error at once.
     */
    private FMEWebServiceException handleSessionError(FMEServerException se)
    throws FMEWebServiceException
    {
        closeServerSession();
        // Communication errors are returned so the caller can retry; others are thrown
        if ( se.getExceptionType() == FMEServerException.FMEServerExceptionType.COMMUNICATION )
        {
            // Only the COMMUNICATION type is returned to the retry loop, which retries once with a
            // fresh session.
            return new FMEWebServiceException(se);
        }
                
        throw new FMEWebServiceException(se);
    }
    
    /**
     * Disconnects quietly: disconnect errors are ignored and the field is cleared either way, so
     * checkServerSession will build a new session.
     */
    private void closeServerSession()
    {
       if ( serverSession_ != null )
       {
           try
           {
               serverSession_.disconnect();
           }
           catch ( Exception e) {}
           serverSession_ = null;
       }
    }
    
    // Characters not allowed in named connection and web service names
    private static String kInvalidChars = "^\\/:*?\"<>|&='+%#";
    /**
     * Returns false when name contains any character of kInvalidChars, so "a/b" or "x&y" fail
     * while "sales_db" passes; a null name throws NullPointerException from indexOf.
     */
    private boolean isValidName(String name)
    {
       for ( int i = 0; i < kInvalidChars.length(); i++)
       {
           // Checks each of the 16 forbidden characters in turn and stops at the first one found.
           if ( name.indexOf(kInvalidChars.charAt(i)) != -1 )
           {
               return false;
           }
       }
       return true;
    }
}
