/*
 * Declares, through JAX-WS annotations, the SOAP contract of a web service whose operations manage
 * services, repositories and their items, workspaces, custom formats and transformers, templates,
 * resources, jobs, log files, sessions and user tokens. A SOAP runtime publishes an implementing
 * class under this interface, matches each incoming request to a method by its operationName, and
 * binds the request's child elements to parameters by their @WebParam names. Almost every value
 * crosses the wire as a String, flags and timeouts included. The only binary data travels as
 * DataHandler attachments, for items, resources and log files. Every method declares Exception,
 * and a thrown exception reaches the caller as a SOAP fault.
 */
package COM.elrolix.webservices.soap.servlet;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The name attribute sets the port type name clients see in the generated WSDL, and
 * targetNamespace qualifies it. Changing either breaks existing clients even when the Java
 * interface name stays the same.
 */
@WebService(name = "FMESoapService", targetNamespace = "http://www.safe.com/soap")
public interface IFMEServerSoapService {

    @WebMethod(operationName = "removeService")
    @WebResult(targetNamespace = "http://www.safe.com/soap")
    public String removeService(@WebParam(name = "serviceName") String serviceName) throws Exception;

    /**
     * The answer comes back as a String, not a boolean, so the client must parse the text the
     * implementation returns. The same holds for every other exists-style operation in this
     * contract.
     */
    @WebMethod(operationName = "serviceExists")
    @WebResult(targetNamespace = "http://www.safe.com/soap")
    public String serviceExists(@WebParam(name = "serviceName") String serviceName) throws Exception;

    /**
     * directives is an opaque String handed to the implementation; this contract puts no format on
     * it. The same parameter name recurs in the other list operations, such as getRepositories,
     * getWorkspaces and getTemplates.
     */
    @WebMethod(operationName = "getServices")
    @WebResult(name = "services", targetNamespace = "http://www.safe.com/soap")
    public String getServices(@WebParam(name = "directives") String directives) throws Exception;

    @WebMethod(operationName = "getService")
    @WebResult(name = "service", targetNamespace = "http://www.safe.com/soap")
    public String getService(@WebParam(name = "serviceName") String serviceName) throws Exception;

    /**
     * Takes nine String parameters, and their declared order fixes the sequence of child elements
     * in the request wrapper and the argument order of generated client stubs. isEnabled and the
     * four allow flags arrive as text, so the implementation decides how a value that is not a
     * recognisable flag is handled.
     */
    @WebMethod(operationName = "addService")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String addService(@WebParam(name = "name") String name, @WebParam(name = "displayName") String displayName, @WebParam(name = "description") String description, @WebParam(name = "urlPattern") String urlPattern, @WebParam(name = "isEnabled") String isEnabled, @WebParam(name = "allowWorkspaceRegistration") String allowWorkspaceRegistration, @WebParam(name = "allowCustomFormatRegistration") String allowCustomFormatRegistration, @WebParam(name = "allowCustomTransformerRegistration") String allowCustomTransformerRegistration, @WebParam(name = "allowTemplateRegistration") String allowTemplateRegistration) throws Exception;

    /**
     * Mirrors addService parameter for parameter. A change to one signature usually has to be
     * repeated in the other to keep both request shapes alike.
     */
    @WebMethod(operationName = "updateService")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String updateService(@WebParam(name = "name") String name, @WebParam(name = "displayName") String displayName, @WebParam(name = "description") String description, @WebParam(name = "urlPattern") String urlPattern, @WebParam(name = "isEnabled") String isEnabled, @WebParam(name = "allowWorkspaceRegistration") String allowWorkspaceRegistration, @WebParam(name = "allowCustomFormatRegistration") String allowCustomFormatRegistration, @WebParam(name = "allowCustomTransformerRegistration") String allowCustomTransformerRegistration, @WebParam(name = "allowTemplateRegistration") String allowTemplateRegistration) throws Exception;

