package COM.elrolix.webservices.soap.servlet;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerMessageConstants;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.communication.FMEServerConnector;
import COM.elrolix.webservices.communication.FMEServerTCPIPChannelPool;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.soap.constants.IFMEServerSoapResourceConstants;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.codehaus.xfire.XFireException;
import org.codehaus.xfire.attachments.AttachmentDataSource;
import org.codehaus.xfire.util.CachedOutputStream;

/**
 * The implementation of IFMEServerSoapService interface. The delivering of a transformation request
 * to and the receiving of a transformation result from a FME end are done through the FMEServerConnector.
 **/

@WebService (
		serviceName = "FMESoapService",
		targetNamespace = "http://www.safe.com/soap",
		endpointInterface = "COM.elrolix.webservices.soap.servlet.IFMEServerSoapService")

@SOAPBinding (style=SOAPBinding.Style.DOCUMENT, use=SOAPBinding.Use.LITERAL, parameterStyle=SOAPBinding.ParameterStyle.BARE)
public class FMEServerSoapService implements IFMEServerSoapService, IFMEServerMessageConstants, IFMEServerSoapResourceConstants {
	//-- A full FME Server connection to the FME Server backend
	private FMEServerConnector serverConnector_;

	//-- The FME Server client session connection manager
	private FMEServerConnectionMgr connectionMgr_ = null;

	//-- The client session object for FME protocol communication
	private IFMEServerSession fmeServerSession_ = null;

	private MessageLogger messageLogger_;
	private IFMEResourceBundle resBundle_;

	// Indexed by a 4-bit value from 0 to 15, so every lookup in unicodeEscape stays within bounds.
	// The letters are uppercase.
	private final static char[] hexChar = {
		'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	// Temp files for downloaded items, resources and log files are placed in the JVM's default
	// temporary directory.
	private final File tempDir_;

	/**
	 * Constructor
	 */
	public FMEServerSoapService (String host, int port, Credential credential, Map<String, String> directives,
			FMEServerConnectionMgr connectionMgr, FMEServerTCPIPChannelPool channelPool,
			MessageLogger messageLogger, IFMEResourceBundle resBundle) throws FMEServerException {
		messageLogger_ = messageLogger;
		resBundle_ = resBundle;
		tempDir_ = new File(System.getProperty("java.io.tmpdir"));

		//create the client side session object for FME Server protocol communication
		connectionMgr_ = connectionMgr;
		// The same connection info is used for both the pooled session and the connector.
		// Repository and transformation calls go through the session; the pass-through calls go
		// through the connector.
		IFMEServerConnectionInfo connectionInfo  = credential.createConnectionInfo(FMEServer.createServerSession(),
				host, port);

		// The session is checked out of the shared manager here and stays held until disconnect()
		// checks it back in.
		fmeServerSession_ = connectionMgr_.checkOut(FMEServerConnectionMgr.SessionType.CORE, connectionInfo, directives);

		//get an FME Server TCPIP Connector, which does the low level IO work for FME protocol communiations
		serverConnector_  = new FMEServerConnector(channelPool, connectionInfo, directives);
	}

	// Returns the session to the manager it was checked out of, with the same CORE type, then
	// closes the connector's own channel. The two are separate connections and both must be
	// released.
	public void disconnect () {
		connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.CORE, fmeServerSession_);
		serverConnector_.disconnect();
	}
	
	// Like every String-returning operation here, this passes the connector's raw reply through
	// encodeReturn before it reaches the SOAP client.
	public String workspaceServceExists(String repositoryName, String workspaceName, String serviceName) throws Exception {
		String output = serverConnector_.workspaceServceExists(repositoryName, workspaceName, serviceName);
		return encodeReturn(output);
	}

