/*
 * Gathers one IFMEServerSession's managers behind a single class that the v3 REST resources call
 * for jobs, security, repositories, licensing, projects, job routing, version control, queue
 * nodes, password reset, apps, app suites, automation apps and automations. The constructor reads
 * eleven managers from the session once and stores them in final fields. Most public methods then
 * forward their arguments to exactly one of those managers and return its answer unchanged. A few
 * convert on the way: REST beans become server API objects, string IDs become UUIDs through
 * toUuid, and the license-server calls first look up the machine's public IP over HTTP.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEPasswordReset;
import COM.elrolix.fmeserver.api.IFMEJobMetrics;
import COM.elrolix.fmeserver.api.IFMEPasswordReset;
import COM.elrolix.fmeserver.api.IFMEPasswordResetManager;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.apps.FMEServerApp;
import COM.elrolix.fmeserver.api.apps.FMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.FMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.automation.FMEAutomationLoggingMode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationCanvas;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationEventId;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLog;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogFileInfo;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationMetrics;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNodeStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationStatus;
import COM.elrolix.fmeserver.api.automation.SchemaProperties;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineConfig;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineCredit;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineUsageFileInfo;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeStatus;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationConfigurationManager;
import COM.elrolix.fmeserver.api.packages.IFMEPackage;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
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
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.IServerAppParameter;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppBase;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppStyling;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.AddServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.UpdateServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.UpdateServerAppSuiteStyling;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.utils.ServerAppSuiteUtils;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.UpdateServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.utils.ServerAutomationAppUtils;
import COM.elrolix.webservices.fmerest.v3.resources.management.beans.MutableQueueNodeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectCleanupTaskItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectRepositoryItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectResourcePathItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectScheduleItem;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Result;
import COM.elrolix.webservices.fmerest.v3.resources.user.beans.UIConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
 * AbstractConnection receives the session through super(session) and hands it back through
 * getSession(). Beyond that, this class keeps only the final manager references, so it has no
 * mutable state of its own.
 */
public class CoreConnection extends AbstractConnection
{                    
    /**
     * Each manager reference is fetched from the session once in the constructor and never
     * reassigned. Calls reach the server only through these fields or through getSession(), so the
     * constructor is the one place that decides which manager serves which group of methods.
     */
    private final IFMERepositoryManager        repository_;
    private final IFMESecurityManager          security_;
    private final IFMETransformationManager    transformation_;
    private final IFMELicensingManager         licensing_;
    private final IFMEProjectManager           projects_;
    private final IFMEVersionControlManager    versionControl_;
    private final IFMEJobRouterManager        jobRouter_;
    /**
     * Serves engine manager nodes and queue nodes, while transformation_ serves jobs and job
     * metrics, even though both concern transformations.
     */
    private final IFMETransformationConfigurationManager transformationConfig_;
    private final IFMEPasswordResetManager    passwordReset_;
    /**
     * A single manager serves apps, app suites and automation apps. The app and suite calls take
     * names, and the automation-app calls take UUIDs, which the string-ID methods produce with
     * toUuid.
     */
    private final IFMEServerAppManager        apps_;
    /**
     * Every public automation method that takes an automation ID as a String parses it with toUuid
     * before calling this manager. A malformed ID therefore fails as UNPROCESSABLE_REQUEST before
     * the manager is reached.
     */
    private final IFMEAutomationManager       automations_;

    /**
     * Every directives map in the job methods is passed to the transformation manager as it
     * stands. This class never reads, copies or alters the map, so its keys mean whatever that
     * manager accepts.
     */
    public long getNumRunningJobs(Map<String, String> directives) throws FMEServerException {        
        return transformation_.getNumRunningJobs(directives);
    }

    public ArrayList<IFMEJob> getQueuedJobs(Map<String,String> directives) throws FMEServerException {        
        return transformation_.getQueuedJobs(directives);
    }

    /**
     * logFileExists, getLogFileInfo and getLogFile all identify the job by the same numeric job
     * ID, so a caller can check, describe and fetch a log with one value.
     */
    public IFMELogFileInfo getLogFileInfo(long jobID) throws FMEServerException {
        return transformation_.getLogFileInfo(jobID);
    }

    public long getNumFMEEngines(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumFMEEngines(directives);
    }

    public IFMEJob getJob(long jobID) throws FMEServerException {
        return transformation_.getJob(jobID);
    }

    /**
     * Request is a REST bean, and only its original_ field reaches the manager; no other field of
     * the bean is read here. The long the manager returns goes back to the caller unchanged.
     */
    public long submitJob(Request request) throws FMEServerException {
        return transformation_.submitJob(request.original_);
    }

    public void abortJob(long jobID) throws FMEServerException {
        transformation_.abortJob(jobID);
    }
    
    /**
     * The caller supplies the result object and it goes to the manager together with the job ID.
     * The manager's boolean is returned as is.
     */
    public boolean getJobResult(long jobID, IFMETransformationResult transformationResult) throws FMEServerException {
        return transformation_.getJobResult(jobID, transformationResult);
    }

    /**
     * Takes a destination path alongside the job ID. The path goes to the manager untouched, and
     * the manager's boolean is the only outcome reported here.
     */
    public boolean getLogFile(long jobID, String logFilePath) throws FMEServerException {        
        return transformation_.getLogFile(jobID, logFilePath);
    }
    
