package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEJobRouterManager;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.fmeserver.api.IFMELogFileInfo;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEVersionControl;
import COM.elrolix.fmeserver.api.IFMEVersionControlManager;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseServerRequestStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicensingManager;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectManager;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatus;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectCleanupTaskItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectRepositoryItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectResourcePathItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectScheduleItem;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * Connection that forwards each call to one of the session's managers: repository, security,
 * transformation, licensing, project, version control or job router. Most methods are single
 * delegations with no checks of their own. Arguments and results pass through unchanged, and
 * FMEServerException from a manager propagates to the caller. Extra logic exists only in project
 * building, the public address lookup and the HTTP client it uses.
 */
public class CoreConnection extends AbstractConnection
{                    
    /**
     * All manager references are final and set once in the constructor, so every call on this
     * connection goes to the managers that existed when the session was wrapped.
     */
    private final IFMERepositoryManager        repository_;
    private final IFMESecurityManager          security_;
    private final IFMETransformationManager    transformation_;
    private final IFMELicensingManager         licensing_;
    private final IFMEProjectManager           projects_;
    private final IFMEVersionControlManager    versionControl_;
    private final IFMEJobRouterManager        jobRouter_;

    @Override
    public long getNumRunningJobs(Map<String, String> directives) throws FMEServerException {        
        return transformation_.getNumRunningJobs(directives);
    }

    @Override
    public ArrayList<IFMEJob> getQueuedJobs(Map<String,String> directives) throws FMEServerException {        
        return transformation_.getQueuedJobs(directives);
    }

    @Override
    public IFMELogFileInfo getLogFileInfo(long jobID) throws FMEServerException {
        return transformation_.getLogFileInfo(jobID);
    }

    @Override
    public long getNumFMEEngines(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumFMEEngines(directives);
    }

    @Override
    public IFMEJob getJob(long jobID) throws FMEServerException {
        return transformation_.getJob(jobID);
    }

    @Override
    public long submitJob(Request request) throws FMEServerException {
        // The bean's wrapped request in original_ is what the manager receives, not the bean
        // itself. The returned value is whatever id the manager assigns.
        return transformation_.submitJob(request.original_);
    }

    @Override
    public void abortJob(long jobID) throws FMEServerException {
        transformation_.abortJob(jobID);
    }
    
    @Override
    public boolean getJobResult(long jobID, IFMETransformationResult transformationResult) throws FMEServerException {
        return transformation_.getJobResult(jobID, transformationResult);
    }

    @Override
    public boolean getLogFile(long jobID, String logFilePath) throws FMEServerException {        
        return transformation_.getLogFile(jobID, logFilePath);
    }
    