	public String addItem(String repositoryName, String itemName, String crcEnabled, DataHandler fileAttachment) throws Exception {
		// All three arguments must be non-null. Otherwise the failure is logged and thrown before
		// any temp file is created.
		if (repositoryName != null && itemName != null && fileAttachment != null){
			// copy the file attachment into a temporary location
			File tempOutputFile = File.createTempFile(Messages.getString("FMEServerSoapService.tmpFileName"), Messages.getString("FMEServerSoapService.tmpFileExtension"));
			// The attachment is copied to a local file because the repository API takes a file
			// path, not a stream.
			FileOutputStream fileOutput = new FileOutputStream(tempOutputFile);
			try{
				fileAttachment.writeTo(fileOutput); // copies an attachment at the given location to the specified stream
				messageLogger_.inform(415010, new Object[]{tempOutputFile.getAbsolutePath()});           
				IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
				if (repoMan != null){
					IFMERepository repo = repoMan.getRepository(repositoryName);
					if (repo != null){
						repo.addItem(itemName, tempOutputFile.getAbsolutePath());
					}else{
						throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
					}
				}else{
					throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
				}       	
			} finally {
				// The stream is closed before deleting, since an open file may not be deletable on
				// some platforms. This cleanup runs whether the repository call succeeded or
				// threw.
				fileOutput.close();
				tempOutputFile.delete(); // we are done with the saved output file
			}

			// The reply mimics the server core's "\0"-separated format. encodeReturn turns it into
			// "SUCCESS[delim]" followed by the item name.
			String output = "SUCCESS\0" + itemName;	//the fme server core return value
			messageLogger_.inform(415013, new Object[]{"addItem()"});
			return encodeReturn(output);   
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
	}

	public String addRepository(String repositoryName, String description) throws Exception {
		String output = serverConnector_.addRepository(repositoryName, description);
		return encodeReturn(output);    
	}
	
	
	public String addService(String serviceName, String 
			displayName, String description, String urlPattern, 
			String isEnabled, String isWorkspaceRegAllowed, String 
			isCustomFormatRegAllowed, String isCustomTransformerRegAllowed, 
			String isTemplateRegAllowed) throws Exception {
		
		String output = serverConnector_.addService(serviceName, displayName ,
				description, urlPattern, isEnabled,
				isWorkspaceRegAllowed, isCustomFormatRegAllowed, isCustomTransformerRegAllowed,
				isTemplateRegAllowed);
		return encodeReturn(output);    
	}

	public String deregisterWorkspaceService(String repositoryName, String workspaceName, String serviceName) throws Exception {
		String output = serverConnector_.deregisterWorkspaceService(repositoryName, workspaceName, serviceName);
		return encodeReturn(output);    
	}

	public String getCustomFormat(String repositoryName, String formatName) throws Exception {
		String output = serverConnector_.getCustomFormat(repositoryName, formatName);
		return encodeReturn(output);    
	}

	public String getCustomFormats(String repositoryName, String directives) throws Exception {
		String output = serverConnector_.getCustomFormats(repositoryName, directives);
		return encodeReturn(output);    
	}

	public String getCustomTransformer(String repositoryName, String transformerName) throws Exception {
		String output = serverConnector_.getCustomTransformer(repositoryName, transformerName);
		return encodeReturn(output);    
	}

	public String getCustomTransformers(String repositoryName, String directives) throws Exception {
		String output = serverConnector_.getCustomTransformers(repositoryName, directives);
		return encodeReturn(output);    
	}

	public DataHandler getItem(String repositoryName, String itemName, String crcEnabled) throws Exception {
		if (repositoryName != null && itemName != null){
			IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
			if (repoMan != null){
				IFMERepository repo = repoMan.getRepository(repositoryName);
				if (repo != null){
					// The stream is closed before anything is written. Per the existing comment,
					// closing gives it a temp file, and the repository then writes the item
					// straight to that file path.
					CachedOutputStream cos = new CachedOutputStream(-1, tempDir_);
					try{
						cos.close(); // closing the pos adds some info to the CachedOutputStream object, such as Temp File
						repo.getItem(itemName, cos.getTempFile().getAbsolutePath()); // write the retrieved item to the file.
					}catch (Exception e){
						// The temp file is removed only on failure. On success it backs the
						// returned attachment and is not deleted in this method.
						cos.dispose(); // removes the temporary file
						throw e;
					}
					messageLogger_.inform(415013, new Object[]{"getItem()"});
					// The returned DataHandler reads its content from the cached stream's temp
					// file.
					return new DataHandler(new AttachmentDataSource("application/octet-stream", cos));
				}else{
					throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
				}
			}else{
				throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
			}
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}    	
	}

	public String getRepositories(String directives) throws Exception {
		String output = serverConnector_.getRepositories(directives);
		return encodeReturn(output);    
	}

	public String getRepository(String repositoryName) throws Exception {
		String output = serverConnector_.getRepository(repositoryName);
		return encodeReturn(output);    
	}

	public String getService(String serviceName) throws Exception {
		String output = serverConnector_.getService(serviceName);
		return encodeReturn(output);    
	}

	public String getServices(String directives) throws Exception {
		String output = serverConnector_.getServices(directives);
		return encodeReturn(output);    
	}

	public String getWorkspace(String repositoryName, String workspaceName) throws Exception {
		String output = serverConnector_.getWorkspace(repositoryName, workspaceName);
		return encodeReturn(output);    
	}

	public String getWorkspaces(String repositoryName, String directives) throws Exception {
		String output = serverConnector_.getWorkspaces(repositoryName, directives);
		return encodeReturn(output);    
	}

	public String getWorkspaceServices(String repositoryName, String directives) throws Exception {
		String output = serverConnector_.getWorkspaceServices(repositoryName, directives);
		return encodeReturn(output);    
	}

	public String getWorkspaceSummaries(String repositoryName, String directives) throws Exception {
		String output = serverConnector_.getWorkspaceSummaries(repositoryName, directives);
		return encodeReturn(output);    
	}

	public String itemExists(String repositoryName, String itemName) throws Exception {
		String output = serverConnector_.itemExists(repositoryName, itemName);
		return encodeReturn(output);    
	}

	public String removeItem(String repositoryName, String itemName) throws Exception {
		String output = serverConnector_.removeItem(repositoryName, itemName);
		return encodeReturn(output);    
	}

	public String registerWorkspaceService(String repositoryName, String workspaceName, String serviceName) throws Exception {
		String output = serverConnector_.registerWorkspaceService(repositoryName, workspaceName, serviceName);
		return encodeReturn(output);    
	}

	public String removeRepository(String repositoryName) throws Exception {
		String output = serverConnector_.removeRepository(repositoryName);
		return encodeReturn(output);    
	}

	public String removeService(String serviceName) throws Exception {
		String output = serverConnector_.removeService(serviceName);
		return encodeReturn(output);    
	}

	public String repositoryExists(String repositoryName) throws Exception {
		String output = serverConnector_.repositoryExists(repositoryName);
		return encodeReturn(output);    
	}

	public String serviceExists(String serviceName) throws Exception {
		String output = serverConnector_.serviceExists(serviceName);
		return encodeReturn(output);    
	}

	public String updateItem(String repositoryName, String itemName, String crcEnabled, DataHandler fileAttachment) throws Exception {
		// This has the same flow and cleanup as addItem, but calls updateItem and logs no temp
		// file path.
		if (repositoryName != null && itemName != null && fileAttachment != null){
			// copy the file attachment into a temporary location
			File tempOutputFile = File.createTempFile(Messages.getString("FMEServerSoapService.tmpFileName"), Messages.getString("FMEServerSoapService.tmpFileExtension"));
			FileOutputStream fileOutput = new FileOutputStream(tempOutputFile);
			try{
				fileAttachment.writeTo(fileOutput); // copies an attachment at the given location to the specified stream
				IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
				if (repoMan != null){
					IFMERepository repo = repoMan.getRepository(repositoryName);
					if (repo != null){
						repo.updateItem(itemName, tempOutputFile.getAbsolutePath());
					}else{
						throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
					}
				}else{
					throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
				}
			} finally {
				// Close first, then delete, whether or not the update succeeded.
				fileOutput.close();
				tempOutputFile.delete(); // we are done with the saved output file
			}
			String output = "SUCCESS\0" + itemName;	//see addItem() for explanation
			messageLogger_.inform(415013, new Object[]{"updateItem()"});
			return encodeReturn(output);
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
	}

	public String updateService(String serviceName, String displayName, 
			String description, String urlPattern, String isEnabled, 
			String isWorkspaceRegAllowed, String isCustomFormatRegAllowed, 
			String isCustomTransformerRegAllowed, String isTemplateRegAllowed) throws Exception {
		String output = serverConnector_.updateService(serviceName, displayName, 
				description, urlPattern, isEnabled, 
				isWorkspaceRegAllowed, isCustomFormatRegAllowed, 
				isCustomTransformerRegAllowed,
				isTemplateRegAllowed);
		return encodeReturn(output);    
	}

	public String getRegisteredItems(String serviceName, String itemType) throws Exception {
		String output = serverConnector_.getRegisteredItems(serviceName, itemType);
		return encodeReturn(output);    
	}
	/**
	 * Spruces up data returned from FME Server as an acceptable return value from this web service. This takes a string and makes it
	 * acceptable to Web services clients. It is recommended that any string returned by the methods in this class first be ran through this method.
	 * @param input The raw input string, which is presumably direclty from an FME Server response.
	 * @return The clean string.
	 */
	public static String encodeReturn(String input){
		// A null input throws NullPointerException on the getBytes call below.
		String output = input;

		// We assume that FME Server returns everything in UTF-8, so the first this this function does is take the string in
		// UTF-8 encoding and return it in UTF-8 encoding. This basically just filters out invalid characters given by FME Server
		try {
			output = unicodeEscape(new String(input.getBytes("UTF-8"), "UTF-8"));
		} catch (UnsupportedEncodingException e) { // UTF-8 encoding is not available, so don't change anything
		}

		// If there is an \0 in the title, this is FME Server's record seperator, so we change it to a simple [delim] string so that it is visible to the user.
		// This \0 character normally indicates the seperation of the Title from the rest of the return array
		if (output.contains("\0")){
			// This runs after escaping. '\0' is below 0x80, so unicodeEscape leaves it as it is.
			// Example: "SUCCESS\0a.fmw" becomes "SUCCESS[delim]a.fmw". parseKeyValuePairs splits
			// on the same "[delim]" marker.
			output = output.replace("\0", "[delim]");
		}

		return output;
	}

	/**
	 * Generates a string of escaped unicode text. The {@link #encodeReturn} method relies on this method to function correctly.
	 * @param s The string decribed above.
	 * @return The string described above, all nicely packaged up with escaping goodness.
	 */
	private static String unicodeEscape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// True only for c >= 0x80. Characters from 0x00 to 0x7F are copied unchanged.
			if ((c >> 7) > 0) {
				sb.append("\\u");
				sb.append(hexChar[(c >> 12) & 0xF]);  // append the hex character for the left-most 4-bits
				sb.append(hexChar[(c >> 8) & 0xF]);   // hex for the second group of 4-bits from the left
				sb.append(hexChar[(c >> 4) & 0xF]);   // hex for the third group
				sb.append(hexChar[c & 0xF]);          // hex for the last group, e.g., the right most 4-bits
			} 
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Factory that returns the service through its interface type. Like the constructor, it checks
	// out a pooled session, so the caller must call disconnect() later.
	public static IFMEServerSoapService create(String host, int port, Credential credential,
			Map<String, String> directives, FMEServerConnectionMgr connectionMgr,
			FMEServerTCPIPChannelPool channelPool, MessageLogger messageLogger, IFMEResourceBundle resBundle) throws FMEServerException {
		return new FMEServerSoapService(host, port, credential, directives, connectionMgr, channelPool, messageLogger, resBundle);
	}

	
	public String transactJob(String subsection, String workspacePath, String publishedParameters,
			String fmeEngineDirectives, String transformationManagerDirectives)
			throws Exception {
		// A null notification directive string parses to an empty map, so this is transactJob2
		// with no NM directives.
		return transactJob2(subsection, workspacePath, publishedParameters,
				fmeEngineDirectives, transformationManagerDirectives, null);
	}

	
	public String transactJob2(String subsection, String workspacePath,
			String publishedParameters, String fmeEngineDirectives,
			String transformationManagerDirectives, String notificationManagerDirectives)
			throws Exception {

		//Preconditions
		if (workspacePath == null || subsection == null){
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
		
		IFMETransformationManager transMan = fmeServerSession_.getTransformationManager();
		
		HashMap<String, String> publishedParamsArray = new HashMap<String, String>();

		HashMap<String, String> fmeDirectivesArray = new HashMap<String, String>();
		HashMap<String, String> tmDirectivesArray = new HashMap<String, String>();
		HashMap<String, Object> tmDirectArrayObj = new HashMap<String, Object>();;
		HashMap<String, String> nmDirectivesArray = new HashMap<String, String>();
		

		//Parse the key value pairs		
		if(!(parseKeyValuePairs(publishedParameters, publishedParamsArray)) ||
				!(parseKeyValuePairs(fmeEngineDirectives, fmeDirectivesArray)) ||
				!(parseKeyValuePairs(transformationManagerDirectives, tmDirectivesArray)) ||
				!(parseKeyValuePairs(notificationManagerDirectives, nmDirectivesArray))){
			// This path throws XFireException, while submitJob2 throws FMEWebServiceException for
			// the same format error.
			throw new XFireException("Invalid parameter format");
		}

		IFMETransformationRequest request = fmeServerSession_.createTransformationRequest(subsection, workspacePath);
			
		// populate parms
		request.setPublishedParameters(publishedParamsArray);
		request.setFMEDirectives(fmeDirectivesArray);
		// The parsed String map is copied into a String-to-Object map, because that is the map
		// type handed to setTMDirectives.
		tmDirectArrayObj.putAll(tmDirectivesArray);
		request.setTMDirectives(tmDirectArrayObj);
		request.setNMDirectives(nmDirectivesArray);
		
		// This waits for the transformation and returns the server's response text. submitJob2
		// returns only a job id.
		IFMETransformationResult result = transMan.transactJob(request);	  
		String output = result.getFMEServerResponse();
		return encodeReturn(output);
	}


	
	public String submitJob(String subsection, String workspacePath,
			String publishedParameters, String fmeEngineDirectives,
			String transformationManagerDirectives) throws Exception {
		// Same as transactJob: the null NM directives become an empty map.
		return submitJob2(subsection, workspacePath, publishedParameters, fmeEngineDirectives,
				transformationManagerDirectives, null);
	}


	
	
	public String submitJob2(String subsection, String workspacePath,
			String publishedParameters, String fmeEngineDirectives,
			String transformationManagerDirectives, String notificationManagerDirectives)
			throws Exception {
		// Preconditions
		if (workspacePath == null || subsection == null){
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}

		IFMETransformationManager transMan = fmeServerSession_.getTransformationManager();

		HashMap<String, String> publishedParamsArray = new HashMap<String, String>();
		HashMap<String, String> fmeDirectivesArray = new HashMap<String, String>();
		HashMap<String, String> tmDirectivesArray = new HashMap<String, String>();
		HashMap<String, Object> tmDirectArrayObj = new HashMap<String, Object>();;
		HashMap<String, String> nmDirectivesArray = new HashMap<String, String>();


		// parse the key-value pairs into the hash maps above
		if (!(parseKeyValuePairs(publishedParameters, publishedParamsArray)) ||
			!(parseKeyValuePairs(fmeEngineDirectives, fmeDirectivesArray)) ||
			!(parseKeyValuePairs(transformationManagerDirectives, tmDirectivesArray)) ||
			!(parseKeyValuePairs(notificationManagerDirectives, nmDirectivesArray))) {
				// This path throws FMEWebServiceException, while transactJob2 throws
				// XFireException for the same format error.
				throw new FMEWebServiceException("Invalid parameter format");
		}

		// create the request object
		IFMETransformationRequest request = fmeServerSession_.createTransformationRequest(subsection, workspacePath);

		// populate the request object
		request.setPublishedParameters(publishedParamsArray);
		request.setFMEDirectives(fmeDirectivesArray);
		tmDirectArrayObj.putAll(tmDirectivesArray);
		request.setTMDirectives(tmDirectArrayObj);
		request.setNMDirectives(nmDirectivesArray);


		// Long.toString(long) unboxes the returned id. For example, an id of 42 is returned as
		// "42".
		Long jobID = transMan.submitJob(request);	  
		String output = Long.toString(jobID);
		return encodeReturn(output);
	}


	
	public String getJobResult(String jobID) throws Exception {
		String output = serverConnector_.getJobResult(jobID);
		return encodeReturn(output);
	}


	
	public String abortJob(String jobID) throws Exception {
		String output = serverConnector_.abortJob(jobID);
		return encodeReturn(output);
	}

	// A null input gives "". Quotes are added only where missing. For example, abc becomes "abc",
	// and "abc (already opening with a quote) becomes "abc" without doubling it. A lone " is
	// returned unchanged, since it both starts and ends with a quote.
	private String quotifyString(String input){
		if (input == null){
			return "";
		}
		String doubleQuote = "\"";
		if (!input.startsWith(doubleQuote)){
			input = doubleQuote + input;
		}
		if (!input.endsWith(doubleQuote)){
			input = input + doubleQuote;
		}
		return input;
	}


	public String addResource(String repositoryName, String itemName,
			String resourceName, String crcEnabled, DataHandler fileAttachment)
			throws Exception {
		// A resourceName is required here, in addition to what addItem requires.
		if (repositoryName != null && itemName != null && resourceName != null && fileAttachment != null){
			// copy the file attachment into a temporary location
			File tempOutputFile = File.createTempFile(Messages.getString("FMEServerSoapService.tmpFileName"), Messages.getString("FMEServerSoapService.tmpFileExtension"));
			FileOutputStream fileOutput = new FileOutputStream(tempOutputFile);
			try{
				fileAttachment.writeTo(fileOutput); // copies an attachment at the given location to the specified stream
				messageLogger_.inform(415010, new Object[]{tempOutputFile.getAbsolutePath()});           
				IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
				if (repoMan != null){
					IFMERepository repo = repoMan.getRepository(repositoryName);
					if (repo != null){
						// The item name and resource name are passed together, so the resource is
						// attached under that item.
						repo.addResource(itemName, resourceName, tempOutputFile.getAbsolutePath());
					}else{
						throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
					}
				}else{
					throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
				}       	
			} finally {
				// Close first, then delete, whether or not the repository call succeeded.
				fileOutput.close();
				tempOutputFile.delete(); // we are done with the saved output file
			}

			// The success reply echoes the resource name, not the item name.
			String output = "SUCCESS\0" + resourceName;	//see addItem() for explanation
			messageLogger_.inform(415013, new Object[]{"addResource()"});
			return encodeReturn(output);   
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
	}


	
	public String getResourceView(String repositoryName, String itemName,
			String resourceName) throws Exception {
		String output = serverConnector_.getResourceView(repositoryName, itemName, resourceName);
		return encodeReturn(output);    
	}


	
	public String getResourcesView(String repositoryName, String itemName,
			String directives) throws Exception {
		String output = serverConnector_.getResourcesView(repositoryName, itemName, directives);
		return encodeReturn(output);    
	}


	
	public DataHandler getResource(String repositoryName, String itemName,
			String resourceName, String crcEnabled) throws Exception {
		// Only the repository and item names are checked. resourceName is passed on as given.
		if (repositoryName != null && itemName != null){
			IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
			if (repoMan != null){
				IFMERepository repo = repoMan.getRepository(repositoryName);
				if (repo != null){
					// This uses the same close-then-fill temp file pattern as getItem.
					CachedOutputStream cos = new CachedOutputStream(-1, tempDir_);
					try{
						cos.close(); // closing the pos adds some info to the CachedOutputStream object, such as Temp File
						repo.getResource(itemName, resourceName, cos.getTempFile().getAbsolutePath()); // write the retrieved item to the file.
					}catch (Exception e){
						// The file is removed only on failure. On success it backs the returned
						// attachment.
						cos.dispose(); // removes the temporary file
						throw e;
					}
					messageLogger_.inform(415013, new Object[]{"getResource()"});
					return new DataHandler(new AttachmentDataSource("application/octet-stream", cos));
				}else{
					throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
				}
			}else{
				throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
			}
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}    
	}


	
	public String removeResource(String repositoryName, String itemName,
			String resourceName) throws Exception {
		String output = serverConnector_.removeResource(repositoryName, itemName, resourceName);
		return encodeReturn(output);    
	}


	
	public String resourceExists(String repositoryName, String itemName,
			String resourceName) throws Exception {
		String output = serverConnector_.resourceExists(repositoryName, itemName, resourceName);
		return encodeReturn(output);    
	}


	
	public String updateResource(String repositoryName, String itemName,
			String resourceName, String crcEnabled, DataHandler fileAttachment)
			throws Exception {
		// This has the same flow and cleanup as addResource, but calls updateResource and logs no
		// temp file path.
		if (repositoryName != null && itemName != null && resourceName != null && fileAttachment != null){
			// copy the file attachment into a temporary location
			File tempOutputFile = File.createTempFile(Messages.getString("FMEServerSoapService.tmpFileName"), Messages.getString("FMEServerSoapService.tmpFileExtension"));
			FileOutputStream fileOutput = new FileOutputStream(tempOutputFile);
			try{
				fileAttachment.writeTo(fileOutput); // copies an attachment at the given location to the specified stream
				IFMERepositoryManager repoMan = fmeServerSession_.getRepositoryManager();
				if (repoMan != null){
					IFMERepository repo = repoMan.getRepository(repositoryName);
					if (repo != null){
						repo.updateResource(itemName, resourceName, tempOutputFile.getAbsolutePath());
					}else{
						throw new XFireException(resBundle_.getMessage(415012, new Object[]{repositoryName}));
					}
				}else{
					throw new XFireException(resBundle_.getMessage(415011, new Object[0]));
				}
			} finally {
				// Close first, then delete, whether or not the update succeeded.
				fileOutput.close();
				tempOutputFile.delete(); // we are done with the saved output file
			}
			String output = "SUCCESS\0" + resourceName;	//see addItem() for explanation
			messageLogger_.inform(415013, new Object[]{"updateResource()"});
			return encodeReturn(output);
		}else{
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
	}


	
	public String getGlobalAllItems(String enableFilter) throws Exception {
		String output = serverConnector_.getGlobalAllItems(enableFilter);
		return encodeReturn(output);    
	}


	
	public String sessionInit(String connectionInfo, String credentialType)
			throws Exception {
		String output = serverConnector_.sessionInit(connectionInfo, credentialType);
		return encodeReturn(output);    
	}


	
	public String logFileExists(String jobID) throws Exception {
		String output = serverConnector_.logFileExists(jobID);
		return encodeReturn(output);    
	}


	
	public DataHandler getLogFile(String jobID, String logFilePath) throws Exception {
		// Preconditions
		if (jobID == null || logFilePath == null) {
			messageLogger_.fatal(415009, new Object[0]);
			throw new XFireException(resBundle_.getMessage(415009, new Object[0]));
		}
	
		// Get the transformation manager, which allows access to the relevant transformation commands
		IFMETransformationManager transMan = fmeServerSession_.getTransformationManager();
	
		// This is checked before the temp file is made, so a failure here leaves nothing to clean
		// up.
		if (transMan == null){ // Check to see if the thing above succeeded.
			throw new XFireException(resBundle_.getMessage(415014, new Object[0]));
		}
	
		// make a temp output stream to get the log file contents, and open it.
		CachedOutputStream cos = new CachedOutputStream(-1, tempDir_);
		try{
			// Closing first gives the stream a temp file path for getLogFile to write into.
			cos.close();
			// A job id that is not numeric throws NumberFormatException here. Both that exception
			// and the false-return exception reach the catch below, which disposes of the temp
			// file before rethrowing.
			if (!transMan.getLogFile(Long.parseLong(jobID), cos.getTempFile().getAbsolutePath())){ // Check to see if the thing above succeeded
				throw new XFireException(resBundle_.getMessage(415015, new Object[]{jobID}));
			}
		}catch (Exception e){
			// This catches both the server's failures and the 415015 exception thrown just above.
			cos.dispose();
			throw e;
		}
		
		messageLogger_.inform(415013, new Object[]{"getLogFile()"});
		return new DataHandler(new AttachmentDataSource("application/octet-stream", cos)); // return the output stream contents as a DataHandler so that it is transmitted as an attachment
	}


	
	public String sessionGetProperty(String propName) throws Exception {
		String output = serverConnector_.sessionGetProperty(propName);
		return encodeReturn(output);    
	}


	
	public String registerItem(String serviceName, String repositoryName,
			String itemName) throws Exception {
		String output = serverConnector_.registerItem(serviceName, repositoryName, itemName);
		return encodeReturn(output);    
	}


	
	public String deregisterItem(String serviceName, String repositoryName,
			String itemName) throws Exception {
		String output = serverConnector_.deregisterItem(serviceName, repositoryName, itemName);
		return encodeReturn(output);    
	}


	
	public String isItemRegistered(String serviceName, String repositoryName,
			String itemName) throws Exception {
		String output = serverConnector_.isItemRegistered(serviceName, repositoryName, itemName);
		return encodeReturn(output);    
	}


	
	public String getTemplates(String repositoryName, String directives)
			throws Exception {
		String output = serverConnector_.getTemplates(repositoryName, directives);
		return encodeReturn(output);
	}


	
	public String getTemplate(String repositoryName, String templateName)
			throws Exception {
		String output = serverConnector_.getTemplate(repositoryName, templateName);
		return encodeReturn(output);
	}


	
	public String userTokenExists(String userName) throws Exception {
		String output = serverConnector_.userTokenExists(userName);
		return encodeReturn(output);
	}


	
	public String getUserToken(String userName) throws Exception {
		String output = serverConnector_.getUserToken(userName);
		return encodeReturn(output);
	}


	
	public String addUserToken(String userName,
			String token, String clientAddress,
			String expirationTimeout) throws Exception {
		String output = serverConnector_.addUserToken(userName, token, clientAddress, expirationTimeout);
		return encodeReturn(output);
	}


	
	public String updateUserToken(String userName, 
			String token, String clientAddress,
			String expirationTimeout) throws Exception {
		String output = serverConnector_.updateUserToken(userName, token, clientAddress, expirationTimeout);
		return encodeReturn(output);
	}


	
	public String removeUserToken(String userName) throws Exception {
		String output = serverConnector_.removeUserToken(userName);
		return encodeReturn(output);
	}


	
	public String hasUserTokenExpired(String userName) throws Exception {
		String output = serverConnector_.hasUserTokenExpired(userName);
		return encodeReturn(output);
	}
	
	private boolean parseKeyValuePairs (String input, Map<String, String> output) {
		// Input can be null if its an optional parameter
		if(input == null || input.length() == 0) {
			// A null or empty input counts as valid and leaves the map untouched, so the request
			// gets an empty map for that group.
			return true;
		}
		
		// The regex is \[delim\], which matches the literal text "[delim]". Example:
		// "A[delim]1[delim]B[delim]2" gives {A=1, B=2}. A repeated key keeps the last value.
		String [] keyValuePairs = input.split("\\" + "[delim\\]");
		// String.split drops trailing empty strings. So "A[delim]1[delim]B[delim]", which has an
		// empty last value, splits into three parts and is rejected here.
		if (keyValuePairs.length%2 != 0)
		{
			// Array MUST be even, meaning we have a list of
			// key value pairs
			return false;
		}

		// The length is known to be even at this point, so the index+1 bound never skips a
		// trailing key.
		for (int index=0; index+1 < keyValuePairs.length; index=index+2)
		{
			output.put(keyValuePairs[index], keyValuePairs[index+1]);
		}

		return true;
	}

}
