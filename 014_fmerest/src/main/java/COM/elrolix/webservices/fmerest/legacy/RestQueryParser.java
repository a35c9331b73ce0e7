/*
 * Turns an incoming servlet request into the matching RestRequest subclass by walking the request
 * URI's path parts through a small state machine. parse trims a trailing slash and a trailing
 * .xml/.json/.html format extension, records the trimmed URI, URL-decodes it, and hands it to
 * createRequest. createRequest collects the query parameters, runs one pass over the tokenizer's
 * parts to settle on a final ParserMode, then resets the tokenizer and passes it to the
 * constructor chosen by that mode, which reads the parts again. Any failure along the way, or a
 * mode with no constructor, makes parse return null.
 */
package COM.elrolix.webservices.fmerest.legacy;

import COM.elrolix.webservices.fmerest.legacy.request.RestForwardRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestItemResourceRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestItemServiceRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestLogRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestNotifierConfigRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestNotifierNotificationRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestNotifierRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestNotifierSubscriberRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestNotifierTopicRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestRepositoryItemRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestRepositoryRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestRootRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestServiceRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestTMRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestWorkspaceActionRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestWorkspaceDatasetRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestWorkspaceParameterRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestWorkspacePropertyRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestWorkspaceScheduleRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.RestConfigurationRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationExportRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationFilterRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationImportRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationMigration2013Error;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationPropertiesRequest;
import COM.elrolix.webservices.fmerest.legacy.request.configuration.migration.RestMigrationRequest;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestQueryParser implements IFMEDownloadServiceConstants, IFMERestConstants {
    public static enum ItemType {

        WORKSPACE, CUSTOM_FORMAT, CUSTOM_TRANSFORMER, UNKNOWN
    }
    /**
     * States of the first pass in createRequest; only the state reached after the last part
     * matters, and INIT, UNKNOWN and any state without a case in the second switch produce a null
     * request.
     */
    private static enum ParserMode {

        INIT, ROOT, ALL_REPO, REPO, ALL_SERVICE, SERVICE, TM, ITEM, WS_DATASET, WS_PARAM, WS_PROPERTY, ITEM_RESOURCE, WS_ACTION, WS_SERVICE, WS_SCHEDULE, FORWARD,
        NOTIFIER, NOTIFIER_CONFIG, NOTIFIER_TOPIC, NOTIFIER_SUBSCRIBER, NOTIFIER_NOTIFICATION, LOG, UNKNOWN,
        CONFIGURATION, MIGRATION, MIGRATION_2013_ERROR, MIGRATION_EXPORT, MIGRATION_IMPORT, MIGRATION_PROPERTIES, MIGRATION_FILTER
    }
    /**
     * Holds the URI from the most recent parse call after trimming but before URL decoding, so it
     * is shared by every parse made through this instance and changes on each call.
     */
    private String requestURI_ = null;

    /**
     * Collects one value per parameter name; because getParameter returns only the first value of
     * a multi-valued parameter, repeated names like a=1&a=2 end up as a=1 in the map.
     */
    private Map<String, String> parseParameters(HttpServletRequest request) {
        Map<String, String> parameters = new HashMap<String, String>();
        Enumeration<?> name = request.getParameterNames();
        while (name.hasMoreElements()) {
            String param = (String) name.nextElement();
            String value = request.getParameter(param);
            parameters.put(param, value);
        }
        return parameters;
    }

    /**
     * Returns null until parse has run once on this instance.
     */
    public String getRequestURI() {
        return requestURI_;
    }

    public RestRequest parse(HttpServletRequest request) {
        RestRequest parsedRequest = null;
        String requestURI = request.getRequestURI();
        // Only one trailing slash is removed here, so a URI ending in two slashes still ends in
        // one afterwards.
        if (requestURI.endsWith("/")) {
            requestURI = requestURI.substring(0, requestURI.length() - 1);
        }

        // before attempting to parse, remove a trailing .xml/.json/.html if present
        // this extension specifies json, xml or html response format. It is not part of original resource being
        // requested
        boolean hasRespFormatExt = false;
        String suffix = "";
        // The suffix is everything from the last dot onward, even when it is not a format
        // extension; for "/x/austin.fmw" it is ".fmw", the URI is left unchanged and
        // hasRespFormatExt stays false, and that suffix is still passed to the tokenizer.
        if (requestURI.contains(".")) {
            suffix = requestURI.substring(requestURI.lastIndexOf("."));
            // The match ignores case, so "/a/items.JSON" becomes "/a/items" with suffix ".JSON";
            // the trailing slash was already removed above, so "/a/items.json/" is handled the
            // same way.
            if (suffix.equalsIgnoreCase(".xml") || suffix.equalsIgnoreCase(".json") || suffix.equalsIgnoreCase(".html")) {
                requestURI = requestURI.substring(0, requestURI.lastIndexOf("."));
                hasRespFormatExt = true;
                if (requestURI.endsWith("/")) {
                    // this case can happen if url looks like "/repositories/myrepofoo/items/.json"
                    // after extension removal it will look like "/repositories/myrepofoo/items/"
                    // we still have to remove trailing slash
                    requestURI = requestURI.substring(0, requestURI.length() - 1);
                }
            }
        }
        // Stored before decoding, so getRequestURI reports the percent-encoded form; the extension
        // check above also sees only raw characters, so an encoded dot is never taken as a format
        // extension.
        requestURI_ = requestURI;

        try {
            // Decoding happens after trimming, so slashes or dots that were percent-encoded in the
            // request reach the tokenizer as literal characters.
            requestURI = URLDecoder.decode(requestURI, "UTF-8");
            parsedRequest = createRequest(requestURI, suffix, hasRespFormatExt, request);
        }
        catch (UnsupportedEncodingException e) {
            // An unsupported encoding and a failure raised while building the request are both
            // reported to the caller only as a null result.
            parsedRequest = null;
        }
        catch (FMEWebServiceException e) {
            parsedRequest = null;
        }
        return parsedRequest;
    }

    /**
     * Mode only moves forward while parts remain; for parts such as "x", "repositories",
     * "Samples", "austin.fmw" the mode goes INIT, ROOT, ALL_REPO, REPO, ITEM, and the ITEM mode
     * picks RestRepositoryItemRequest.
     */
    private RestRequest createRequest(String requestURI, String suffix, boolean hasRespFormatExt, HttpServletRequest request)
            throws FMEWebServiceException {
        Map<String, String> params = parseParameters(request);
        RestURITokenizer uriTokenizer = new RestURITokenizer(requestURI, suffix, hasRespFormatExt);
        ParserMode mode = ParserMode.INIT;
        String part;

        // Modes with no case below fall to the default branch and keep their value, so once a
        // request reaches SERVICE, FORWARD, LOG, UNKNOWN, a WS_ or ITEM_RESOURCE mode, or a
        // NOTIFIER_ or MIGRATION_ leaf, any further parts are ignored here and left to that
        // request's constructor.
        while ((part = uriTokenizer.getNextPart()) != null) {
            switch (mode) {
                case INIT:
                    // The content of the first part is never checked; it only moves the parser
                    // from INIT to ROOT, so it is the second part that selects the resource area.
                    mode = ParserMode.ROOT;
                    break;
                case ROOT:
                    if (part.equals("repositories")) {
                        mode = ParserMode.ALL_REPO;
                    }
                    else if (part.equals("services")) {
                        mode = ParserMode.ALL_SERVICE;
                    }
                    else if (part.equals("jobs") || part.equals("engines")) {
                        mode = ParserMode.TM;
                    }
                    else if (part.equals("notifier")) {
                        mode = ParserMode.NOTIFIER;
                    }
                    else if (part.equals("logs")) {
                        mode = ParserMode.LOG;
                    }
                    else if (part.equals("configuration")) {
                        mode = ParserMode.CONFIGURATION;
                    }
                    else {
                        // Any second part not named above sends the whole request to
                        // RestForwardRequest, and the mode then stays FORWARD for the remaining
                        // parts.
                        mode = ParserMode.FORWARD;

                    }
                    break;
                case ALL_REPO:
                    // The part after "repositories" is taken as a repository name without checking
                    // it, and the one after that as an item name.
                    mode = ParserMode.REPO;
                    break;
                case ALL_SERVICE:
                    mode = ParserMode.SERVICE;
                    break;
                case REPO:
                    mode = ParserMode.ITEM;
                    break;
                case ITEM:
                    // The part after an item name picks the sub-resource; the checks run in this
                    // order and the first match wins, so a part that satisfies more than one check
                    // goes to the earliest one.
                    if (RestRepositoryItemRequest.isDataset(part)) {
                        mode = ParserMode.WS_DATASET;
                    }
                    else if (RestRepositoryItemRequest.isResource(part)) {
                        mode = ParserMode.ITEM_RESOURCE;
                    }
                    else if (RestRepositoryItemRequest.isAction(part)) {
                        mode = ParserMode.WS_ACTION;
                    }
                    else if (RestRepositoryItemRequest.isParameter(part)) {
                        mode = ParserMode.WS_PARAM;
                    }
                    else if (RestRepositoryItemRequest.isProperty(part)) {
                        mode = ParserMode.WS_PROPERTY;
                    }
                    else if (RestRepositoryItemRequest.isService(part)) {
                        mode = ParserMode.WS_SERVICE;
                    }
                    else if (RestRepositoryItemRequest.isSchedule(part)) {
                        mode = ParserMode.WS_SCHEDULE;
                    }
                    else {
                        mode = ParserMode.UNKNOWN;
                    }
                    break;
                case TM:
                    // Every part after "jobs" or "engines" leaves the mode at TM, so paths of any
                    // depth under them go to RestTMRequest.
                    break;
                case NOTIFIER:
                    if (part.equals("subscriptions")) {
                        mode = ParserMode.NOTIFIER_CONFIG;
                    }
                    else if (part.equals("topics")) {
                        mode = ParserMode.NOTIFIER_TOPIC;
                    }
                    else if (part.equals("subscribers")) {
                        mode = ParserMode.NOTIFIER_SUBSCRIBER;
                    }
                    else if (part.equals("notification")) {
                        mode = ParserMode.NOTIFIER_NOTIFICATION;
                    }
                    else {
                        mode = ParserMode.UNKNOWN;
                    }
                    break;
                case CONFIGURATION:
                    // Parts other than "migration" keep the mode at CONFIGURATION, so each later
                    // part is still tested for "migration" until one matches.
                    if (part.equals("migration")) {
                        mode = ParserMode.MIGRATION;
                    }
                    break;
                case MIGRATION:
                    // These three names all lead to RestMigrationMigration2013Error rather than to
                    // a normal migration request.
                    if (part.equals("capabilities") || part.equals("exportfile") || part.equals("importfile")) {
                        mode = ParserMode.MIGRATION_2013_ERROR;
                    }
                    else if (part.equals("import")) {
                        mode = ParserMode.MIGRATION_IMPORT;
                    }
                    else if (part.equals("export")) {
                        mode = ParserMode.MIGRATION_EXPORT;
                    }
                    else if (part.equals("properties")) {
                        mode = ParserMode.MIGRATION_PROPERTIES;
                    }
                    else if (part.equals("filter")) {
                        mode = ParserMode.MIGRATION_FILTER;
                    }
                    else {
                        mode = ParserMode.UNKNOWN;
                    }
                    break;
                default:
                    break;
            }
        }
        RestRequest restRequest = null;
        // reset the uriTokenizer to prepare for second parse
        uriTokenizer.reset();
        // Only the final mode is used; for example "repositories" alone ends in ALL_REPO and
        // "repositories" plus a name ends in REPO, and both build RestRepositoryRequest, just as
        // ALL_SERVICE and SERVICE both build RestServiceRequest.
        switch (mode) {
            case ROOT:
                // ROOT is the final mode when the URI has exactly one part, because that part only
                // moves INIT to ROOT.
                restRequest = new RestRootRequest(uriTokenizer, request, params);
                break;
            case ALL_REPO:
            case REPO:
                restRequest = new RestRepositoryRequest(uriTokenizer, request, params);
                break;
            case ALL_SERVICE:
            case SERVICE:
                restRequest = new RestServiceRequest(uriTokenizer, request, params);
                break;
            case ITEM:
                restRequest = new RestRepositoryItemRequest(uriTokenizer, request, params);
                break;
            case NOTIFIER:
                restRequest = new RestNotifierRequest(uriTokenizer, request, params);
                break;
            case CONFIGURATION:
                restRequest = new RestConfigurationRequest(uriTokenizer, request, params);
                break;
            case MIGRATION:
                restRequest = new RestMigrationRequest(uriTokenizer, request, params);
                break;
            case TM:
                restRequest = new RestTMRequest(uriTokenizer, request, params);
                break;
            case NOTIFIER_CONFIG:
                restRequest = new RestNotifierConfigRequest(uriTokenizer, request, params);
                break;
            case NOTIFIER_TOPIC:
                restRequest = new RestNotifierTopicRequest(uriTokenizer, request, params);
                break;
            case NOTIFIER_SUBSCRIBER:
                restRequest = new RestNotifierSubscriberRequest(uriTokenizer, request, params);
                break;
            case NOTIFIER_NOTIFICATION:
                restRequest = new RestNotifierNotificationRequest(uriTokenizer, request, params);
                break;
            case WS_DATASET:
                restRequest = new RestWorkspaceDatasetRequest(uriTokenizer, request, params);
                break;
            case WS_PARAM:
                restRequest = new RestWorkspaceParameterRequest(uriTokenizer, request, params);
                break;
            case WS_PROPERTY:
                restRequest = new RestWorkspacePropertyRequest(uriTokenizer, request, params);
                break;
            case ITEM_RESOURCE:
                restRequest = new RestItemResourceRequest(uriTokenizer, request, params);
                break;
            case WS_ACTION:
                restRequest = new RestWorkspaceActionRequest(uriTokenizer, request, params);
                break;
            case WS_SERVICE:
                restRequest = new RestItemServiceRequest(uriTokenizer, request, params);
                break;
            case WS_SCHEDULE:
                restRequest = new RestWorkspaceScheduleRequest(uriTokenizer, request, params);
                break;
            case LOG:
                restRequest = new RestLogRequest(uriTokenizer, request, params);
                break;
            case MIGRATION_2013_ERROR:
                restRequest = new RestMigrationMigration2013Error(uriTokenizer, request, params);
                break;
            case MIGRATION_IMPORT:
                restRequest = new RestMigrationImportRequest(uriTokenizer, request, params);
                break;
            case MIGRATION_EXPORT:
                restRequest = new RestMigrationExportRequest(uriTokenizer, request, params);
                break;
            case MIGRATION_PROPERTIES:
                restRequest = new RestMigrationPropertiesRequest(uriTokenizer, request, params);
                break;
            case MIGRATION_FILTER:
                restRequest = new RestMigrationFilterRequest(uriTokenizer, request, params);
                break;
            case FORWARD:
                // RestForwardRequest receives the same reset tokenizer, so it sees the whole path
                // from its first part.
                restRequest = new RestForwardRequest(uriTokenizer, request, params);
                break;
            default:
                // INIT, which is left when the tokenizer yields no parts at all, and UNKNOWN both
                // reach here and leave restRequest null.
                break;
        }
        return restRequest;
    }
}