    @Override
    public long getNumQueuedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumQueuedJobs(directives);
    }

    @Override
    public ArrayList<IFMEEngine> getFMEEngines(Map<String, String> directives) throws FMEServerException {
         return transformation_.getFMEEngines(directives);
    }            

    @Override
    public boolean logFileExists(long jobID) throws FMEServerException {
        return transformation_.logFileExists(jobID);
    }

    @Override
    public void deleteCompletedJobs(Map<String, String> directives) throws FMEServerException {
        transformation_.deleteCompletedJobs(directives);
    }

    @Override
    public ArrayList<IFMEJob> getCompletedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getCompletedJobs(directives);
    }

    @Override
    public long getNumCompletedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumCompletedJobs(directives);
    }

    @Override
    public ArrayList<IFMEJob> getRunningJobs(Map<String, String> directives) throws FMEServerException {    
        return transformation_.getRunningJobs(directives);
    }

    /**
     * The per-user methods call the same manager methods as the unscoped ones, using the overloads
     * that take the user name first.
     */
    @Override
    public ArrayList<IFMEJob> getRunningJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getRunningJobs(user, directives);
    }


    @Override
    public long getNumRunningJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumRunningJobs(user, directives);
    }        

    @Override
    public ArrayList<IFMEJob> getQueuedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getQueuedJobs(user, directives);
    }

    @Override
    public long getNumQueuedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumQueuedJobs(user, directives);
    }

    @Override
    public ArrayList<IFMEJob> getCompletedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getCompletedJobs(user, directives);
    }

    @Override
    public long getNumCompletedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumCompletedJobs(user, directives);
    }

    @Override
    public void abortJobs(Map<String, String> directives) throws FMEServerException {        
        transformation_.abortJobs(directives);
    }

    @Override
    public Result transactJob(Request request) throws FMEServerException {
        // Only this single-request call wraps the manager's result in a Result bean. transactJobs
        // and submitJobs return the manager's lists as they come.
        return Result.create(transformation_.transactJob(request.original_));                
    }
    
    @Override
    public List<Object> transactJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
        return transformation_.transactJobs(requests);
    }

    @Override
    public List<Object> submitJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
        return transformation_.submitJobs(requests);
    }            
    
    /**
     * Each manager is fetched from the session once and kept for the life of this connection. The
     * session itself is still reached through getSession() for the factory methods createService
     * and createTransformationRequest.
     */
    public CoreConnection(IFMEServerSession session) {
        super(session);
        
        repository_         = session.getRepositoryManager();
        security_           = session.getSecurityManager();
        transformation_     = session.getTransformationManager();
        licensing_          = session.getLicensingManager();
        projects_           = session.getProjectManager();
        versionControl_     = session.getVersionControlManager();
        jobRouter_          = session.getJobRouterManager();
    }        
    
    @Override
    public IFMEUserAccount createUserAccount(String userName, String userPassword) {
        return security_.createUserAccount(userName, userPassword);
    }  
    
    @Override
    public void updateUserRole(IFMEUserRole role) throws FMEServerException {
        security_.updateUserRole(role);
    } 
    
    @Override
    public boolean removeUserAccount(String userName, String newOwner) throws FMEServerException {
        return security_.removeUserAccount(userName, newOwner);
    }  
    
    @Override
    public IFMEUserToken getUserToken(String userName) throws FMEServerException {
        return security_.getUserToken(userName);
    }
    
    @Override
    public IFMEUserRole createUserRole(String name) {
        return security_.createUserRole(name);
    }
    
    @Override
    public void updateUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        security_.updateUserAccount(userAccount);
    }
    
    @Override
    public long getNumUserAccounts(Map<String, String> directives) throws FMEServerException {
        return security_.getNumUserAccounts(directives);
    }
    
    @Override
    public IFMEApplicationResource getApplicationResource(String category, String name) throws FMEServerException {
        return security_.getApplicationResource(category, name);
    }
    
    @Override
    public boolean hasUserTokenExpired(String userName) throws FMEServerException {
        return security_.hasUserTokenExpired(userName);
    }
    
    @Override
    public void updateCategory(IFMECategory category) throws FMEServerException {
        security_.updateCategory(category);
    }
    
    @Override
    public boolean userRoleExists(String name) throws FMEServerException {
        return security_.userRoleExists(name);
    }
    
    @Override
    public long getNumApplicationResources(Map<String, String> directives) throws FMEServerException {
        return security_.getNumApplicationResources(directives);
    }
    
    @Override
    public List<IFMEUserRole> getUserRoles(Map<String, String> directives) throws FMEServerException {
        return security_.getUserRoles(directives);
    }
    
    @Override
    public List<IFMEUserRole> getUserRoleSummaries(Map<String, String> directives) throws FMEServerException {
        return security_.getUserRoleSummaries(directives);
    }
    
    @Override
    public boolean isPermitted(String permissionName, Map<String, String> directives) throws FMEServerException {
        return security_.isPermitted(permissionName, directives);
    }
    
    @Override
    public void addUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        security_.addUserAccount(userAccount);
    }
    
    @Override
    public void updateApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
        security_.updateApplicationResource(resource);
    }

    @Override
    public boolean removeCategory(String name) throws FMEServerException {
        return security_.removeCategory(name);
    }
    
    @Override
    public void addUserRole(IFMEUserRole role, boolean grantAllCatPerms) throws FMEServerException {
        // The flag is passed through untouched; this class does not itself grant any category
        // permissions.
        security_.addUserRole(role, grantAllCatPerms);
    }
    
    @Override
    public long getNumUserRoles(Map<String, String> directives) throws FMEServerException {
        return security_.getNumUserRoles(directives);
    }
    
    @Override
    public void addCategory(IFMECategory category) throws FMEServerException {
        security_.addCategory(category);
    }
    
    @Override
    public long getNumCategories(Map<String, String> directives) throws FMEServerException {
        return security_.getNumCategories(directives);
    }
    
    @Override
    public boolean removeUserToken(String userName) throws FMEServerException {
        return security_.removeUserToken(userName);
    }
    
    @Override
    public IFMEUserRole getUserRole(String name) throws FMEServerException {
        return security_.getUserRole(name);
    }
    
    @Override
    public boolean removeUserRole(String name) throws FMEServerException {
        return security_.removeUserRole(name);
    }
    
    @Override
    public boolean applicationResourceExists(String category, String name) throws FMEServerException {
        return security_.applicationResourceExists(category, name);
    }
    
    @Override
    public boolean categoryExists(String name) throws FMEServerException {
        return security_.categoryExists(name);
    }
    
    @Override
    public boolean userTokenExists(String userName) throws FMEServerException {
        return security_.userTokenExists(userName);
    }
    
    @Override
    public void updateUserToken(String userName, IFMEUserToken userToken) throws FMEServerException {
        security_.updateUserToken(userName, userToken);
    }
    
    @Override
    public void addUserToken(String userName, IFMEUserToken userToken) throws FMEServerException {
        security_.addUserToken(userName, userToken);
    }
    
    @Override
    public boolean userAccountExists(String name) throws FMEServerException {
        return security_.userAccountExists(name);
    }
    
    @Override
    public boolean removeApplicationResource(String category, String name) throws FMEServerException {
        return security_.removeApplicationResource(category, name);
    }
    
    @Override
    public IFMECategory getCategory(String name) throws FMEServerException {
        return security_.getCategory(name);
    }
    
    @Override
    public List<IFMEPermission> getPermissions(Map<String, String> directives) throws FMEServerException {
        return security_.getPermissions(directives);
    }
    
    @Override
    public void addApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
        security_.addApplicationResource(resource);
    }
        
    @Override
    public IFMEUserToken createUserToken(String token, String clientAddress, long expirationTimeout) {
        return security_.createUserToken(token, clientAddress, expirationTimeout);
    }
    
    @Override
    public IFMEApplicationResource createApplicationResource(String name, String displayName, String clientID, String category) {
        return security_.createApplicationResource(name, displayName, clientID, category);
    }
    
    @Override
    public boolean updateUserAccountPassword(String newUserPassword, String userName, String userPassword) throws FMEServerException {
        return security_.updateUserAccountPassword(newUserPassword, userName, userPassword);
    }
    
    @Override
    public boolean updateUserAccountEmail(String userName, String email) throws FMEServerException {
        return security_.updateUserAccountEmail(userName, email);
    }
    
    @Override
    public void enableUserAccount(String userName) throws FMEServerException {
        security_.enableUserAccount(userName);
    }
    
    @Override
    public void disableUserAccount(String userName) throws FMEServerException {
        security_.disableUserAccount(userName);
    }
    
    @Override
    public List<IFMEApplicationResource> getApplicationResources(Map<String, String> directives) throws FMEServerException {
        return security_.getApplicationResources(directives);
    }
    
    @Override
    public IFMEUserAccount getUserAccount(String userName) throws FMEServerException {
        return security_.getUserAccount(userName);
    }
    
    @Override
    public List<IFMEUserAccount> getUserAccounts(Map<String, String> directives) throws FMEServerException {
        return security_.getUserAccounts(directives);
    }
    
    @Override
    public List<IFMEUserAccount> getUserAccountSummaries(Map<String, String> directives) throws FMEServerException {
        return security_.getUserAccountSummaries(directives);
    }
    
    @Override
    public List<IFMECategory> getCategories() throws FMEServerException {
         // This method has no directives parameter, so null is passed in that position.
         return security_.getCategories(null);
    }
    
    @Override
    public IFMECategory createCategory(String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions) {
        return security_.createCategory(name, displayName, categoryPermissions, resourcePermissions);
    }
    
    @Override
    public boolean serviceExists(String name) throws FMEServerException {
        return repository_.serviceExists(name);
    }

    @Override
    public ArrayList<IFMERepository> getRepositories(Map<String, String> directives) throws FMEServerException {
        return repository_.getRepositories(directives);
    }

    @Override
    public IFMEPropertyAccessor getPropertyAccessor(Map<String, String> directives) throws FMEServerException {
        return repository_.getPropertyAccessor(directives);
    }

    @Override
    public void addRepository(String name, String description) throws FMEServerException {
        repository_.addRepository(name, description);
    }

    @Override
    public IFMEService getService(String name) throws FMEServerException {        
        return repository_.getService(name);
    }

    @Override
    public boolean removeService(String name) throws FMEServerException {        
        return repository_.removeService(name);
    }

    @Override
    public void updateService(IFMEService service) throws FMEServerException {
        repository_.updateService(service);
    }

    @Override
    public ArrayList<IFMEService> getServices(Map<String, String> directives) throws FMEServerException {
        return repository_.getServices(directives);
    }

    @Override
    public boolean removeRepository(String name) throws FMEServerException {
        return repository_.removeRepository(name);
    }

    @Override
    public void updateRepository(String name, String description) throws FMEServerException {
        repository_.updateRepository(name, description);
    }

    @Override
    public boolean repositoryExists(String name) throws FMEServerException {
        return repository_.repositoryExists(name);
    }

    @Override
    public long getNumRepositories(Map<String, String> directives) throws FMEServerException {
        return repository_.getNumRepositories(directives);
    }

    @Override
    public List<IFMERepository> getRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return repository_.getRepositoriesOwned(owner, directives);
    }

    @Override
    public long getNumRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumRepositoriesOwned(owner, directives);
    }

    @Override
    public List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getFavoriteItemSummaries(userName, directives);
    }

    @Override
    public long getNumFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumFavoriteItemSummaries(userName, directives);
    }        

    @Override
    public List<IFMEItemSummary> getItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getItemSummaries(userName, directives);
    }

    @Override
    public long getNumItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumItemSummaries(userName, directives);
    }        

    @Override
    public void addService(IFMEService service) throws FMEServerException {
        repository_.addService(service);
    }        

    @Override
    public IFMERepository getRepository(String name) throws FMEServerException {
        return repository_.getRepository(name);
    }

    @Override
    public IFMEService createService() {        
        // Services are created by the session rather than by the repository manager. The new
        // object is not stored until it is passed to addService.
        return super.getSession().createService();                      
    }

    @Override
    public IFMETransformationRequest createTransformationRequest(String subsectionName, String repositoryName, String workspaceName) {
        // The request comes from the session and is not submitted here. It has to be passed on
        // through the submit or transact list methods.
        return super.getSession().createTransformationRequest(subsectionName, repositoryName, workspaceName);
    }
    
    @Override
    public void installLicenseFile(String licenseFilePath) throws FMEServerException {
        licensing_.installLicenseFile(licenseFilePath);
    }
    
    @Override
    public Map<String, String> getLicenseCapabilities() throws FMEServerException {
        // Maps to the manager's license-file capabilities call; the name differs on this side
        // only.
        return licensing_.getLicenseFileCapabilities();
    }
    
    @Override
    public void installLicenseFileFromLicenseServer(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri) throws FMEServerException {
        // The address is looked up on every call, before the licensing manager is called. This
        // call waits for that outbound request, and it passes an empty string when the lookup
        // fails.
        String publicIp = getPublicIp();
        licensing_.installLicenseFileFromLicenseServer(category, salesSource, firstName, lastName, email, serialNumber, fmeServerUri, publicIp);
    }
    
    @Override
    public IFMELicenseServerRequestStatus getLicenseServerRequestStatus() throws FMEServerException {
        return licensing_.getLicenseServerRequestStatus();
    }
    
    @Override
    public String getLicenseServerJsonRequest(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri) throws FMEServerException {
        // Uses the same lookup as installLicenseFileFromLicenseServer, so the JSON request and the
        // direct install carry an address found the same way, or an empty string.
        String publicIp = getPublicIp();
        return licensing_.getLicenseServerJsonRequest(category, salesSource, firstName, lastName, email, serialNumber, fmeServerUri, publicIp);
    }
    
    @Override
    public String getMachineKey() throws FMEServerException {
        return licensing_.getMachineKey();
    }

    @Override
    public String getSystemCode() throws FMEServerException {
        // The system code exposed here is the licensing manager's machine UUID, which is a
        // different value from the one getMachineKey returns.
        return licensing_.getMachineUuid();
    }                
   
    @Override
    public IFMELicenseStatus getLicenseStatus() throws FMEServerException {
        return licensing_.getLicenseStatus();
    }
    
    @Override
    public void refreshLicenseFileFromLicenseServer() throws FMEServerException {
        licensing_.refreshLicenseFileFromLicenseServer();
    }
    
    @Override
    public IFMELicenseServerRequestStatus getLicenseServerRefreshStatus() throws FMEServerException {
        return licensing_.getLicenseServerRefreshStatus();
    }
    
    @Override
    public boolean isLicenseManagementEnabled() throws FMEServerException {
        return licensing_.isLicenseManagementEnabled();
    }

    @Override
    public boolean isSuperUser() throws FMEServerException {
        return security_.isSuperUser();
    }           

    @Override
    public List<IFMEProject> getProjects(Map<String, String> directives) throws FMEServerException {
        return projects_.getProjects(directives);
    }

    @Override
    public List<IFMEProject> getProjectsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return projects_.getProjectsOwned(owner, directives);
    }

    @Override
    public long getNumProjects(Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjects(directives);
    }

    @Override
    public long getNumProjectsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjectsOwned(owner, directives);
    }        

    @Override
    public List<IFMEProject> getProjectsRecent(String userName, Map<String, String> directives) throws FMEServerException {
        return projects_.getProjectsRecent(userName, directives);
    }

    @Override
    public long getNumProjectsRecent(String userName, Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjectsRecent(userName, directives);
    }

    @Override
    public void addProject(MutableProject project) throws FMEServerException {
        projects_.addProject(createProject(project));
    }

    @Override
    public void updateProject(String originalName, MutableProject project) throws FMEServerException {
        // The project object is built from the bean, including its name, while originalName is
        // passed separately to pick the stored project. The two can therefore differ.
        projects_.updateProject(originalName, createProject(project));
    }

    @Override
    public IFMEProject getProject(String name) throws FMEServerException {
        return projects_.getProject(name);
    }

    @Override
    public boolean removeProject(String name) throws FMEServerException {
        return projects_.removeProject(name);
    }

    @Override
    public IFMEProjectDeleteResult deepRemoveProject(String name) throws FMEServerException {
        return projects_.deepRemoveProject(name);
    }

    @Override
    public IFMEProjectStatus testProject(MutableProject project) throws FMEServerException {
        // Builds exactly the object addProject would store, but hands it to the manager's test
        // call instead, so a test and a later add see the same items.
        return projects_.testProject(createProject(project));
    }
    
    /**
     * Builds a new project object from the mutable bean but does not store it. addProject,
     * updateProject and testProject all go through here, so a new item type added here reaches all
     * three. Items are added grouped by type in this fixed order. Empty lists add nothing, and
     * repeated entries are passed on as given. For most types, addItem takes the type, a scope
     * value, then the item name. The scope is the repository name for workspaces, custom formats,
     * custom transformers and templates. It is the category for schedules and cleanup tasks, and
     * null for items that have no enclosing scope.
     */
    private IFMEProject createProject(MutableProject project) throws FMEServerException {
        // Only the name and description go into the creation call; every other part of the bean is
        // attached afterwards as items.
        IFMEProject newProject = projects_.createProject(project.getName(), project.getDescription());
        for (ProjectItem projectItem : project.getProjects()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.PROJECT, null, projectItem.getName());
        }
        for (ProjectItem repository : project.getRepositories()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.REPOSITORY, null, repository.getName());
        }
        for (ProjectRepositoryItem workspace : project.getWorkspaces()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.WORKSPACE, workspace.getRepositoryName(), workspace.getName());
        }
        for (ProjectRepositoryItem cf : project.getCustomFormats()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.CUSTOMFORMAT, cf.getRepositoryName(), cf.getName());
        }
        for (ProjectRepositoryItem ct : project.getCustomTransformers()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.CUSTOMTRANSFORM, ct.getRepositoryName(), ct.getName());
        }
        for (ProjectRepositoryItem template : project.getTemplates()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.TEMPLATE, template.getRepositoryName(), template.getName());
        }
        for (ProjectScheduleItem schedule : project.getSchedules()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.SCHEDULE, schedule.getCategory(), schedule.getName());
        }
        for (ProjectItem topic : project.getTopics()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.TOPIC, null, topic.getName());
        }
        for (ProjectItem sub : project.getSubscriptions()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.SUBSCRIPTION, null, sub.getName());
        }
        for (ProjectItem pub : project.getPublications()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.PUBLICATION, null, pub.getName());
        }
        for (ProjectItem resource : project.getResourceConnections()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.SHAREDRESOURCE, null, resource.getName());
        }
        for (ProjectResourcePathItem resource : project.getResourcePaths()) {
            // This type differs from the rest: the resource name goes in the scope slot and the
            // path in the last slot, where other types put the item name.
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.SHAREDRESOURCEPATH, resource.getName(), resource.getPath());
        }
        for (ProjectCleanupTaskItem task : project.getCleanupTasks()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.CLEANUPTASK, task.getCategory(), task.getName());
        }
        for (ProjectItem connection : project.getConnections()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.NAMEDCONNECTION, null, connection.getName());
        }
        for (ProjectItem account : project.getAccounts()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.USERACCOUNT, null, account.getName());
        }
        // Each entry here is a role, added with the USERROLE type.
        for (ProjectItem account : project.getRoles()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.USERROLE, null, account.getName());
        }
        return newProject;
    }

    @Override
    public List<IFMEJobRouterTag> getJobRouterTags(Map<String, String> directives) throws FMEServerException {
        return jobRouter_.getTags(directives);
    }
    
    @Override
    public List<IFMEJobRouterTag> getJobRouterTagSummaries() throws FMEServerException {
        // Unlike getJobRouterTags, this call takes no directives and asks the manager for all tag
        // summaries.
        return jobRouter_.getAllTagSummaries();
    }

    @Override
    public long getNumJobRouterTags(Map<String, String> directives) throws FMEServerException {
        return jobRouter_.getNumTags(directives);
    }

    @Override
    public IFMEJobRouterTag getJobRouterTag(String tagName) throws FMEServerException {
        return jobRouter_.getTag(tagName);
    }

    @Override
    public boolean removeJobRouterTag(String tagName) throws FMEServerException {
        return jobRouter_.removeTag(tagName);
    }

    @Override
    public IFMEJobRouterTag getDefaultJobRouterTag() throws FMEServerException {
        return jobRouter_.getDefaultTag();
    }

    @Override
    public void setDefaultJobRouterTag(String tagName) throws FMEServerException {
        jobRouter_.setDefaultTag(tagName);
    }

    @Override
    public boolean removeDefaultJobRouterTag() throws FMEServerException {
        return jobRouter_.removeDefaultTag();
    }

    @Override
    public void createJobRouterTag(IFMEJobRouterTag tag) throws FMEServerException {
        jobRouter_.createTag(tag);
    }

    @Override
    public void updateJobRouterTag(IFMEJobRouterTag tag) throws FMEServerException {
        jobRouter_.updateTag(tag);
    }
    
    @Override
    public IFMELdapServer createLdapServer(String name, String host, int port, String user, String password) {
        return security_.createLdapServer(name, host, port, user, password);
    }        

    @Override
    public List<IFMELdapServer> getLdapServers() throws FMEServerException {
        return security_.getLdapServers();
    }        

    @Override
    public void addLdapServer(IFMELdapServer server) throws FMEServerException {
        security_.addLdapServer(server);
    }        

    @Override
    public IFMELdapServer getLdapServer(String name) throws FMEServerException {
        return security_.getLdapServer(name);
    }        

    @Override
    public void updateLdapServer(IFMELdapServer server) throws FMEServerException {
        security_.updateLdapServer(server);
    }        

    @Override
    public boolean removeLdapServer(String name) throws FMEServerException {
        return security_.removeLdapServer(name);
    }        

    @Override
    public void importUserAccount(String account, String server, String ldapAccount) throws FMEServerException {
        security_.importUserAccount(account, server, ldapAccount);
    }        

    @Override
    public IFMELdapUserAccount getLinkedUserAccount(String account) throws FMEServerException {
        return security_.getLinkedUserAccount(account);
    }        

    @Override
    public List<String> importUserRole(String role, String server, String ldapRole) throws FMEServerException {
        return security_.importUserRole(role, server, ldapRole);
    }        

    @Override
    public IFMELdapUserRole getLinkedUserRole(String role) throws FMEServerException {
        return security_.getLinkedUserRole(role);
    }

    @Override
    public IFMEVersionControl getVersionControl() throws FMEServerException {
        return versionControl_.getVersionControl();
    }
    
    @Override
    public void updateVersionControl(IFMEVersionControl versionControl) throws FMEServerException {
        versionControl_.updateVersionControl(versionControl);
    }
    
    @Override
    public void enableVersionControl(boolean enable) throws FMEServerException {
        versionControl_.enableVersionControl(enable);
    }
    
    @Override
    public void resetVersionControl() throws FMEServerException {
        versionControl_.resetVersionControl();
    }
    
    @Override
    public List<IFMECommit> getCommits(Map<String, String> directives) throws FMEServerException {
        return versionControl_.getCommits(directives);
    }
    
    @Override
    public long getNumCommits(Map<String, String> directives) throws FMEServerException {
        return versionControl_.getNumCommits(directives);
    }
    
    @Override
    public void pushCommitsToRemote(boolean isForce) throws FMEServerException {
        // isForce is passed through as is; this class adds no confirmation or check before a
        // forced push.
        versionControl_.pushCommitsToRemote(isForce);
    }
    
    @Override
    public void fetchCommitsFromRemote(boolean isForce) throws FMEServerException {
        // isForce is passed through as is, as with pushCommitsToRemote.
        versionControl_.fetchCommitsFromRemote(isForce);
    }
    
    @Override
    public String getItemFromCommit(String commitSha, String path) throws FMEServerException {
        return versionControl_.getItemFromCommit(commitSha, path);
    }

    /**
     * Looks up this machine's public address with a plain HTTP GET to the AWS IP echo service. The
     * trimmed body is returned only when the status is 2xx, a body is present and it parses as an
     * IPv4 or IPv6 literal. Every other outcome gives an empty string, including any exception
     * from building the client, sending the request or reading the body. So callers never get an
     * exception from this method.
     */
    private String getPublicIp() {
        try {
            HttpClient client = createHttpClient_AcceptsUntrustedCerts();
            HttpGet request = new HttpGet("http://checkip.amazonaws.com/");
            HttpResponse response = client.execute(request);

            int status = response.getStatusLine().getStatusCode();
            // Only a 2xx status counts. A redirect or error response can still carry a body, and
            // that text would otherwise go on to the address check.
            if ((status >= 200) && (status < 300)){
                HttpEntity entity = response.getEntity();
                if (entity != null){
                    String publicIp = EntityUtils.toString(entity);
                    if (publicIp != null) {
                        // Surrounding whitespace such as a trailing line break would make both
                        // address checks below reject a body that is otherwise a valid address.
                        publicIp = publicIp.trim();
                        // Ensure that the response is an IP, since it is forwarded to the license server.
                        if (InetAddressUtils.isIPv4Address(publicIp) || InetAddressUtils.isIPv6Address(publicIp)) {
                            return publicIp;
                        }
                    }
                }
            }
        }
        catch (Exception ex) { }
        // Reached on any non-2xx status, a missing body, a body that is not an address, or any
        // caught exception.
        return "";
    }

    /**
     * Builds a new client on every call. It uses a pooling connection manager with sockets
     * registered for both "http" and "https". Despite the method name, TLS here uses the
     * platform's default trust material and the default hostname verifier, so certificates are
     * checked as usual. It is protected and declared to throw Exception; getPublicIp catches
     * whatever it throws.
     */
    protected HttpClient createHttpClient_AcceptsUntrustedCerts() throws Exception
    {
        HttpClientBuilder builder = HttpClientBuilder.create();

        // use the default trust material.
        //
        SSLContext sslContext = SSLContexts.createDefault();
        // The same context also goes into the socket factory below. Because a connection manager
        // is set later, HttpClientBuilder takes its socket factories from that manager's registry
        // rather than from this builder-level setting.
        builder.setSslcontext(sslContext);

        // verify hostnames as usual.
        HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();

        // create an SSL Socket Factory and a Registry to register it.
        //
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
        // A request's URL scheme is looked up by name in this registry, so a request using a
        // scheme not registered here cannot connect. The address lookup uses "http", so only the
        // plain factory serves it.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", sslSocketFactory)
                .build();

        // now, we create connection-manager using our Registry.
        //      -- allows multi-threaded use
        PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager( socketFactoryRegistry );
        // Once a connection manager is set, the builder uses this registry for all connections.
        // Without it, the builder would make its own manager and the registry above would go
        // unused.
        builder.setConnectionManager( connMgr );

        // finally, build the HttpClient
        return builder.build();
    }
}