    /**
     * The result element shares the name status with addService and updateService, and clients
     * read it by that name. The accepted values of itemType are left to the implementation.
     */
    @WebMethod(operationName = "getRegisteredItems")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String getRegisteredItems(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "itemType") String itemType) throws Exception;

    /**
     * Repositories are keyed by repositoryName alone, the same parameter name used by
     * getRepository, addRepository and removeRepository.
     */
    @WebMethod(operationName = "repositoryExists")
    @WebResult(name = "exists", targetNamespace = "http://www.safe.com/soap")
    public String repositoryExists(@WebParam(name = "repositoryName") String repositoryName) throws Exception;

    @WebMethod(operationName = "getRepositories")
    @WebResult(name = "repositories", targetNamespace = "http://www.safe.com/soap")
    public String getRepositories(@WebParam(name = "directives") String directives) throws Exception;

    /**
     * This is the only operation whose result element name, getRepositoryResult, follows the
     * method name rather than a short noun, so client code for it cannot reuse a repository
     * element name.
     */
    @WebMethod(operationName = "getRepository")
    @WebResult(name = "getRepositoryResult", targetNamespace = "http://www.safe.com/soap")
    public String getRepository(@WebParam(name = "repositoryName") String repositoryName) throws Exception;

    /**
     * description is the only attribute besides the name that is supplied when a repository is
     * created.
     */
    @WebMethod(operationName = "addRepository")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String addRepository(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "description") String description) throws Exception;

    @WebMethod(operationName = "removeRepository")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String removeRepository(@WebParam(name = "repositoryName") String repositoryName) throws Exception;

    /**
     * Items are addressed by the pair repositoryName and itemName. The same key is shared by
     * removeItem, getItem, addItem, updateItem and the resource operations.
     */
    @WebMethod(operationName = "itemExists")
    @WebResult(name = "exists", targetNamespace = "http://www.safe.com/soap")
    public String itemExists(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName) throws Exception;

    /**
     * Uses the same two-part key as itemExists, and its result element is also named exists, so
     * clients reading either response look for the same element.
     */
    @WebMethod(operationName = "removeItem")
    @WebResult(name = "exists", targetNamespace = "http://www.safe.com/soap")
    public String removeItem(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName) throws Exception;

    /**
     * Returns the file content as a DataHandler, which lets the SOAP runtime carry it as a binary
     * attachment instead of inline text. itemFileCRCCheckingEnabled is a String flag interpreted
     * by the implementation.
     */
    @WebMethod(operationName = "getItem")
    @WebResult(name = "item", targetNamespace = "http://www.safe.com/soap")
    public DataHandler getItem(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "itemFileCRCCheckingEnabled") String itemFileCRCCheckingEnabled) throws Exception;

    /**
     * The file arrives as the fileAttachment DataHandler after the three String parameters;
     * reading its content is left to the implementation.
     */
    @WebMethod(operationName = "addItem")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String addItem(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "itemFileCRCCheckingEnabled") String itemFileCRCCheckingEnabled, @WebParam(name = "fileAttachment") DataHandler fileAttachment) throws Exception;

    /**
     * Has exactly the same request shape as addItem, so a client can switch between them by
     * operation name alone.
     */
    @WebMethod(operationName = "updateItem")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String updateItem(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "itemFileCRCCheckingEnabled") String itemFileCRCCheckingEnabled, @WebParam(name = "fileAttachment") DataHandler fileAttachment) throws Exception;

    /**
     * Summaries and full workspace lists are separate operations with the same two inputs. They
     * differ only in their result element names, summaries and workspaces.
     */
    @WebMethod(operationName = "getWorkspaceSummaries")
    @WebResult(name = "summaries", targetNamespace = "http://www.safe.com/soap")
    public String getWorkspaceSummaries(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    @WebMethod(operationName = "getWorkspaces")
    @WebResult(name = "workspaces", targetNamespace = "http://www.safe.com/soap")
    public String getWorkspaces(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    /**
     * A single workspace is looked up by repositoryName and workspaceName rather than by a
     * combined path.
     */
    @WebMethod(operationName = "getWorkspace")
    @WebResult(name = "workspace", targetNamespace = "http://www.safe.com/soap")
    public String getWorkspace(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "workspaceName") String workspaceName) throws Exception;

    /**
     * The wire name comes from operationName, so clients call workspaceServiceExists whatever the
     * Java method is named. A workspace-to-service link is keyed by repository, workspace and
     * service.
     */
    @WebMethod(operationName = "workspaceServiceExists")
    @WebResult(name = "exists", targetNamespace = "http://www.safe.com/soap")
    public String workspaceServceExists(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "workspaceName") String workspaceName, @WebParam(name = "serviceName") String serviceName) throws Exception;

    /**
     * Takes a repository and directives but no workspace name, so any narrowing to one workspace
     * has to be expressed through directives, if the implementation supports it.
     */
    @WebMethod(operationName = "getWorkspaceServices")
    @WebResult(name = "workspaceService", targetNamespace = "http://www.safe.com/soap")
    public String getWorkspaceServices(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    /**
     * Uses the same three-part key, in the same parameter order, as deregisterWorkspaceService and
     * workspaceServiceExists, so all three can be called with identical arguments.
     */
    @WebMethod(operationName = "registerWorkspaceService")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String registerWorkspaceService(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "workspaceName") String workspaceName, @WebParam(name = "serviceName") String serviceName) throws Exception;

    @WebMethod(operationName = "deregisterWorkspaceService")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String deregisterWorkspaceService(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "workspaceName") String workspaceName, @WebParam(name = "serviceName") String serviceName) throws Exception;

    /**
     * Custom formats, like custom transformers and templates, follow a list-by-directives and
     * get-by-name pair keyed under a repository.
     */
    @WebMethod(operationName = "getCustomFormats")
    @WebResult(name = "customFormats", targetNamespace = "http://www.safe.com/soap")
    public String getCustomFormats(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    @WebMethod(operationName = "getCustomFormat")
    @WebResult(name = "customFormat", targetNamespace = "http://www.safe.com/soap")
    public String getCustomFormat(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "formatName") String formatName) throws Exception;

    /**
     * Same shape as getCustomFormats, with its own result element name, customTransformers.
     */
    @WebMethod(operationName = "getCustomTransformers")
    @WebResult(name = "customTransformers", targetNamespace = "http://www.safe.com/soap")
    public String getCustomTransformers(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    @WebMethod(operationName = "getCustomTransformer")
    @WebResult(name = "customTransformer", targetNamespace = "http://www.safe.com/soap")
    public String getCustomTransformer(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "transformerName") String transformerName) throws Exception;

    /**
     * Returns its outcome in a translationResult element, the same element name getJobResult uses.
     * submitJob takes the same five inputs but returns a jobID instead.
     */
    @WebMethod(operationName = "transactJob")
    @WebResult(name = "translationResult", targetNamespace = "http://www.safe.com/soap")
    public String transactJob(@WebParam(name = "subsection") String subsection, @WebParam(name = "workspacePath") String workspacePath, @WebParam(name = "publishedParameters") String publishedParameters, @WebParam(name = "fmeEngineDirectives") String fmeEngineDirectives, @WebParam(name = "transformationManagerDirectives") String transformationManagerDirectives) throws Exception;

    /**
     * Matches transactJob with one extra trailing notificationManagerDirectives parameter. Because
     * it is a separate operation, transactJob's request shape stays unchanged.
     */
    @WebMethod(operationName = "transactJob2")
    @WebResult(name = "translationResult", targetNamespace = "http://www.safe.com/soap")
    public String transactJob2(@WebParam(name = "subsection") String subsection, @WebParam(name = "workspacePath") String workspacePath, @WebParam(name = "publishedParameters") String publishedParameters, @WebParam(name = "fmeEngineDirectives") String fmeEngineDirectives, @WebParam(name = "transformationManagerDirectives") String transformationManagerDirectives, @WebParam(name = "notificationManagerDirectives") String notificationManagerDirectives) throws Exception;

    /**
     * The jobID element it returns has the same name as the parameter taken by getJobResult,
     * abortJob, logFileExists and getLogFile.
     */
    @WebMethod(operationName = "submitJob")
    @WebResult(name = "jobID", targetNamespace = "http://www.safe.com/soap")
    public String submitJob(@WebParam(name = "subsection") String subsection, @WebParam(name = "workspacePath") String workspacePath, @WebParam(name = "publishedParameters") String publishedParameters, @WebParam(name = "fmeEngineDirectives") String fmeEngineDirectives, @WebParam(name = "transformationManagerDirectives") String transformationManagerDirectives) throws Exception;

    /**
     * Relates to submitJob as transactJob2 relates to transactJob: the same inputs plus
     * notificationManagerDirectives.
     */
    @WebMethod(operationName = "submitJob2")
    @WebResult(name = "jobID", targetNamespace = "http://www.safe.com/soap")
    public String submitJob2(@WebParam(name = "subsection") String subsection, @WebParam(name = "workspacePath") String workspacePath, @WebParam(name = "publishedParameters") String publishedParameters, @WebParam(name = "fmeEngineDirectives") String fmeEngineDirectives, @WebParam(name = "transformationManagerDirectives") String transformationManagerDirectives, @WebParam(name = "notificationManagerDirectives") String notificationManagerDirectives) throws Exception;

    /**
     * Its result element is named translationResult, like the transactJob operations, so one
     * client parser can serve both the synchronous and the jobID-based paths.
     */
    @WebMethod(operationName = "getJobResult")
    @WebResult(name = "translationResult", targetNamespace = "http://www.safe.com/soap")
    public String getJobResult(@WebParam(name = "jobID") String jobID) throws Exception;

    @WebMethod(operationName = "abortJob")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String abortJob(@WebParam(name = "jobID") String jobID) throws Exception;

    /**
     * Resources sit one level below items and are addressed by repositoryName, itemName and
     * resourceName; the content travels as fileAttachment. The CRC flag here is named
     * resourceFileCRCCheckingEnabled, not the item variant.
     */
    @WebMethod(operationName = "addResource")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String addResource(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName, @WebParam(name = "resourceFileCRCCheckingEnabled") String resourceFileCRCCheckingEnabled, @WebParam(name = "fileAttachment") DataHandler fileAttachment) throws Exception;

    /**
     * The view operations return String descriptions rather than a DataHandler; only getResource
     * returns the content itself.
     */
    @WebMethod(operationName = "getResourceView")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String getResourceView(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName) throws Exception;

    /**
     * Lists the resources under one item, narrowed by directives, and returns the listing as a
     * String.
     */
    @WebMethod(operationName = "getResourcesView")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String getResourcesView(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "directives") String directives) throws Exception;

    /**
     * Takes the same five parameters in the same order as addResource.
     */
    @WebMethod(operationName = "updateResource")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String updateResource(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName, @WebParam(name = "resourceFileCRCCheckingEnabled") String resourceFileCRCCheckingEnabled, @WebParam(name = "fileAttachment") DataHandler fileAttachment) throws Exception;

    /**
     * Unlike getItem, this takes the CRC flag under the resource-specific name, and the result
     * element is named response rather than item.
     */
    @WebMethod(operationName = "getResource")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public DataHandler getResource(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName, @WebParam(name = "resourceFileCRCCheckingEnabled") String resourceFileCRCCheckingEnabled) throws Exception;

    @WebMethod(operationName = "removeResource")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String removeResource(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName) throws Exception;

    @WebMethod(operationName = "resourceExists")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String resourceExists(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName, @WebParam(name = "resourceName") String resourceName) throws Exception;

    /**
     * enableFilter is a String flag, and it is the only input; the operation is not scoped to any
     * repository.
     */
    @WebMethod(operationName = "getGlobalAllItems")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String getGlobalAllItems(@WebParam(name = "enableFilter") String enableFilter) throws Exception;

    /**
     * connectionInfo and credentialType are both passed as opaque Strings, and the response comes
     * back as a String under the generic element name response.
     */
    @WebMethod(operationName = "sessionInit")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String sessionInit(@WebParam(name = "connectionInfo") String connectionInfo, @WebParam(name = "credentialType") String credentialType) throws Exception;

    @WebMethod(operationName = "logFileExists")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String logFileExists(@WebParam(name = "jobID") String jobID) throws Exception;

    /**
     * Takes the jobID together with an explicit logFilePath and returns the log content as a
     * DataHandler attachment, as getItem and getResource do for files.
     */
    @WebMethod(operationName = "getLogFile")
    @WebResult(name = "log", targetNamespace = "http://www.safe.com/soap")
    public DataHandler getLogFile(@WebParam(name = "jobID") String jobID, @WebParam(name = "logFilePath") String logFilePath) throws Exception;

    /**
     * A property is read by propName alone. No setter operation is declared in this contract.
     */
    @WebMethod(operationName = "sessionGetProperty")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String sessionGetProperty(@WebParam(name = "propName") String propName) throws Exception;

    /**
     * Puts serviceName first, unlike the workspace-service operations, which end with it.
     * Generated stubs follow the declared order, so callers must match it.
     */
    @WebMethod(operationName = "registerItem")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String registerItem(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName) throws Exception;

    @WebMethod(operationName = "deregisterItem")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String deregisterItem(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName) throws Exception;

    /**
     * Takes the same three-part key as registerItem and deregisterItem, and its result element is
     * also named status.
     */
    @WebMethod(operationName = "isItemRegistered")
    @WebResult(name = "status", targetNamespace = "http://www.safe.com/soap")
    public String isItemRegistered(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "itemName") String itemName) throws Exception;

    /**
     * Templates follow the same list and get pattern as custom formats, with result elements
     * templates and template.
     */
    @WebMethod(operationName = "getTemplates")
    @WebResult(name = "templates", targetNamespace = "http://www.safe.com/soap")
    public String getTemplates(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "directives") String directives) throws Exception;

    @WebMethod(operationName = "getTemplate")
    @WebResult(name = "template", targetNamespace = "http://www.safe.com/soap")
    public String getTemplate(@WebParam(name = "repositoryName") String repositoryName, @WebParam(name = "templateName") String templateName) throws Exception;

    @WebMethod(operationName = "userTokenExists")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String userTokenExists(@WebParam(name = "userName") String userName) throws Exception;

    /**
     * Returns the token as plain String text in the userToken element, keyed only by userName.
     */
    @WebMethod(operationName = "getUserToken")
    @WebResult(name = "userToken", targetNamespace = "http://www.safe.com/soap")
    public String getUserToken(@WebParam(name = "userName") String userName) throws Exception;

    /**
     * expirationTimeout arrives as a String, so its unit and parsing are set by the
     * implementation, as is how clientAddress is used.
     */
    @WebMethod(operationName = "addUserToken")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String addUserToken(@WebParam(name = "userName") String userName, @WebParam(name = "token") String token, @WebParam(name = "clientAddress") String clientAddress, @WebParam(name = "expirationTimeout") String expirationTimeout) throws Exception;

    /**
     * Takes the same four inputs as addUserToken, in the same order.
     */
    @WebMethod(operationName = "updateUserToken")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String updateUserToken(@WebParam(name = "userName") String userName, @WebParam(name = "token") String token, @WebParam(name = "clientAddress") String clientAddress, @WebParam(name = "expirationTimeout") String expirationTimeout) throws Exception;

    @WebMethod(operationName = "removeUserToken")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String removeUserToken(@WebParam(name = "userName") String userName) throws Exception;

    /**
     * Like the other user-token checks, it is keyed only by userName and answers with a String
     * that the client must interpret.
     */
    @WebMethod(operationName = "hasUserTokenExpired")
    @WebResult(name = "response", targetNamespace = "http://www.safe.com/soap")
    public String hasUserTokenExpired(@WebParam(name = "userName") String userName) throws Exception;

}
