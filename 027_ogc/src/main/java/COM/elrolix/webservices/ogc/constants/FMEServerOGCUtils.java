/*
 * Static helpers used by the WMS/WFS request handlers, plus process-wide state: per-service
 * capability ordering and supported version lists, the resource URL, the resource bundle and an
 * optional session pool. A request runs in a fixed order. runTranslation resolves the workspace
 * named in the request through getIFMEWorkspaceFromRequest. It then turns the workspace's
 * keyword/suffix pairs into writer dataset directives and fills empty destination parameters
 * before submitting the job. After the job, the output folder is searched for a file by extension,
 * and the MIME type is derived from the workspace's destination dataset properties. Sessions come
 * from the pool when initServerConnectionPool has run; otherwise they are created and disconnected
 * directly.
 */
package COM.elrolix.webservices.ogc.constants;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FMEServerOGCUtils implements IFMEServerOGCConstants {
    public static final String kDestDatasetSuffix = "DestDataset_Suffix";
    /**
     * Separator for the service-configuration strings passed to loadOGCCapabilitiesOrder and
     * loadOGCVersions.
     */
    private static final String kSemicolonDelimiter = ";";
    /**
     * Keyed by service name; each inner map gives a capability section name its zero-based
     * position. Filled by loadOGCCapabilitiesOrder and read by getOGCCapabilitiesOrder.
     */
    private static Map<String, Map<String, Integer>> ogcServiceCapabilitiesOrder_ = new HashMap<String, Map<String, Integer>>();
    /**
     * Keyed by service name; each list holds the version strings in the order they were
     * configured. Filled by loadOGCVersions and read by getSupportedVersions.
     */
    private static Map<String, ArrayList<String>> ogcVersions_ = new HashMap<String, ArrayList<String>>();
    private static java.net.URL fmeOGCResourceURI_ = null;
    private static IFMEResourceBundle resBundle_;
    /**
     * Stays null until initServerConnectionPool runs, and again after releaseServerConnectionPool.
     * While it is null, createFMEServerSession and destroyFMEServerSession bypass pooling.
     */
    private static FMEServerSessionConnectionPool serverConnPool_ = null;

    public static void setFMEOGCResourceURI(java.net.URL uriOGCRsrcPath) {
        fmeOGCResourceURI_ = uriOGCRsrcPath;
    }

    public static java.net.URL getFMEOGCResourceURI() {
        return fmeOGCResourceURI_;
    }

    public static void setResourceBundle(IFMEResourceBundle resBundle) {
        resBundle_ = resBundle;
    }

    public static IFMEResourceBundle getResourceBundle() {
        return resBundle_;
    }

    /**
     * Builds a name-to-position map: "Service;Capability;Contents" gives {Service=0, Capability=1,
     * Contents=2}. A repeated name keeps its last index. Loading the same service again replaces
     * the earlier map completely.
     */
    public static void loadOGCCapabilitiesOrder(String service, String ogcCapabilitiesOrder)
    {
        // String.split drops trailing empty strings, so a trailing ";" adds no blank entry.
        String[] ogcCapabilitiesOrderArray = ogcCapabilitiesOrder.split(kSemicolonDelimiter);
        Map<String, Integer> ogcCapabilitiesOrderMap = new HashMap<String, Integer>(ogcCapabilitiesOrderArray.length);
        for (int i = 0; i < ogcCapabilitiesOrderArray.length; i++)
        {
            ogcCapabilitiesOrderMap.put(ogcCapabilitiesOrderArray[i], i);
        }
        ogcServiceCapabilitiesOrder_.put(service, ogcCapabilitiesOrderMap);
    }

    @SuppressWarnings("deprecation")
    public static void loadOGCVersions(String service, String versionString) {
        // "1.0.0;1.1.0" becomes ["1.0.0", "1.1.0"]. The stored order does not matter to
        // getMatchedOGCVersion, which sorts its own copy before matching.
        String[] versions = versionString.split(kSemicolonDelimiter);
        ArrayList<String> versionArray = new ArrayList<String>();
        for (int i = 0; i < versions.length; i++) {
            versionArray.add(versions[i]);
        }
        ogcVersions_.put(service, versionArray);
    }

    public static Map<String, Integer> getOGCCapabilitiesOrder(String service)
    {
        // Returns null for a service whose order was never loaded.
        return ogcServiceCapabilitiesOrder_.get(service);
    }

    /**
     * Checks the success flag before reading the "OutputLocation" property, so a failed job never
     * yields a location. A missing property is reported the same way as a failure. Library
     * exceptions keep their message but are mapped to NoApplicableCode.
     */
    public static String getTranslationOutputLocation(IFMETransformationResult result) throws FMEServerOGCException {
        try {
            String filename = null;
            if (!result.getResultSuccess()) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                        "Translation failed");
            }
            filename = result.getStringProperty("OutputLocation");
            if (filename == null) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                        "Translation failed");
            }

            return filename;
        } catch (FMEServerException e) {
            throw new FMEServerOGCException(
                    COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode, e.getMessage());
        }
    }

    public static IFMETransformationResult runTranslation(IFMEServerSession _serverSession,
            IFMETransformationRequest tfRequest, IFMEServerOGCRequest ogcRequest) throws FMEServerOGCException {
        // Workspace lookup happens first: an unknown repository or workspace fails here, before
        // any directive is added to tfRequest.
        IFMEWorkspace workspace = getIFMEWorkspaceFromRequest(_serverSession, ogcRequest);
        // The returned flat list alternates writer keyword and suffix, and
        // setRequestWriterKeywordSuffix reads it two entries at a time.
        ArrayList<String> params = getKeywordSuffix(workspace);
        setRequestWriterKeywordSuffix(tfRequest, params);
        // fix any suffix so that fme server will not auto generate it if published parameter is empty
        fixDestDatasetParams(tfRequest, workspace);

        try {
            IFMETransformationManager tfMan = _serverSession.getTransformationManager();
            IFMETransformationResult result = tfMan.transactJob(tfRequest);

            // A result counts as successful only if the success flag is set and the job status is
            // SUCCESS; either one alone is not enough.
            if (!result.getResultSuccess() || result.getJobStatus() != IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                        "FMEServer returned the following message: " + result.getFMEServerResponse());
            }
            return result;
        } catch (FMEServerException e) {
            // The library exception's own message is replaced here by a generic connection
            // message.
            throw new FMEServerOGCException(
                    COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                    "Failed to connect to the FME Server");
        }

    }

    /**
     * Unlike getOutputFileByExtension, this searches only the top level of the folder. It parses
     * the first file, in listing order, whose name ends with fileExtension. It returns null when
     * the path is not a directory or nothing matches.
     */
    public static Document getXMLDocumentFromOutput(String outputFolder, String fileExtension)
            throws FMEServerOGCException {
        File resultFolder = new File(outputFolder);
        if (resultFolder.isDirectory()) {
            File[] resultFiles = resultFolder.listFiles();
            for (File resultFile : resultFiles) {
                if (resultFile.getName().endsWith(fileExtension)) {
                    try {
                        // do not resolve external entities or DTDs
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // setFeature throws ParserConfigurationException if the parser lacks one
                        // of these features. That exception is caught below, like a parse error,
                        // and reported as InvalidParameterValue.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setExpandEntityReferences(false);
                        Document output = factory.newDocumentBuilder().parse(resultFile);
                        return output;
                    } catch (Exception e) {
                        throw new FMEServerOGCException(
                                COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.InvalidParameterValue,
                                "Repository/workspace invalid combination");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search: files are checked in listing order, and each subdirectory is searched
     * completely as soon as it is met. The first file whose name ends with the extension wins, and
     * its absolute path is returned. For example, with a/x.txt and a/sub/y.xml, searching a for
     * ".xml" returns the path of y.xml. When nothing matches, the empty string is returned, never
     * null.
     */
    public static String getOutputFileByExtension(String outputFolder, String fileExtension) {
        String filePath = "";
        File resultFolder = new File(outputFolder);
        if (resultFolder.isDirectory()) {
            File[] resultFiles = resultFolder.listFiles();
            for (File resultFile : resultFiles) {
                if (resultFile.isFile()) {
                    if (resultFile.getName().endsWith(fileExtension)) {
                        filePath = resultFile.getAbsolutePath();
                        return filePath;
                    }
                } else {
                    filePath = getOutputFileByExtension(resultFile.getAbsolutePath(), fileExtension);
                    // An empty result from the subdirectory means no match there, so the loop
                    // moves on to the next entry.
                    if (!filePath.equals("")) {
                        return filePath;
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Synchronized, so concurrent first calls create only one pool. Later calls keep the existing
     * pool and ignore their own expiry and logger.
     */
    public static synchronized void initServerConnectionPool(long expiryInSeconds, MessageLogger msgLogger) {
        // if the server connection has not been initialized, create a FMEServerSessionConnectionPool object
        if (serverConnPool_ == null) {
            serverConnPool_ = new FMEServerSessionConnectionPool(expiryInSeconds, msgLogger);
        }
    }

    public static synchronized void releaseServerConnectionPool() {
        if (serverConnPool_ != null) {
            // The pool's cleanup thread is stopped before the reference is dropped. Clearing the
            // field lets a later initServerConnectionPool call create a new pool.
            serverConnPool_.stopCleanUpThread();
            serverConnPool_ = null;
        }
        return;
    }

    /**
     * Builds connection info and a directive map from sessionConfigs. Service-specific client ids
     * are mapped onto one CLIENT_ID key. Example: {WFS_CLIENT_ID=a, WMS_CLIENT_ID=b, X=1} with
     * serviceName "WMS" gives directives {CLIENT_ID=b, X=1}. Every other key is copied unchanged.
     */
    public static IFMEServerSession createFMEServerSession(String serverName, int serverPort, String userName,
            String password, Map<String, String> sessionConfigs, String serviceName) throws FMEServerOGCException {
        // Create session
        IFMEServerSession fmeServerSession = null;
        try {
            fmeServerSession = FMEServer.createServerSession();
            IFMEServerConnectionInfo connectionInfo = fmeServerSession.createServerConnectionInfo(serverName,
                    serverPort, userName, password);
            Map<String, String> directives = new HashMap<String, String>();
            for (String key : sessionConfigs.keySet()) {
                // client_id is session configuration for wms and wfs separately, and we can associate it to specific
                // service
                if (key.equals("WFS_CLIENT_ID")) {
                    if (serviceName.equals("WFS")) {
                        directives.put("CLIENT_ID", sessionConfigs.get(key));
                    }
                } else if (key.equals("WMS_CLIENT_ID")) {
                    if (serviceName.equals("WMS")) {
                        directives.put("CLIENT_ID", sessionConfigs.get(key));
                    }
                } else {
                    directives.put(key, sessionConfigs.get(key));
                }

            }

            // With a pool, the session created above serves only to build the connection info, and
            // the checked-out session is returned in its place. Without a pool, that same session
            // is initialised and returned.
            if (serverConnPool_ != null) {
                fmeServerSession = serverConnPool_.checkOut(connectionInfo, directives);
            } else {
                fmeServerSession.init(connectionInfo, directives);
            }
        } catch (FMEServerException e) {
            // Authentication and authorization failures keep their own error codes, so the service
            // can report them separately from other server errors.
            if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHENTICATION) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.AuthenticationFailure,
                        e.getLocalizedMessage());
            } else if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.AuthorizationFailure,
                        e.getLocalizedMessage());
            } else {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                        e.getLocalizedMessage());
            }
        }

        return fmeServerSession;
    }

    /**
     * Must be paired with createFMEServerSession under the same pool state: a pooled session is
     * checked back in, while an unpooled one is disconnected. Disconnect errors are swallowed, so
     * cleanup never throws.
     */
    public static void destroyFMEServerSession(IFMEServerSession fmeServerSession) {
        // if the server connection pool has been created, return the connection to the pool
        if (serverConnPool_ != null) {
            serverConnPool_.checkIn(fmeServerSession);
        } else {
            if (fmeServerSession != null) {
                try {
                    fmeServerSession.disconnect();
                    fmeServerSession = null;
                } catch (FMEServerException e) {
                    // Ignore any exception reported from disconnect as we clean up.
                }
            }
        }
    }

    /**
     * Returns a detached element carrying one attribute. The caller must append it to the
     * document.
     */
    public static Element createSingleAttrEmptyNode(String nodeName, String attrName, String attrValue, Document doc) {
        Element o = doc.createElement(nodeName);
        o.setAttribute(attrName, attrValue);
        return o;
    }

    /**
     * Returns a detached element holding a single text child. The caller must append it.
     */
    public static Element createTextElement(String name, String value, Document doc) {
        Element o = doc.createElement(name);
        o.appendChild(doc.createTextNode(value));
        return o;
    }

    /**
     * Scans every property category of every destination dataset. Each property list is flat, name
     * followed by value. The first MIME_TYPE name, matched case-insensitively, decides the result
     * through extractMime. A null workspace gives null, and no MIME_TYPE property gives
     * "application/octet-stream".
     */
    public static String getMimeType(IFMEWorkspace ws) {
        if (ws == null) {
            return null;
        }
        ArrayList<IFMEDataset> dest = ws.getDestinationDatasets();

        String MIMETYPE = "MIME_TYPE";
        for (int i = 0; i < dest.size(); i++) {
            IFMEPropertyAccessor propacc = dest.get(i).getPropertyAccessor();
            ArrayList<String> propcats = propacc.getAllPropertyCategories();
            for (int j = 0; j < propcats.size(); j++) {
                String propcat = propcats.get(j);
                ArrayList<String> props = propacc.getAllProperties(propcat);
                for (int k = 0; k < props.size(); k++) {
                    if (MIMETYPE.equalsIgnoreCase(props.get(k))) {

                        ArrayList<String> keywordSuffixPairs = getKeywordSuffix(ws);
                        // The value sits at k + 1, right after the property name. The workspace's
                        // keyword/suffix list lets extractMime pick among several suffix/type
                        // pairs.
                        return extractMime(props.get(k + 1), keywordSuffixPairs);

                    }
                }
            }
        }
        return "application/octet-stream";
    }

    /**
     * Concatenates the KEYWORD_SUFFIX properties of all destination datasets, in dataset order,
     * into one flat list. Callers read it as alternating writer keyword and suffix.
     */
    public static ArrayList<String> getKeywordSuffix(IFMEWorkspace ws) {
        ArrayList<String> output = new ArrayList<String>();
        ArrayList<IFMEDataset> fmeDestDatasets = ws.getDestinationDatasets();

        for (int i = 0; i < fmeDestDatasets.size(); i++) {
            IFMEDataset fmeDataset = fmeDestDatasets.get(i);
            IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();
            ArrayList<String> houtput = propAcc.getAllProperties("KEYWORD_SUFFIX");
            output.addAll(houtput);
        }
        return output;
    }

    /**
     * A single-token value is returned as is. A multi-token value is read as "suffix type" pairs
     * and matched against the file extensions found in keywordSuffixPairs. Example: input ".xml
     * text/xml .png image/png" with pairs [PNGRASTER, output.png]. "PNGRASTER" has no dot and is
     * skipped. "output.png" yields ".png", which matches the token at index 2, so "image/png" is
     * returned.
     */
    public static String extractMime(String input, ArrayList<String> keywordSuffixPairs) {

        if (input == null) {
            // If no value is specified in the mime type then use the unknown mime type
            return "application/octet-stream";
        }
        String ADD_DISPOSITION = "ADD_DISPOSITION";
        if (input.endsWith(ADD_DISPOSITION)) {
            // Cuts at the first occurrence of the flag and trims the remaining trailing space. For
            // example, "image/png ADD_DISPOSITION" becomes "image/png".
            input = input.substring(0, input.indexOf(ADD_DISPOSITION));
            input = input.trim();

        }

        String[] inputArray = input.split(" ");
        if (inputArray.length > 1) {
            // the value is a list of "suffix mimetype" pairs

            for (String suffix : keywordSuffixPairs) {
                if (suffix.contains(".")) {
                    // extract the file extension
                    suffix = suffix.substring(suffix.lastIndexOf('.'));

                    // The (i + 1) bound stops an odd trailing token from being read as a suffix
                    // without a type.
                    for (int i = 0; (i + 1) < inputArray.length; i += 2) {
                        if (inputArray[i].startsWith(suffix)) {
                            return inputArray[i + 1];
                        }
                    }
                }
            }

            // Multi-token values with no matching extension fall back to the generic binary type,
            // never to the raw string.
            return "application/octet-stream";

        }
        return input;
    }

    public static boolean setRequestWriterKeywordSuffix(IFMETransformationRequest request,
            ArrayList<String> keywordSuffixPairs) {
        if (keywordSuffixPairs == null || keywordSuffixPairs.size() == 0) {
            return false;
        }

        for (int index = 0; (index + 1) < keywordSuffixPairs.size(); index += 2) {

            String writerKeyword = keywordSuffixPairs.get(index);
            String suffix = keywordSuffixPairs.get(index + 1);
            String fileSeparator = System.getProperty("file.separator");
            String destDataset = "!FME_AUTO_DIR_NAME!" + fileSeparator + suffix;
            request.setFMEDirective(writerKeyword + "_DATASET", destDataset);
        }

        return true;
    }

    /**
     * Matches names by prefix, so parameters such as "DestDataset_GML" are also covered. Only
     * parameters with an empty default get the placeholder; those with a non-empty default are
     * left alone.
     */
    public static void fixDestDatasetParams(IFMETransformationRequest request, IFMEWorkspace ws) {
        ArrayList<IFMEParameter> publishedParams = ws.getParameters();

        final String destDataset = "DestDataset";
        for (int index = 0; index < publishedParams.size(); index++) {
            IFMEParameter param = publishedParams.get(index);
            String paramName = param.getName();
            if (paramName.startsWith(destDataset) && param.getDefaultValue().equals("")) {
                // if the default is empty set a placeholder value, so FME server will not try to auto fill in
                // the suffix
                request.setPublishedParameter(paramName, "dummy");
            }
        }
    }

    /**
     * Joins the result's prefix and root directory with no separator between them, then appends
     * "/" and the bare file name. For example, prefix "P", root "R" and file ".../a.xml" give
     * "PR/a.xml". The file's own directory path is dropped.
     */
    public static String getDownloadURL(IFMETransformationResult result, File currentFile) throws FMEServerOGCException {
        String resultPrefix = null;
        String resultRootDir = null;
        try {
            resultPrefix = result.getStringProperty("ResultPrefix");
            resultRootDir = result.getStringProperty("ResultRootDir");
        } catch (FMEServerException e) {
            throw new FMEServerOGCException(
                    COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                    "Error creating download url string");
        }

        String fileName = currentFile.getName(); 

        return resultPrefix + resultRootDir + "/" + fileName;
    }

    /**
     * Resolves the workspace in three steps: repository manager, repository, then workspace. A
     * missing repository or workspace becomes InvalidParameterValue naming the missing item.
     * Exceptions from the server library become NoApplicableCode.
     */
    public static IFMEWorkspace getIFMEWorkspaceFromRequest(IFMEServerSession _serverSession, IFMEServerOGCRequest request) throws FMEServerOGCException {
        String workspaceName = request.getWorkspace();
        String repoName = request.getRepository();

        try {
            IFMERepositoryManager repoMan = _serverSession.getRepositoryManager();

            if (repoMan == null) {
                throw new FMEServerOGCException("Failed to get FME Server repository manager.");
            }

            IFMERepository repo = repoMan.getRepository(repoName);

            if (repo == null) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        "Repository '" + repoName + "' does not exist.");
            }

            IFMEWorkspace ws = repo.getWorkspace(workspaceName);

            if (ws == null) {
                throw new FMEServerOGCException(
                        COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        "Workspace '" + workspaceName + "' does not exist.");
            }

            return ws;
        } catch (FMEServerException e) {
            throw new FMEServerOGCException(
                    COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException.ErrorCode.NoApplicableCode,
                    "FMEServer threw the following error: " + e.getMessage());
        }
    }

    /**
     * Uses the same scan as getMimeType, but it does not stop at the first MIME_TYPE. It returns
     * true if any MIME_TYPE value across all destination datasets ends with ADD_DISPOSITION.
     */
    public static boolean isDispositionNeeded(IFMEWorkspace ws) {
        String MIMETYPE = "MIME_TYPE";
        String ADD_DISPOSITION = "ADD_DISPOSITION";
        String output = null;
        ArrayList<IFMEDataset> dest = ws.getDestinationDatasets();

        for (int i = 0; i < dest.size(); i++) {
            IFMEPropertyAccessor propacc = dest.get(i).getPropertyAccessor();
            ArrayList<String> propcats = propacc.getAllPropertyCategories();
            for (int j = 0; j < propcats.size(); j++) {
                String propcat = propcats.get(j);
                ArrayList<String> props = propacc.getAllProperties(propcat);
                for (int k = 0; k < props.size(); k++) {
                    if (MIMETYPE.equalsIgnoreCase(props.get(k))) {
                        output = props.get(k + 1);

                        if (output.endsWith(ADD_DISPOSITION)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * @brief Returns a version supported by FMEServerOGC matching the version requested in the Web service request.
     *        Algorithm:
     *        1. Sort the supported versions in an order in which same minor numbers are sorted
     *        increasingly according to their patch numbers and the minor numbers are increasing from
     *        left to right.
     *        2. If the version is matching with any of the supported versions, return that version.
     *        3. Else, do a binary search and find out the position where this version fits in the
     *        supported versions.
     *        4. Return the version which is the next lowest to the current version number.
     * @param supportedVersions - the versions which are supported in WMS or WFS
     * @param requestVersion - the version which has been requested through WMS or WFS
     * @return version matching the version requested.
     **/

    public static String getMatchedOGCVersion(ArrayList<String> supportedVersions, String requestVersion) {
        // The exact-string check at the contains call runs before any numeric comparison. A
        // request that differs only in trailing zeros is therefore resolved later, by binary
        // search.
        String retVersion = "";
        int numSupportedVersions = supportedVersions.size();

        // Create FMEServerOGCVersion objects from obtained versions. This would automatically
        // ensure that consecutive versions would have greater values compared to previous
        // versions.
        FMEServerOGCVersion[] ogcVersions = new FMEServerOGCVersion[numSupportedVersions];
        for (int i = 0; i < numSupportedVersions; i++) {
            ogcVersions[i] = new FMEServerOGCVersion(supportedVersions.get(i));
        }

        // Sort the Version objects according to their values
        Arrays.sort(ogcVersions);

        // A missing or empty request version selects the highest supported version after sorting.
        if (requestVersion == null || requestVersion.equals("")) {
            // If no version is present, return the latest version.
            retVersion = ogcVersions[numSupportedVersions - 1].toString();
        } else {
            if (supportedVersions.contains(requestVersion)) {
                // If the requestVersion is present in the supported versions, return that version
                retVersion = requestVersion;
            } else {
                // Example: supported ["1.0.0", "1.1.1", "1.3.0"] and request "1.2". The request
                // lies between the lowest and highest versions, so binarySearch returns -3
                // (insertion point 2). retVerIndex is then 3 - 2 = 1, which gives "1.1.1". A
                // request of "1.3" compares equal to 1.3.0 and is found at index 2.
                FMEServerOGCVersion reqOGCVersion = new FMEServerOGCVersion(requestVersion);
                if (reqOGCVersion.compareTo(ogcVersions[0]) < 0) {
                    // If the requested version is less than the lowest version supported, return
                    // the lowest version supported
                    retVersion = ogcVersions[0].toString();
                } else if (reqOGCVersion.compareTo(ogcVersions[numSupportedVersions - 1]) > 0) {
                    // If the requested version is greater than the highest version
                    // supported, return the highest version supported
                    retVersion = ogcVersions[numSupportedVersions - 1].toString();
                } else {
                    // Find the position of the requested version in supported array
                    int insIndex = Arrays.binarySearch(ogcVersions, reqOGCVersion);
                    if (insIndex >= 0) {
                        // An equivalent version (e.g. 1.3 for 1.3.0) is supported
                        retVersion = ogcVersions[insIndex].toString();
                    } else {
                        // The return value of the above algo = -(InsertPos) -1
                        // ==> -(insertPos) = return value + 1
                        // ==> insertPos = -1 * (return value + 1)
                        // ==> insertPos = -1 * return value - 1
                        // Find next lowest version by decrementing insertPos by 1
                        int retVerIndex = (-1 * insIndex - 2); /*
                                                                * -1 * return value + 1 - 1 => -1 * return
                                                                * value -1 - 1 => -1 * return value - 2
                                                                */
                        retVersion = ogcVersions[retVerIndex].toString();
                    }
                }
            }
        }

        return retVersion;
    }

    /**
     * Turns '+' into a space and decodes %XX sequences as UTF-8. Every Java platform must support
     * UTF-8, so the catch is a formality.
     */
    public static String decodeURL(String inputURL) throws FMEServerOGCException {
        String decodedURL = null;
        try {
            decodedURL = java.net.URLDecoder.decode(inputURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new FMEServerOGCException(e.getMessage());
        }

        return decodedURL;
    }

    /**
     * Returns the single destination dataset whose format is CITYGML, KML, OGCKML, GENERIC or the
     * given GML keyword. Format names are compared case-sensitively. Returns null when none
     * matches and throws when two or more match.
     */
    public static IFMEDataset getDestinationDataset(IFMEWorkspace workspace, String gmlKeyword) throws FMEServerOGCException {
        ArrayList<IFMEDataset> destDatasets = workspace.getDestinationDatasets();
        IFMEDataset dataset = null;

        for (IFMEDataset destDataset : destDatasets)
        {
            String format = destDataset.getFormat();

            if (format.equals("CITYGML")
                    || format.equals(gmlKeyword)
                    || format.equals("OGCKML")
                    || format.equals("KML")
                    || format.equals("GENERIC"))
            {
                if (dataset == null)
                {
                    dataset = destDataset;
                }
                else {
                    throw new FMEServerOGCException("The workspace can contain only one of CITYGML, GML2/GML3, KML or GENERIC destination datasets.");
                }
            }
        }

        return dataset;
    }

    @SuppressWarnings({ "unused", "deprecation" })
    public static Map<String, String> getAllServiceProperties(IFMEWorkspace workspace, String newPropCategory, String oldPropCategory) throws FMEServerOGCException {
        HashMap<String, String> props = new HashMap<String, String>();

        IFMEPropertyAccessor propertyAccessor = workspace.getPropertyAccessor();
        ArrayList<String> propCategories = propertyAccessor.getAllPropertyCategories();
        // Fall back to the old property category if the new one is not present.
        String category = null;
        // If neither category exists, the old category is still queried.
        category = propCategories.contains(newPropCategory) ? newPropCategory : oldPropCategory;

        ArrayList<String> properties = propertyAccessor.getAllProperties(category);

        // The property list alternates name and value. A later duplicate name overwrites an
        // earlier one, and an unpaired last entry is ignored.
        for (int i = 0; (i + 1) < properties.size(); i += 2) {
            props.put(properties.get(i), properties.get(i + 1));
        }

        return props;
    }

    public static ArrayList<String> getSupportedVersions(String serviceName) {
        // Returns the stored list itself, not a copy, or null for a service whose versions were
        // never loaded.
        return ogcVersions_.get(serviceName);
    }

    /**
     * Downloads the named resource of a repository workspace into the JVM temp directory and
     * returns the path of the local copy. The file name is "<millis>_<respFileName>", so calls
     * made at different milliseconds get different files. Nothing here deletes the file.
     */
    public static String getResponseFilePath(IFMEServerSession serverSession, String repository, String workspace, String respFileName) throws FMEServerOGCException {
        try {
            IFMERepository repo = serverSession.getRepositoryManager().getRepository(repository);

            StringBuilder tmpRespFilePath = new StringBuilder();
            tmpRespFilePath.append(System.getProperty("java.io.tmpdir"));
            tmpRespFilePath.append(System.getProperty("file.separator"));
            tmpRespFilePath.append(System.currentTimeMillis());
            tmpRespFilePath.append("_");
            tmpRespFilePath.append(respFileName);

            repo.getResource(workspace, respFileName, tmpRespFilePath.toString());

            return tmpRespFilePath.toString();
        }
        catch (FMEServerException e) {
            throw new FMEServerOGCException(e);
        }
    }

    /**
     * Sorts the list in place by feature type name, using case-sensitive String.compareTo.
     * Collections.sort is stable, so types with equal names keep their relative order.
     */
    public static void sortFeatureTypes(ArrayList<IFMEFeatureType> featTypes)
    {
        // Compare the names of the feature types and return the comparison result
        class FeatTypeComparator implements Comparator<IFMEFeatureType> {
            public int compare(IFMEFeatureType ft1, IFMEFeatureType ft2) {
                String ftName1 = ft1.getName();
                String ftName2 = ft2.getName();
                return ftName1.compareTo(ftName2);
            }
        }

        // Sort the feature types by name
        Collections.sort(featTypes, new FeatTypeComparator());
    }
}