    public long getNumQueuedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumQueuedJobs(directives);
    }

    public ArrayList<IFMEEngine> getFMEEngines(Map<String, String> directives) throws FMEServerException {
         return transformation_.getFMEEngines(directives);
    }            

    public boolean logFileExists(long jobID) throws FMEServerException {
        return transformation_.logFileExists(jobID);
    }

    /**
     * Takes the same directives type as getCompletedJobs, but this call deletes rather than lists.
     */
    public void deleteCompletedJobs(Map<String, String> directives) throws FMEServerException {
        transformation_.deleteCompletedJobs(directives);
    }

    public ArrayList<IFMEJob> getCompletedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getCompletedJobs(directives);
    }

    public long getNumCompletedJobs(Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumCompletedJobs(directives);
    }

    public ArrayList<IFMEJob> getRunningJobs(Map<String, String> directives) throws FMEServerException {    
        return transformation_.getRunningJobs(directives);
    }

    /**
     * The ...ForUser variants call the manager's overloads that take a user name before the
     * directives. The unsuffixed methods call the overloads that take no user name.
     */
    public ArrayList<IFMEJob> getRunningJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getRunningJobs(user, directives);
    }


    public long getNumRunningJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumRunningJobs(user, directives);
    }        

    public ArrayList<IFMEJob> getQueuedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getQueuedJobs(user, directives);
    }

    public long getNumQueuedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumQueuedJobs(user, directives);
    }

    public ArrayList<IFMEJob> getCompletedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getCompletedJobs(user, directives);
    }

    public long getNumCompletedJobsForUser(String user, Map<String, String> directives) throws FMEServerException {
        return transformation_.getNumCompletedJobs(user, directives);
    }

    /**
     * The bulk abort takes a directives map instead of one job ID, unlike abortJob above.
     */
    public void abortJobs(Map<String, String> directives) throws FMEServerException {        
        transformation_.abortJobs(directives);
    }

    /**
     * Unlike transactJobs, the single-job form wraps the manager's answer into the REST Result
     * bean through Result.create. As with submitJob, only request.original_ is sent.
     */
    public Result transactJob(Request request) throws FMEServerException {
        return Result.create(transformation_.transactJob(request.original_));                
    }
    
    /**
     * The batch forms take server API requests directly, not Request beans. They return the
     * manager's List<Object> without conversion, so each element's type is whatever the manager
     * puts there.
     */
    public List<Object> transactJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
        return transformation_.transactJobs(requests);
    }

    public List<Object> submitJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
        return transformation_.submitJobs(requests);
    }            
    
    /**
     * Java requires super(session) to run first. The managers are then read from the same session,
     * and because the fields are final each is bound for the life of this object. If the session
     * returned null for a manager, that field would stay null, and only the methods using it would
     * fail, with NullPointerException.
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
        transformationConfig_ = session.getTransformationConfigurationManager();
        passwordReset_      = session.getPasswordResetManager();
        apps_               = session.getServerAppManager();
        automations_        = session.getAutomationManager();
    }        
    
    /**
     * Like the other create* methods in this class, it declares no FMEServerException. The add*
     * counterpart, addUserAccount, does.
     */
    public IFMEUserAccount createUserAccount(String userName, String userPassword) {
        return security_.createUserAccount(userName, userPassword);
    }  
    
    public void updateUserRole(IFMEUserRole role) throws FMEServerException {
        security_.updateUserRole(role);
    } 
    
    /**
     * newOwner travels with the removed account's name. The manager's boolean is returned as the
     * outcome.
     */
    public boolean removeUserAccount(String userName, String newOwner) throws FMEServerException {
        return security_.removeUserAccount(userName, newOwner);
    }  
    
    /**
     * Tokens are addressed by user name plus token name, the same pair that removeUserToken takes.
     */
    public IFMEUserToken getUserToken(String userName, String name) throws FMEServerException {
        return security_.getUserToken(userName, name);
    }
    
    public IFMEUserRole createUserRole(String name) {
        return security_.createUserRole(name);
    }
    
    public void updateUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        security_.updateUserAccount(userAccount);
    }
    
    /**
     * The count methods take the same directives map type as their list counterparts, for example
     * getUserAccounts and getNumUserAccounts.
     */
    public long getNumUserAccounts(Map<String, String> directives) throws FMEServerException {
        return security_.getNumUserAccounts(directives);
    }
    
    public IFMEApplicationResource getApplicationResource(String category, String name) throws FMEServerException {
        return security_.getApplicationResource(category, name);
    }
    
    public boolean hasUserTokenExpired(String userName) throws FMEServerException {
        return security_.hasUserTokenExpired(userName);
    }
    
    public void updateCategory(IFMECategory category) throws FMEServerException {
        security_.updateCategory(category);
    }
    
    public boolean userRoleExists(String name) throws FMEServerException {
        return security_.userRoleExists(name);
    }
    
    public long getNumApplicationResources(Map<String, String> directives) throws FMEServerException {
        return security_.getNumApplicationResources(directives);
    }
    
    public List<IFMEUserRole> getUserRoles(Map<String, String> directives) throws FMEServerException {
        return security_.getUserRoles(directives);
    }
    
    /**
     * Returns the manager's summary form of the roles, with the same directives as getUserRoles.
     */
    public List<IFMEUserRole> getUserRoleSummaries(Map<String, String> directives) throws FMEServerException {
        return security_.getUserRoleSummaries(directives);
    }
    
    /**
     * Checks a permission named by string with a directives map. The boolean is the security
     * manager's answer.
     */
    public boolean isPermitted(String permissionName, Map<String, String> directives) throws FMEServerException {
        return security_.isPermitted(permissionName, directives);
    }
    
    public void addUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        security_.addUserAccount(userAccount);
    }
    
    public void updateApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
        security_.updateApplicationResource(resource);
    }

    public boolean removeCategory(String name) throws FMEServerException {
        return security_.removeCategory(name);
    }
    
    /**
     * grantAllCatPerms goes to the manager untouched alongside the role object.
     */
    public void addUserRole(IFMEUserRole role, boolean grantAllCatPerms) throws FMEServerException {
        security_.addUserRole(role, grantAllCatPerms);
    }
    
    public long getNumUserRoles(Map<String, String> directives) throws FMEServerException {
        return security_.getNumUserRoles(directives);
    }
    
    public void addCategory(IFMECategory category) throws FMEServerException {
        security_.addCategory(category);
    }
    
    public long getNumCategories(Map<String, String> directives) throws FMEServerException {
        return security_.getNumCategories(directives);
    }
    
    public boolean removeUserToken(String userName, String name) throws FMEServerException {
        return security_.removeUserToken(userName, name);
    }
    
    public IFMEUserRole getUserRole(String name) throws FMEServerException {
        return security_.getUserRole(name);
    }
    
    public boolean removeUserRole(String name) throws FMEServerException {
        return security_.removeUserRole(name);
    }
    
    public boolean applicationResourceExists(String category, String name) throws FMEServerException {
        return security_.applicationResourceExists(category, name);
    }
    
    public boolean categoryExists(String name) throws FMEServerException {
        return security_.categoryExists(name);
    }
    
    /**
     * Takes only the user name, whereas getUserToken and removeUserToken also take a token name.
     */
    public boolean userTokenExists(String userName) throws FMEServerException {
        return security_.userTokenExists(userName);
    }
    
    public void updateUserToken(String userName, IFMEUserToken userToken) throws FMEServerException {
        security_.updateUserToken(userName, userToken);
    }
    
    /**
     * Returns the string the manager gives back for the added token, without change.
     */
    public String addUserToken(String userName, IFMEUserToken userToken) throws FMEServerException {
        return security_.addUserToken(userName, userToken);
    }
    
    public boolean userAccountExists(String name) throws FMEServerException {
        return security_.userAccountExists(name);
    }
    
    public boolean removeApplicationResource(String category, String name) throws FMEServerException {
        return security_.removeApplicationResource(category, name);
    }
    
    public IFMECategory getCategory(String name) throws FMEServerException {
        return security_.getCategory(name);
    }
    
    public List<IFMEPermission> getPermissions(Map<String, String> directives) throws FMEServerException {
        return security_.getPermissions(directives);
    }
    
    public void addApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
        security_.addApplicationResource(resource);
    }
        
    /**
     * Folds the two expiry inputs into one timeout. A non-null expirationDate wins and
     * expirationTimeout is then ignored; otherwise expirationTimeout goes through as given. For
     * example, a date 90 minutes ahead gives 5,400,000 ms / 1000 = 5400. A date 1999 ms ahead
     * truncates to 1. A date already past gives zero or less and is raised to 1 by Math.max. The
     * clock is this JVM's System.currentTimeMillis, and the third manager argument is always null.
     */
    public IFMEUserToken createUserToken(String name, String description, long expirationTimeout, Date expirationDate, boolean enabled, boolean restricted, FMETokenType tokenType) throws FMEServerException {
        // the manager takes a timeout in seconds: an expiration date is the time left until it
        long timeout = expirationDate == null ? expirationTimeout : Math.max(1L, (expirationDate.getTime() - System.currentTimeMillis()) / 1000L);
        return security_.createUserToken(name, description, null, timeout, restricted, enabled, tokenType);
    }
    
    public IFMEApplicationResource createApplicationResource(String name, String displayName, String clientID, String category) {
        return security_.createApplicationResource(name, displayName, clientID, category);
    }
    
    /**
     * The order is the new password first, then the user name, then the current password, matching
     * the manager call. All three are Strings, so the compiler cannot catch a swap.
     */
    public boolean updateUserAccountPassword(String newUserPassword, String userName, String userPassword) throws FMEServerException {
        return security_.updateUserAccountPassword(newUserPassword, userName, userPassword);
    }
    
    /**
     * The password comes last, after the user name and the new email, in the manager's order.
     */
    public boolean updateUserAccountEmail(String userName, String email, String password) throws FMEServerException {
        return security_.updateUserAccountEmail(userName, email, password);
    }
    
    public void enableUserAccount(String userName) throws FMEServerException {
        security_.enableUserAccount(userName);
    }
    
    public void disableUserAccount(String userName) throws FMEServerException {
        security_.disableUserAccount(userName);
    }
    
    /**
     * Paged by an explicit limit and offset instead of a directives map, and passed in
     * limit-then-offset order. The automation lists further down use offset then limit.
     */
    public List<IFMEApplicationResource> getApplicationResources(String category, int limit, int offset) throws FMEServerException {
        return security_.getApplicationResources(category, limit, offset);
    }
    
    public IFMEUserAccount getUserAccount(String userName) throws FMEServerException {
        return security_.getUserAccount(userName);
    }
    
    public List<IFMEUserAccount> getUserAccounts(Map<String, String> directives) throws FMEServerException {
        return security_.getUserAccounts(directives);
    }
    
    public List<IFMEUserAccount> getUserAccountSummaries(Map<String, String> directives) throws FMEServerException {
        return security_.getUserAccountSummaries(directives);
    }
    
    /**
     * Passes null for the directives map rather than an empty map.
     */
    public List<IFMECategory> getCategories() throws FMEServerException {
         return security_.getCategories(null);
    }
    
    public IFMECategory createCategory(String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions) {
        return security_.createCategory(name, displayName, categoryPermissions, resourcePermissions);
    }
    
    /**
     * The repository and service calls below forward to the repository manager. Removals report
     * through the returned boolean, and lookups return the manager's objects unchanged.
     */
    public boolean serviceExists(String name) throws FMEServerException {
        return repository_.serviceExists(name);
    }

    public ArrayList<IFMERepository> getRepositories(Map<String, String> directives) throws FMEServerException {
        return repository_.getRepositories(directives);
    }

    public IFMEPropertyAccessor getPropertyAccessor(Map<String, String> directives) throws FMEServerException {
        return repository_.getPropertyAccessor(directives);
    }

    public void addRepository(String name, String description) throws FMEServerException {
        repository_.addRepository(name, description);
    }

    public IFMEService getService(String name) throws FMEServerException {        
        return repository_.getService(name);
    }

    public boolean removeService(String name) throws FMEServerException {        
        return repository_.removeService(name);
    }

    public void updateService(IFMEService service) throws FMEServerException {
        repository_.updateService(service);
    }

    public ArrayList<IFMEService> getServices(Map<String, String> directives) throws FMEServerException {
        return repository_.getServices(directives);
    }

    public boolean removeRepository(String name) throws FMEServerException {
        return repository_.removeRepository(name);
    }

    public void updateRepository(String name, String description) throws FMEServerException {
        repository_.updateRepository(name, description);
    }

    public boolean repositoryExists(String name) throws FMEServerException {
        return repository_.repositoryExists(name);
    }

    public long getNumRepositories(Map<String, String> directives) throws FMEServerException {
        return repository_.getNumRepositories(directives);
    }

    /**
     * The ...Owned variants add an owner name ahead of the directives, and the matching Num...
     * method counts with the same arguments.
     */
    public List<IFMERepository> getRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return repository_.getRepositoriesOwned(owner, directives);
    }

    public long getNumRepositoriesOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumRepositoriesOwned(owner, directives);
    }

    /**
     * Favorite and item summaries are per user, keyed by the user name passed first.
     */
    public List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getFavoriteItemSummaries(userName, directives);
    }

    public long getNumFavoriteItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumFavoriteItemSummaries(userName, directives);
    }        

    public List<IFMEItemSummary> getItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getItemSummaries(userName, directives);
    }

    public long getNumItemSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumItemSummaries(userName, directives);
    }        

    public void addService(IFMEService service) throws FMEServerException {
        repository_.addService(service);
    }        

    public IFMERepository getRepository(String name) throws FMEServerException {
        return repository_.getRepository(name);
    }

    /**
     * Service and transformation-request objects come from the session held by AbstractConnection,
     * not from a manager. createService takes no arguments.
     */
    public IFMEService createService() {        
        return super.getSession().createService();                      
    }

    /**
     * The order is subsection name, repository name, then workspace name. All three are Strings,
     * so the compiler will not catch a swap.
     */
    public IFMETransformationRequest createTransformationRequest(String subsectionName, String repositoryName, String workspaceName) {
        return super.getSession().createTransformationRequest(subsectionName, repositoryName, workspaceName);
    }
    
    public IFMELicenseStatus installLicenseFile(String licenseFilePath, IFMELicensingManager.LicenseFileType fileType) throws FMEServerException {
        return licensing_.installLicenseFile(licenseFilePath, fileType);
    }
    
    /**
     * Exposes the manager's getLicenseFileCapabilities under a shorter name and returns its map
     * unchanged.
     */
    public Map<String, String> getLicenseCapabilities() throws FMEServerException {
        return licensing_.getLicenseFileCapabilities();
    }
    
    /**
     * Looks up the public IP before the manager call. getPublicIp blocks on an outbound HTTP
     * request and yields an empty string on any failure. The install call is made with whatever
     * value came back.
     */
    public void installLicenseFileFromLicenseServer(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, IFMEProxyConfig proxyConfig) throws FMEServerException {
        String publicIp = getPublicIp();
        licensing_.installLicenseFileFromLicenseServer(category, salesSource, firstName, lastName, email, serialNumber, fmeServerUri, publicIp, proxyConfig);
    }
    
    public IFMELicenseServerRequestStatus getLicenseServerRequestStatus() throws FMEServerException {
        return licensing_.getLicenseServerRequestStatus();
    }
    
    /**
     * Runs its own public IP lookup, just like installLicenseFileFromLicenseServer. Nothing is
     * cached in this class, so each call makes a fresh HTTP request before the manager is asked
     * for the JSON string.
     */
    public String getLicenseServerJsonRequest(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, IFMEProxyConfig proxyConfig) throws FMEServerException {
        String publicIp = getPublicIp();
        return licensing_.getLicenseServerJsonRequest(category, salesSource, firstName, lastName, email, serialNumber, fmeServerUri, publicIp, proxyConfig);
    }
    
    public String getMachineKey() throws FMEServerException {
        return licensing_.getMachineKey();
    }

    /**
     * Returns the licensing manager's getMachineUuid value; getSystemCode is only the name this
     * class gives that call.
     */
    public String getSystemCode() throws FMEServerException {
        return licensing_.getMachineUuid();
    }                
   
    public IFMELicenseStatus getLicenseStatus() throws FMEServerException {
        return licensing_.getLicenseStatus();
    }
    
    public void refreshLicenseFileFromLicenseServer() throws FMEServerException {
        licensing_.refreshLicenseFileFromLicenseServer();
    }
    
    public IFMELicenseServerRequestStatus getLicenseServerRefreshStatus() throws FMEServerException {
        return licensing_.getLicenseServerRefreshStatus();
    }
    
    public boolean isLicenseManagementEnabled() throws FMEServerException {
        return licensing_.isLicenseManagementEnabled();
    }

    /**
     * The super-user check comes from the security manager, not from the session.
     */
    public boolean isSuperUser() throws FMEServerException {
        return security_.isSuperUser();
    }           

    public List<IFMEProject> getProjects(Map<String, String> directives) throws FMEServerException {
        return projects_.getProjects(directives);
    }

    public List<IFMEProject> getProjectsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return projects_.getProjectsOwned(owner, directives);
    }

    public long getNumProjects(Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjects(directives);
    }

    public long getNumProjectsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjectsOwned(owner, directives);
    }        

    public List<IFMEProject> getProjectsRecent(String userName, Map<String, String> directives) throws FMEServerException {
        return projects_.getProjectsRecent(userName, directives);
    }

    public long getNumProjectsRecent(String userName, Map<String, String> directives) throws FMEServerException {
        return projects_.getNumProjectsRecent(userName, directives);
    }

    /**
     * addProject, updateProject and testProject all build a new server project from the bean
     * through createProject. All three therefore share one item mapping, and a change there
     * affects every one of them.
     */
    public void addProject(MutableProject project) throws FMEServerException {
        projects_.addProject(createProject(project));
    }

    /**
     * originalName is passed separately from the bean, whose own name createProject reads for the
     * new project object.
     */
    public void updateProject(String originalName, MutableProject project) throws FMEServerException {
        projects_.updateProject(originalName, createProject(project));
    }

    public IFMEProject getProject(String name) throws FMEServerException {
        return projects_.getProject(name);
    }

    public boolean removeProject(String name) throws FMEServerException {
        return projects_.removeProject(name);
    }

    /**
     * Unlike removeProject, which returns a boolean, this returns the manager's
     * IFMEProjectDeleteResult.
     */
    public IFMEProjectDeleteResult deepRemoveProject(String name) throws FMEServerException {
        return projects_.deepRemoveProject(name);
    }

    public IFMEProjectStatus testProject(MutableProject project) throws FMEServerException {
        return projects_.testProject(createProject(project));
    }
    
    /**
     * Converts the REST bean into a server project. The manager creates the project from the name
     * and description, then each bean list is added item by item with its item type. Most types
     * pass null as the second argument. Workspaces, custom formats, custom transformers and
     * templates pass their repository name, and schedules and cleanup tasks pass their category.
     * Empty lists add nothing, and a null list throws NullPointerException in its for-each loop.
     * Items go in by type in the fixed order below, and within a type in the bean's list order.
     */
    private IFMEProject createProject(MutableProject project) throws FMEServerException {
        IFMEProject newProject = projects_.createProject(project.getName(), project.getDescription());
        // Nested projects are added by name only, as PROJECT items with no repository.
        for (ProjectItem projectItem : project.getProjects()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.PROJECT, null, projectItem.getName());
        }
        for (ProjectItem repository : project.getRepositories()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.REPOSITORY, null, repository.getName());
        }
        // Repository-scoped items carry their repository name so that two items with the same name
        // in different repositories stay distinct.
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
        // Schedules use their category in the second slot where repository items use a repository
        // name.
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
        // This is the one loop whose third argument is not an item name: the resource name goes in
        // the second slot and the path in the third. For example, a resource R with path /data/in
        // becomes (SHAREDRESOURCEPATH, R, /data/in).
        for (ProjectResourcePathItem resource : project.getResourcePaths()) {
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
        for (ProjectItem account : project.getRoles()) {
            newProject.addItem(IFMEProjectItem.FMEProjectItemType.USERROLE, null, account.getName());
        }
        // Handed back to the caller, which passes it to the matching manager call.
        return newProject;
    }

    /**
     * The tag calls forward to the job router manager. getJobRouterTagSummaries takes no
     * directives and calls the manager's getAllTagSummaries.
     */
    public List<IFMEJobRouterTag> getJobRouterTags(Map<String, String> directives) throws FMEServerException {
        return jobRouter_.getTags(directives);
    }
    
    public List<IFMEJobRouterTag> getJobRouterTagSummaries() throws FMEServerException {
        return jobRouter_.getAllTagSummaries();
    }

    public long getNumJobRouterTags(Map<String, String> directives) throws FMEServerException {
        return jobRouter_.getNumTags(directives);
    }

    public IFMEJobRouterTag getJobRouterTag(String tagName) throws FMEServerException {
        return jobRouter_.getTag(tagName);
    }

    public boolean removeJobRouterTag(String tagName) throws FMEServerException {
        return jobRouter_.removeTag(tagName);
    }

    public IFMEJobRouterTag getDefaultJobRouterTag() throws FMEServerException {
        return jobRouter_.getDefaultTag();
    }

    /**
     * The default tag is set by name but removed with no argument. The removal's boolean is the
     * manager's answer.
     */
    public void setDefaultJobRouterTag(String tagName) throws FMEServerException {
        jobRouter_.setDefaultTag(tagName);
    }

    public boolean removeDefaultJobRouterTag() throws FMEServerException {
        return jobRouter_.removeDefaultTag();
    }

    /**
     * createJobRouterTag passes the caller's tag object to the manager's createTag, and
     * updateJobRouterTag passes it to updateTag.
     */
    public void createJobRouterTag(IFMEJobRouterTag tag) throws FMEServerException {
        jobRouter_.createTag(tag);
    }

    public void updateJobRouterTag(IFMEJobRouterTag tag) throws FMEServerException {
        jobRouter_.updateTag(tag);
    }
    
    /**
     * Builds an LDAP server object from its connection details. Like the other create* methods
     * here it declares no FMEServerException, while addLdapServer does.
     */
    public IFMELdapServer createLdapServer(String name, String host, int port, String user, String password) {
        return security_.createLdapServer(name, host, port, user, password);
    }        

    public List<IFMELdapServer> getLdapServers() throws FMEServerException {
        return security_.getLdapServers();
    }        

    public void addLdapServer(IFMELdapServer server) throws FMEServerException {
        security_.addLdapServer(server);
    }        

    public IFMELdapServer getLdapServer(String name) throws FMEServerException {
        return security_.getLdapServer(name);
    }        

    public void updateLdapServer(IFMELdapServer server) throws FMEServerException {
        security_.updateLdapServer(server);
    }        

    public boolean removeLdapServer(String name) throws FMEServerException {
        return security_.removeLdapServer(name);
    }        

    /**
     * The three names go to the manager in the same order: account, server, ldapAccount.
     */
    public void importUserAccount(String account, String server, String ldapAccount) throws FMEServerException {
        security_.importUserAccount(account, server, ldapAccount);
    }        

    public IFMELdapUserAccount getLinkedUserAccount(String account) throws FMEServerException {
        return security_.getLinkedUserAccount(account);
    }        

    /**
     * Mirrors importUserAccount for roles, but returns the manager's list of strings unchanged.
     */
    public List<String> importUserRole(String role, String server, String ldapRole) throws FMEServerException {
        return security_.importUserRole(role, server, ldapRole);
    }        

    public IFMELdapUserRole getLinkedUserRole(String role) throws FMEServerException {
        return security_.getLinkedUserRole(role);
    }

    public IFMEVersionControl getVersionControl() throws FMEServerException {
        return versionControl_.getVersionControl();
    }
    
    public void updateVersionControl(IFMEVersionControl versionControl) throws FMEServerException {
        versionControl_.updateVersionControl(versionControl);
    }
    
    /**
     * One call both enables and disables; the boolean chooses.
     */
    public void enableVersionControl(boolean enable) throws FMEServerException {
        versionControl_.enableVersionControl(enable);
    }
    
    public void resetVersionControl() throws FMEServerException {
        versionControl_.resetVersionControl();
    }
    
    public List<IFMECommit> getCommits(Map<String, String> directives) throws FMEServerException {
        return versionControl_.getCommits(directives);
    }
    
    public long getNumCommits(Map<String, String> directives) throws FMEServerException {
        return versionControl_.getNumCommits(directives);
    }
    
    /**
     * isForce goes to the manager untouched, for push and fetch alike.
     */
    public void pushCommitsToRemote(boolean isForce) throws FMEServerException {
        versionControl_.pushCommitsToRemote(isForce);
    }
    
    public void fetchCommitsFromRemote(boolean isForce) throws FMEServerException {
        versionControl_.fetchCommitsFromRemote(isForce);
    }
    
    /**
     * Takes a commit SHA and a path, and returns the manager's string for that item.
     */
    public String getItemFromCommit(String commitSha, String path) throws FMEServerException {
        return versionControl_.getItemFromCommit(commitSha, path);
    }

    //
    // Members the v3 resources use beyond the ones above; each passes its arguments to one manager.
    //

    /**
     * The UUID an ID string names, or null for null. A string that is no UUID is unprocessable.
     */
    public static UUID toUuid(String id) throws FMEServerException {
        if (id == null)
            return null;
        try {
            return UUID.fromString(id);
        }
        catch (IllegalArgumentException e) {
            // For the id "abc", UUID.fromString throws IllegalArgumentException, and the caller
            // gets UNPROCESSABLE_REQUEST with the message "abc" is not a valid ID, quotes
            // included. The IllegalArgumentException itself is not passed on as a cause. Being
            // static, this is also used by the private static toJavaApi.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                         "\"" + id + "\" is not a valid ID");
        }
    }

    /**
     * The current time of the server: "currentTime" and "timeZone".
     */
    public Map<String, String> getServerTime() throws FMEServerException {
        // Comes from the session directly, not from any manager field.
        return super.getSession().getServerTime();
    }

    // security: accounts, resources, tokens, UI configuration

    public List<IFMECategory> getAccessibleCategories(Map<String, String> directives) throws FMEServerException {
        // Only the categories and resources the manager reports as accessible, filtered by the
        // same kind of directives map as the full lists.
        return security_.getAccessibleCategories(directives);
    }

    public List<IFMEApplicationResource> getAccessibleApplicationResources(Map<String, String> directives) throws FMEServerException {
        return security_.getAccessibleApplicationResources(directives);
    }

    /**
     * There are two forms of the dependency query. This one takes a list of permission names; the
     * Updated form takes a map of permissions. Each calls the manager method of the same name.
     */
    public List<IFMEApplicationResource> getApplicationResourceDependencies(String category, String name, List<String> permissions) throws FMEServerException {
        return security_.getApplicationResourceDependencies(category, name, permissions);
    }

    public List<IFMEApplicationResource> getApplicationResourceDependenciesUpdated(String category, String name, Map<String, String> permissions) throws FMEServerException {
        return security_.getApplicationResourceDependenciesUpdated(category, name, permissions);
    }

    /**
     * The misspelled name is kept as it stands. It calls the manager's getNumApplicationResources
     * overload that takes a category, unlike getNumApplicationResources above, which takes
     * directives.
     */
    public long getNumApplicaitonResources(String category) throws FMEServerException {
        return security_.getNumApplicationResources(category);
    }

    /**
     * Takes a boxed Boolean and forwards it with no defaulting or unboxing in this class.
     */
    public void updateUserAccountPasswordChangeNeeded(String userName, Boolean passwordChangeNeeded) throws FMEServerException {
        security_.updateUserAccountPasswordChangeNeeded(userName, passwordChangeNeeded);
    }

    /**
     * Applies one flag to all accounts, so no user name is taken.
     */
    public void updateAllUserAccountPasswordChangeNeeded(Boolean passwordChangeNeeded) throws FMEServerException {
        security_.updateAllUserAccountPasswordChangeNeeded(passwordChangeNeeded);
    }

    /**
     * The tokens of the user, or of every user when userName is null.
     */
    public List<IFMEUserToken> getUserTokens(String userName, Map<String, String> directives) throws FMEServerException {
        return security_.getUserTokens(userName, directives);
    }

    public long getNumUserTokens(String userName, Map<String, String> directives) throws FMEServerException {
        return security_.getNumUserTokens(userName, directives);
    }

    /**
     * Enabling and disabling address the token by user name and token name, in that order.
     */
    public void enableUserToken(String userName, String name) throws FMEServerException {
        security_.enableUserToken(userName, name);
    }

    public void disableUserToken(String userName, String name) throws FMEServerException {
        security_.disableUserToken(userName, name);
    }

    /**
     * The token permission calls identify the token by user name and token name together, always
     * in that order and before the category or resource.
     */
    public List<IFMECategory> getTokenCategories(String userName, String name) throws FMEServerException {
        return security_.getTokenCategories(userName, name);
    }

    public void updateTokenCategoryPermissions(String userName, String name, IFMECategory category) throws FMEServerException {
        security_.updateTokenCategoryPermissions(userName, name, category);
    }

    /**
     * Removal takes the category by name, while updateTokenCategoryPermissions takes an
     * IFMECategory object.
     */
    public void removeTokenCategoryPermissions(String userName, String name, String category) throws FMEServerException {
        security_.removeTokenCategoryPermissions(userName, name, category);
    }

    public List<IFMEApplicationResource> getTokenResources(String userName, String name) throws FMEServerException {
        return security_.getTokenResources(userName, name);
    }

    public void updateTokenResourcePermissions(String userName, String name, IFMEApplicationResource resource) throws FMEServerException {
        security_.updateTokenResourcePermissions(userName, name, resource);
    }

    /**
     * Resource removal needs both a category and a resource name after the user and token names,
     * whereas the update takes an IFMEApplicationResource.
     */
    public void removeTokenResourcePermissions(String userName, String name, String category, String resource) throws FMEServerException {
        security_.removeTokenResourcePermissions(userName, name, category, resource);
    }

    /**
     * The UI configuration of the user (the signed-in user when userName is null).
     */
    public UIConfig getUserUIConfig(String userName) throws FMEServerException {
        // The manager's configuration is wrapped into a REST UIConfig by UIConfig.create before it
        // is returned. The add and set calls below instead take the configuration as a plain
        // string.
        return UIConfig.create(security_.getUserUIConfig(userName));
    }

    /**
     * Adds the given settings to the user's UI configuration.
     */
    public void addUserUIConfig(String userName, String uiConfig) throws FMEServerException {
        security_.addUserUIConfig(userName, uiConfig);
    }

    /**
     * Replaces the user's UI configuration.
     */
    public void setUserUIConfig(String userName, String uiConfig) throws FMEServerException {
        security_.setUserUIConfig(userName, uiConfig);
    }

    // password reset

    public IFMEPasswordReset getPasswordReset() throws FMEServerException {
        // The password reset settings have their own manager, separate from security_.
        return passwordReset_.getPasswordReset();
    }

    public void enablePasswordReset(Boolean enabled) throws FMEServerException {
        passwordReset_.enablePasswordReset(enabled);
    }

    /**
     * Takes the concrete FMEPasswordReset class, not the IFMEPasswordReset interface that
     * getPasswordReset returns.
     */
    public void updatePasswordReset(FMEPasswordReset passwordReset) throws FMEServerException {
        passwordReset_.updatePasswordReset(passwordReset);
    }

    /**
     * Sets the password of the signed-in user, whose password reset asked for one.
     */
    public void resetPassword(String newPassword) throws FMEServerException {
        passwordReset_.resetPassword(newPassword);
    }

    // repositories, recent workspaces, packages, version control

    public List<IFMEItemSummary> getRecentWorkspaceSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        // Recent workspaces are per user, and the count method takes the same user name and
        // directives.
        return repository_.getRecentWorkspaceSummaries(userName, directives);
    }

    public long getNumRecentWorkspaceSummaries(String userName, Map<String, String> directives) throws FMEServerException {
        return repository_.getNumRecentWorkspaceSummaries(userName, directives);
    }

    /**
     * The workspace, or null when the repository or the workspace does not exist.
     */
    public IFMEWorkspace getWorkspaceNullable(String repositoryName, String workspaceName) throws FMEServerException {
        try {
            // Two routes lead to null: the repository manager returning null for the repository,
            // or getWorkspace returning null itself.
            IFMERepository repository = repository_.getRepository(repositoryName);
            return (repository == null) ? null : repository.getWorkspace(workspaceName);
        }
        catch (FMEServerException e) {
            // A NOT_FOUND from either lookup becomes null too. Every other exception type is
            // rethrown unchanged, so callers still see permission and server errors.
            if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.NOT_FOUND)
                return null;
            throw e;
        }
    }

    /**
     * Registers a package whose file was written to the engine's shared resource; false when the
     * server did not register it.
     */
    public boolean registerUploadedPackage(IFMEPackage fmePackage) throws FMEServerException {
        return repository_.registerUploadedPackage(fmePackage);
    }

    /**
     * The repository name, item name and commit message go to the version control manager
     * unchanged.
     */
    public void commitItem(String repositoryName, String itemName, String commitMessage) throws FMEServerException {
        versionControl_.commitItem(repositoryName, itemName, commitMessage);
    }

    // projects

    public void updateProjectIcon(String name, String iconFilePath) throws FMEServerException {
        // Icons move as file paths, not bytes. Each path is handed to the projects manager as is.
        projects_.updateProjectIcon(name, iconFilePath);
    }

    /**
     * Writes the project's icon to the file path.
     */
    public void getProjectIcon(String name, String iconFilePath) throws FMEServerException {
        projects_.getProjectIcon(name, iconFilePath);
    }

    public void removeProjectIcon(String name) throws FMEServerException {
        projects_.removeProjectIcon(name);
    }

    // jobs: metrics, engine manager and queue nodes

    public IFMEJobMetrics getJobMetrics() throws FMEServerException {
        // Job metrics come from transformation_, while the node lists below come from
        // transformationConfig_.
        return transformation_.getJobMetrics();
    }

    public List<IFMEEngineManagerNodeInfo> getEngineManagerNodes() throws FMEServerException {
        return transformationConfig_.getEngineManagerNodes();
    }

    public List<IFMEQueueNodeInfo> getQueueNodes() throws FMEServerException {
        return transformationConfig_.getQueueNodes();
    }

    public IFMEQueueNodeInfo getQueueNode(String name) throws FMEServerException {
        return transformationConfig_.getQueueNode(name);
    }

    /**
     * Only the name, host and port are read from the bean. addQueueNode and testQueueNode unpack
     * it the same way, so a new bean field would have to be forwarded in both.
     */
    public void addQueueNode(MutableQueueNodeInfo queueNode) throws FMEServerException {
        transformationConfig_.addQueueNode(queueNode.getName(), queueNode.getHost(), queueNode.getPort());
    }

    public void removeQueueNode(String name) throws FMEServerException {
        transformationConfig_.removeQueueNode(name);
    }

    public IFMEQueueNodeStatus testQueueNode(MutableQueueNodeInfo queueNode) throws FMEServerException {
        return transformationConfig_.testQueueNode(queueNode.getName(), queueNode.getHost(), queueNode.getPort());
    }

    // licensing: pay as you go

    public IFMELicenseServerRequestStatus getPAYGRequestStatus() throws FMEServerException {
        // The pay-as-you-go and dynamic engine queries all go to the licensing manager and take no
        // arguments.
        return licensing_.getPAYGRequestStatus();
    }

    public IFMEDynamicEngineConfig getDynamicEngineConfig() throws FMEServerException {
        return licensing_.getDynamicEngineConfig();
    }

    public IFMEDynamicEngineCredit getDynamicEngineCredit() throws FMEServerException {
        return licensing_.getDynamicEngineCredit();
    }

    public IFMEDynamicEngineUsageFileInfo generateDynamicEngineUsageFile() throws FMEServerException {
        return licensing_.generateDynamicEngineUsageFile();
    }

    // apps

    public List<IFMEServerApp> getServerApps() throws FMEServerException {
        // There are two listing forms: unpaged, and paged with limit before offset. The app suite
        // and automation app lists use that same order.
        return apps_.getServerApps();
    }

    public List<IFMEServerApp> getServerApps(int limit, int offset) throws FMEServerException {
        return apps_.getServerApps(limit, offset);
    }

    public long getNumServerApps() throws FMEServerException {
        return apps_.getNumServerApps();
    }

    public IFMEServerApp getServerApp(String name) throws FMEServerException {
        return apps_.getServerApp(name);
    }

    /**
     * The app the request defines, named name and running with the token value ("" for none).
     */
    public IFMEServerApp createApp(String name, UpdateServerAppBase app, String tokenValue) throws FMEServerException {
        // The parameter list is built here. A null list from the bean becomes an empty one, and
        // each entry is copied into an FMEServerAppParameter with its name, rawValue(),
        // show-in-app flag and use-default flag.
        List<IFMEServerAppParameter> parameters = new ArrayList<IFMEServerAppParameter>();
        if (app.getParameters() != null)
            for (IServerAppParameter p : app.getParameters())
                parameters.add(new FMEServerAppParameter(p.getName(), p.rawValue(), p.getShowInApp(), p.getUseDefaultValue()));
        UpdateServerAppStyling styling = app.getStyling();
        // Boolean.TRUE.equals turns a null requireAuth or runImmediately into false, so only an
        // explicit TRUE enables either one. Nothing here calls apps_; the built app reaches the
        // server only when passed to addServerApp or updateServerApp.
        return new FMEServerApp(name, app.getDescription(), app.getRepository(), app.getWorkspace(), app.getService(),
                                Boolean.TRUE.equals(app.getRequireAuth()), Boolean.TRUE.equals(app.getRunImmediately()),
                                app.getAuthorizedRoles(), parameters,
                                (styling == null) ? null : new FMEServerAppStyling(styling.getBackgroundColor(), styling.getBrowserTitle(), styling.getFooterText()),
                                tokenValue);
    }

    public void addServerApp(IFMEServerApp app) throws FMEServerException {
        apps_.addServerApp(app);
    }

    public void updateServerApp(IFMEServerApp app) throws FMEServerException {
        apps_.updateServerApp(app);
    }

    public void removeServerApp(String name) throws FMEServerException {
        apps_.removeServerApp(name);
    }

    /**
     * Changes only the owner, addressed by app name, without rebuilding the app object.
     */
    public void updateServerAppOwner(String name, String owner) throws FMEServerException {
        apps_.updateServerAppOwner(name, owner);
    }

    /**
     * Copies the file at the path of the shared resource into the app's file of the type.
     */
    public void updateServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
        apps_.updateServerAppFile(name, fileType, sharedResourceName, path);
    }

    /**
     * Removal needs only the app name and file type; no shared resource or path is involved.
     */
    public void removeServerAppFile(String name, IFMEServerApp.FileType fileType) throws FMEServerException {
        apps_.removeServerAppFile(name, fileType);
    }

    /**
     * Fails with an authorization error when the signed-in user may not run the app.
     */
    public void isPermittedToRunServerApp(String name) throws FMEServerException {
        apps_.isPermittedToRunServerApp(name);
    }

    // app suites

    public List<IFMEServerAppSuite> getServerAppSuites() throws FMEServerException {
        return apps_.getServerAppSuites();
    }

    public List<IFMEServerAppSuite> getServerAppSuites(int limit, int offset) throws FMEServerException {
        return apps_.getServerAppSuites(limit, offset);
    }

    public long getNumServerAppSuites() throws FMEServerException {
        return apps_.getNumServerAppSuites();
    }

    public IFMEServerAppSuite getServerAppSuite(String name) throws FMEServerException {
        return apps_.getServerAppSuite(name);
    }

    /**
     * The suite beans expose public fields. On add the name comes from the bean, but on update it
     * comes from the name argument. Both routes convert the styling with toStyling before
     * ServerAppSuiteUtils.toJavaApi.
     */
    public void addServerAppSuite(AddServerAppSuite suite) throws FMEServerException {
        apps_.addServerAppSuite(ServerAppSuiteUtils.toJavaApi(suite.name, suite.description, suite.requireAuth,
                                                              suite.authorizedRoles, toStyling(suite.styling), suite.links));
    }

    public void updateServerAppSuite(String name, UpdateServerAppSuite suite) throws FMEServerException {
        apps_.updateServerAppSuite(ServerAppSuiteUtils.toJavaApi(name, suite.description, suite.requireAuth,
                                                                 suite.authorizedRoles, toStyling(suite.styling), suite.links));
    }

    /**
     * ServerAppSuiteUtils.toJavaApi receives UpdateServerAppStyling, so the suite's styling is
     * copied field by field: background color, browser title and footer text. A null suite styling
     * stays null.
     */
    private static UpdateServerAppStyling toStyling(UpdateServerAppSuiteStyling suiteStyling) {
        if (suiteStyling == null)
            return null;
        UpdateServerAppStyling styling = new UpdateServerAppStyling();
        styling.setBackgroundColor(suiteStyling.backgroundColor);
        styling.setBrowserTitle(suiteStyling.browserTitle);
        styling.setFooterText(suiteStyling.footerText);
        return styling;
    }

    public void removeServerAppSuite(String name) throws FMEServerException {
        apps_.removeServerAppSuite(name);
    }

    public void updateServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
        apps_.updateServerAppSuiteFile(name, fileType, sharedResourceName, path);
    }

    public void removeServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType) throws FMEServerException {
        apps_.removeServerAppSuiteFile(name, fileType);
    }

    /**
     * Link files are addressed by the suite name plus the link's UUID, which callers supply
     * already parsed.
     */
    public void updateServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
        apps_.updateServerAppSuiteLinkFile(name, linkID, fileType, sharedResourceName, path);
    }

    public void removeServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType) throws FMEServerException {
        apps_.removeServerAppSuiteLinkFile(name, linkID, fileType);
    }

    /**
     * Fails with an authorization error when the signed-in user may not run the app suite.
     */
    public void isPermittedToRunServerAppSuite(String name) throws FMEServerException {
        apps_.isPermittedToRunServerAppSuite(name);
    }

    // automation apps

    public List<IFMEServerAutomationApp> getServerAutomationApps() throws FMEServerException {
        return apps_.getServerAutomationApps();
    }

    public List<IFMEServerAutomationApp> getServerAutomationApps(int limit, int offset) throws FMEServerException {
        return apps_.getServerAutomationApps(limit, offset);
    }

    public long getNumServerAutomationApps() throws FMEServerException {
        return apps_.getNumServerAutomationApps();
    }

    /**
     * Automation apps are keyed by UUID. The String-ID methods parse with toUuid, so a malformed
     * ID raises UNPROCESSABLE_REQUEST and a null ID reaches the manager as null.
     */
    public IFMEServerAutomationApp getServerAutomationApp(String id) throws FMEServerException {
        return apps_.getServerAutomationApp(toUuid(id));
    }

    /**
     * Fails with a conflict when an automation app of that name exists.
     */
    public void checkNewServerAutomationAppNameValid(String name) throws FMEServerException {
        apps_.checkNewServerAutomationAppNameValid(null, name);
    }

    /**
     * Fails with a conflict when an automation app other than the one of the ID has that name.
     */
    public void checkNewServerAutomationAppNameValid(String id, String name) throws FMEServerException {
        apps_.checkNewServerAutomationAppNameValid(toUuid(id), name);
    }

    /**
     * Add takes an already parsed UUID, while update takes a string and parses it. Both build the
     * API object through the same private toJavaApi.
     */
    public void addServerAutomationApp(UUID id, UpdateServerAutomationApp app, String tokenValue) throws FMEServerException {
        apps_.addServerAutomationApp(toJavaApi(id, app, tokenValue));
    }

    public void updateServerAutomationApp(String id, UpdateServerAutomationApp app, String tokenValue) throws FMEServerException {
        apps_.updateServerAutomationApp(toJavaApi(toUuid(id), app, tokenValue));
    }

    /**
     * Maps the bean's public fields onto ServerAutomationAppUtils.toJavaApi. automationID is
     * parsed with toUuid, so an invalid one fails before anything is sent. The token is reduced to
     * its name, or null when the bean has none. tokenValue comes separately from the caller.
     */
    private static IFMEServerAutomationApp toJavaApi(UUID id, UpdateServerAutomationApp app, String tokenValue) throws FMEServerException {
        return ServerAutomationAppUtils.toJavaApi(id, app.name, app.description, toUuid(app.automationID),
                                                  (app.token == null) ? null : app.token.getName(), tokenValue,
                                                  app.styling, app.authorizedRoles, app.runImmediately, app.parameters);
    }

    public void removeServerAutomationApp(String id) throws FMEServerException {
        apps_.removeServerAutomationApp(toUuid(id));
    }

    public void updateServerAutomationAppFile(String id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
        apps_.updateServerAutomationAppFile(toUuid(id), fileType, sharedResourceName, path);
    }

    public void removeServerAutomationAppFile(String id, IFMEServerAutomationApp.FileType fileType) throws FMEServerException {
        apps_.removeServerAutomationAppFile(toUuid(id), fileType);
    }

    /**
     * Fails with an authorization error when the signed-in user may not run the automation app.
     */
    public void isPermittedToRunServerAutomationApp(UUID id) throws FMEServerException {
        // Takes a UUID directly, unlike the other automation app methods, which take the ID as a
        // string.
        apps_.isPermittedToRunServerAutomationApp(id);
    }

    // automations

    public List<IFMEAutomation> getAutomations(int offset, int limit, String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException {
        // Automation listing takes offset before limit, the reverse of the app, suite and
        // automation app lists; for example, offset 20 and limit 10 go through as (20, 10). The
        // tag, ownership and running filters pass unchanged. getNumAutomations takes the same
        // filters without paging and returns an int rather than a long.
        return automations_.getAutomations(offset, limit, tag, ownership, running);
    }

    public int getNumAutomations(String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException {
        return automations_.getNumAutomations(tag, ownership, running);
    }

    /**
     * The recent automations are per user and also paged offset first, then limit.
     */
    public List<IFMEAutomation> getRecentAutomations(String userName, int offset, int limit) throws FMEServerException {
        return automations_.getRecentAutomations(userName, offset, limit);
    }

    public long getNumRecentAutomations(String userName) throws FMEServerException {
        return automations_.getNumRecentAutomations(userName);
    }

    public IFMEAutomation getAutomation(String id) throws FMEServerException {
        return automations_.getAutomation(toUuid(id));
    }

    /**
     * Adds an empty automation; returns its ID.
     */
    public String addAutomation(String name, List<String> tags) throws FMEServerException {
        // The manager's returned ID is turned into its string form with toString before being
        // returned.
        return automations_.addAutomation(name, tags).toString();
    }

    public void updateAutomation(String id, String name, List<String> tags) throws FMEServerException {
        automations_.updateAutomation(toUuid(id), name, tags);
    }

    public void updateAutomationHasJsonPrompt(String id, Boolean hasJsonPrompt) throws FMEServerException {
        automations_.updateAutomationHasJsonPrompt(toUuid(id), hasJsonPrompt);
    }

    public void removeAutomation(String id) throws FMEServerException {
        automations_.removeAutomation(toUuid(id));
    }

    /**
     * Starts (enabled) or stops the automation; the logging mode may be null.
     */
    public IFMEAutomationStatus enableAutomation(String id, boolean enabled, FMEAutomationLoggingMode loggingMode) throws FMEServerException {
        // Starting and stopping both go through this one call; the boolean chooses.
        return automations_.enableAutomation(toUuid(id), enabled, loggingMode);
    }

    public IFMEAutomationLogStatus getAutomationStatus(String id) throws FMEServerException {
        return automations_.getAutomationStatus(toUuid(id));
    }

    public IFMEAutomationCanvas getAutomationCanvas(String id) throws FMEServerException {
        return automations_.getAutomationCanvas(toUuid(id));
    }

    /**
     * The thumbnail travels as a string in both directions.
     */
    public String getAutomationThumbnail(String id) throws FMEServerException {
        return automations_.getAutomationThumbnail(toUuid(id));
    }

    public void updateAutomationThumbnail(String id, String thumbnail) throws FMEServerException {
        automations_.updateAutomationThumbnail(toUuid(id), thumbnail);
    }

    /**
     * The manual parameters of the automation as JSON text.
     */
    public String getAutomationManualParametersJsonById(String id) throws FMEServerException {
        return automations_.getAutomationManualParametersJson(toUuid(id));
    }

    public void updateAutomationManualParameters(String id, List<IFMEAutomationManualParameter> parameters) throws FMEServerException {
        automations_.updateAutomationManualParameters(toUuid(id), parameters);
    }

    /**
     * There are two validation forms. This one checks the node against the globals only; the other
     * also passes an automation ID, parsed by toUuid, and a name.
     */
    public IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String, String> globals) throws FMEServerException {
        return automations_.validateAutomationNode(node, globals);
    }

    /**
     * Validates the node as part of the automation of the ID and name.
     */
    public IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String, String> globals, String id, String name) throws FMEServerException {
        return automations_.validateAutomationNode(node, globals, toUuid(id), name);
    }

    /**
     * Calls the manager's triggerManual with the parsed ID and the message map.
     */
    public void triggerAutomationByManual(String id, Map<String, String> message) throws FMEServerException {
        automations_.triggerManual(toUuid(id), message);
    }

    /**
     * Triggers the automation from the automation app, running as the token's user.
     */
    public void triggerAutomationByManualApp(String id, String automationAppId, String automationAppName, String token, Map<String, String> message) throws FMEServerException {
        // Both the automation ID and the automation app ID are parsed with toUuid, so either one
        // being malformed fails before any trigger. The app name, token and message pass
        // unchanged.
        automations_.triggerManualApp(toUuid(id), toUuid(automationAppId), automationAppName, token, message);
    }

    public void triggerAutomationBySchedule(String id, String scheduleId) throws FMEServerException {
        // The schedule ID is parsed with toUuid as well, just like the automation ID.
        automations_.triggerSchedule(toUuid(id), toUuid(scheduleId));
    }

    /**
     * Only the automation ID is parsed; eventId passes as a plain string. The four flags, the sort
     * string and the offset-then-limit pair go to the manager in the order shown.
     */
    public IFMEAutomationLog getAutomationLog(String id, String eventId, boolean logAction, boolean error, boolean warning, boolean inform, String sort, int offset, int limit) throws FMEServerException {
        return automations_.getAutomationLog(toUuid(id), eventId, logAction, error, warning, inform, sort, offset, limit);
    }

    /**
     * Writes the filtered log of the automation to a file on a shared resource.
     */
    public IFMEAutomationLogFileInfo generateAutomationLogFile(String id, boolean logAction, boolean error, boolean warning, boolean inform, String sort) throws FMEServerException {
        // Takes the same four flags and sort as getAutomationLog, but has no event ID and no
        // paging.
        return automations_.generateAutomationLogFile(toUuid(id), logAction, error, warning, inform, sort);
    }

    public void clearAutomationLog(String id) throws FMEServerException {
        automations_.clearAutomationLog(toUuid(id));
    }

    public List<IFMEAutomationEventId> getAutomationEventIds(String id) throws FMEServerException {
        return automations_.getAutomationEventIds(toUuid(id));
    }

    public List<IFMEAutomationMetrics> getAutomationMetrics(String id) throws FMEServerException {
        return automations_.getAutomationMetrics(toUuid(id));
    }

    /**
     * The workspace components of the automation, one per repository workspace.
     */
    public List<IFMEAutomationNode> getUniqueAutomationWorkspaceNodes(String id) throws FMEServerException {
        return automations_.getUniqueAutomationWorkspaceNodes(toUuid(id));
    }

    /**
     * With no arguments, the general message keys come back. The overload below takes a repository
     * and a workspace instead.
     */
    public SchemaProperties getAutomationMessageKeys() throws FMEServerException {
        return automations_.getAutomationMessageKeys();
    }

    /**
     * The message keys a workspace component of the repository workspace adds.
     */
    public SchemaProperties getAutomationMessageKeys(String repositoryName, String workspaceName) throws FMEServerException {
        return automations_.getAutomationMessageKeys(repositoryName, workspaceName);
    }

    public List<String> getAutomationTags() throws FMEServerException {
        return automations_.getAutomationTags();
    }

    /**
     * Tags are plain strings, added and removed by value.
     */
    public void addAutomationTag(String tag) throws FMEServerException {
        automations_.addAutomationTag(tag);
    }

    public void removeAutomationTag(String tag) throws FMEServerException {
        automations_.removeAutomationTag(tag);
    }

    /**
     * Fails with an authorization error when the signed-in user may not trigger the automation's
     * webhooks.
     */
    public void isPermittedTriggerWebhook(String id) throws FMEServerException {
        automations_.isPermittedTriggerWebhook(toUuid(id));
    }

    /**
     * Asks a public IP echo service, over plain HTTP, for this machine's outward address. The
     * answer is used only when the status is 2xx, a body is present, and the trimmed body is an
     * IPv4 or IPv6 literal. Otherwise the result is an empty string. Every call builds a new
     * client and makes a new request, and the licensing call that needs the IP waits for it.
     */
    private String getPublicIp() {
        try {
            // The client builder is protected, so a subclass can supply a different client for
            // this lookup.
            HttpClient client = createHttpClient_AcceptsUntrustedCerts();
            HttpGet request = new HttpGet("http://checkip.amazonaws.com/");
            HttpResponse response = client.execute(request);

            // For example, a 200 or a 204 passes, and a 404 or a 500 falls through to the empty
            // result.
            int status = response.getStatusLine().getStatusCode();
            if ((status >= 200) && (status < 300)){
                HttpEntity entity = response.getEntity();
                if (entity != null){
                    String publicIp = EntityUtils.toString(entity);
                    if (publicIp != null) {
                        // Trimming lets a body with a trailing newline pass the address check
                        // below.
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
        // Reached on every failure path, including any exception swallowed by the empty catch.
        return "";
    }

    /**
     * Builds a new HttpClient on every call. Trust comes from SSLContexts.createDefault() and
     * hostname checks from the library's default verifier. Both are wired into the https socket
     * factory, while http uses the plain socket factory.
     */
    protected HttpClient createHttpClient_AcceptsUntrustedCerts() throws Exception
    {
        HttpClientBuilder builder = HttpClientBuilder.create();

        // use the default trust material.
        //
        SSLContext sslContext = SSLContexts.createDefault();
        // The same context also feeds the SSL socket factory registered for https below.
        builder.setSslcontext(sslContext);

        // verify hostnames as usual.
        HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();

        // create an SSL Socket Factory and a Registry to register it.
        //
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
        // The registry maps only the scheme names http and https to socket factories, so no other
        // scheme has one.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", sslSocketFactory)
                .build();

        // now, we create connection-manager using our Registry.
        //      -- allows multi-threaded use
        PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager( socketFactoryRegistry );
        // Setting the manager here makes the client open its connections through the registry
        // above.
        builder.setConnectionManager( connMgr );

        // finally, build the HttpClient
        return builder.build();
    }
}
