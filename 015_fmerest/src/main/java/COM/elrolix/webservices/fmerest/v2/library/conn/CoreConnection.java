/*
 * Gives REST resources a single facade over three managers of a server session. The repository
 * manager handles repositories and services, the transformation manager handles jobs, engines and
 * log files, and the security manager handles accounts, roles, tokens, categories, permissions and
 * application resources. The managers are fetched once in the constructor and reused, methods
 * forward their arguments unchanged, and manager exceptions reach the caller. The only conversions
 * are in submitJob(Request) and transactJob, which unwrap the Request bean, and in transactJob,
 * which also wraps the outcome in a Result bean.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMELogFileInfo;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEStreamReader;
import COM.elrolix.fmeserver.api.IFMEStreamWriter;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoreConnection extends AbstractConnection {
    /**
     * The repository manager backs the repository and service methods, such as getRepositories and
     * addService.
     */
    private final IFMERepositoryManager repoman;
    /**
     * The transformation manager backs job submission, job queries, engine counts, pause state and
     * log files.
     */
    private final IFMETransformationManager tranman;
    /**
     * The security manager backs accounts, roles, tokens, categories, permissions and application
     * resources.
     */
    private final IFMESecurityManager secman;


    /**
     * Each manager is taken from the session here and never again, so every call on this object
     * goes to the same three managers.
     */
    public CoreConnection (IFMEServerSession session) {
        super(session);
        repoman = session.getRepositoryManager();
        secman = session.getSecurityManager();
        tranman = session.getTransformationManager();
    }

    /**
     * Built by the session rather than the repository manager, and the returned service is the
     * type that addService and updateService take.
     */
    public IFMEService createService() {
        return super.getSession().createService();
    }

    /**
     * Also built by the session. The raw request it returns is the type the three-argument
     * submitJob accepts, unlike the Request bean taken by the other submit methods.
     */
    public IFMETransformationRequest createTransformationRequest(String sTransformation, String sRepository, String sName) {
        return super.getSession().createTransformationRequest(sTransformation, sRepository, sName);
    }

    public boolean serviceExists(String name) throws FMEServerException {
        return repoman.serviceExists(name);
    }

    /**
     * Returns the manager's ArrayList as is, and directives go through unchanged, as in every
     * other method here that takes a directives map.
     */
    public ArrayList<IFMERepository> getRepositories(Map<String,String> directives) throws FMEServerException {
        return repoman.getRepositories(directives);
    }

    public IFMEPropertyAccessor getPropertyAccessor(Map<String,String> directives) throws FMEServerException {
        return repoman.getPropertyAccessor(directives);
    }

    public void addRepository(String name, String description) throws FMEServerException {
        repoman.addRepository(name, description);
    }

    public IFMEService getService(String name) throws FMEServerException {
        return repoman.getService(name);
    }

    /**
     * The boolean is the manager's answer, and this class does not check for existence first.
     */
    public boolean removeService(String name) throws FMEServerException {
        return repoman.removeService(name);
    }

    public void updateService(IFMEService service) throws FMEServerException {
        repoman.updateService(service);
    }

    public ArrayList<IFMEService> getServices(Map<String,String> directives) throws FMEServerException {
        return repoman.getServices(directives);
    }

    public boolean removeRepository(String name) throws FMEServerException {
        return repoman.removeRepository(name);
    }

    public boolean repositoryExists(String name) throws FMEServerException {
        return repoman.repositoryExists(name);
    }

    public long getNumRepositories(Map<String,String> directives) throws FMEServerException {
        return repoman.getNumRepositories(directives);
    }

    public void addService(IFMEService service) throws FMEServerException {
        repoman.addService(service);
    }

    public IFMERepository getRepository(String name) throws FMEServerException {
        return repoman.getRepository(name);
    }


    /**
     * The flag is passed straight to the manager, and isPaused reads the resulting state back from
     * the manager rather than from this class.
     */
    public void pause(boolean bPause) throws FMEServerException {
        tranman.pause(bPause);
    }

    public boolean isPaused() throws FMEServerException {
        return tranman.isPaused();
    }

    public long getNumRunningJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getNumRunningJobs(directives);
    }

    public ArrayList<IFMEJob> getQueuedJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getQueuedJobs(directives);
    }

    public IFMELogFileInfo getLogFileInfo(long jobID) throws FMEServerException {
        return tranman.getLogFileInfo(jobID);
    }

    public long getNumFMEEngines(Map<String,String> directives) throws FMEServerException {
        return tranman.getNumFMEEngines(directives);
    }

    public IFMEJob getJob(long jobID) throws FMEServerException {
        return tranman.getJob(jobID);
    }

    /**
     * Hands the manager request.original, the underlying transformation request held by the
     * Request bean, and returns the manager's long unchanged.
     */
    public long submitJob(Request request) throws FMEServerException {
        return tranman.submitJob(request.original);
    }

    public void abortJob(long jobID) throws FMEServerException {
        tranman.abortJob(jobID);
    }

    /**
     * The caller supplies the result object, which is passed to the manager with the job ID, and
     * the manager's boolean is returned as is.
     */
    public boolean getJobResult(long jobID, IFMETransformationResult result) throws FMEServerException {
        return tranman.getJobResult(jobID, result);
    }

    /**
     * filename is passed to the manager with the job ID, and the boolean reply comes straight from
     * the manager.
     */
    public boolean getLogFile(long jobID, String filename) throws FMEServerException {
        return tranman.getLogFile(jobID, filename);
    }

    public long getNumQueuedJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getNumQueuedJobs(directives);
    }

    public ArrayList<IFMEEngine> getFMEEngines(Map<String,String> directives) throws FMEServerException {
        return tranman.getFMEEngines(directives);
    }

    public boolean logFileExists(long jobID) throws FMEServerException {
        return tranman.logFileExists(jobID);
    }

    public void deleteCompletedJobs(Map<String,String> directives) throws FMEServerException {
        tranman.deleteCompletedJobs(directives);
    }

    public ArrayList<IFMEJob> getCompletedJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getCompletedJobs(directives);
    }

    public long getNumCompletedJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getNumCompletedJobs(directives);
    }

    public ArrayList<IFMEJob> getRunningJobs(Map<String,String> directives) throws FMEServerException {
        return tranman.getRunningJobs(directives);
    }

    /**
     * Takes a directives map in place of the single job ID that abortJob takes.
     */
    public void abortJobs(Map<String,String> directives) throws FMEServerException {
        tranman.abortJobs(directives);
    }

    /**
     * This overload serves raw requests with stream readers and writers, and the request and both
     * lists go to the manager as given.
     */
    public long submitJob(
		IFMETransformationRequest request,
		ArrayList<IFMEStreamReader> readers,
		ArrayList<IFMEStreamWriter> writers
	) throws FMEServerException {
		return tranman.submitJob(request, readers, writers);
    }

    /**
     * Unlike submitJob, the manager's reply is converted with Result.create, so callers get the
     * REST Result bean rather than the manager's result type.
     */
    public Result transactJob(Request request) throws FMEServerException {
        return Result.create(tranman.transactJob(request.original));
    }

    /**
     * Returns the resource object from the security manager; addApplicationResource and
     * updateApplicationResource are the calls that take it.
     */
    public IFMEApplicationResource createApplicationResource(
        String resourceName, String displayName, String clientID, String category)
    {
        return secman.createApplicationResource(resourceName, displayName, clientID, category);
    }

    /**
     * The arguments are ordered with the new password first, then the user name and the current
     * password, which is the same order the manager takes.
     */
    public boolean updateUserAccountPassword(String newUserPassword,String userName,String userPassword)
        throws FMEServerException
    {
        return secman.updateUserAccountPassword(newUserPassword, userName, userPassword);
    }

    public List<IFMEApplicationResource> getApplicationResources(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getApplicationResources(directives);
    }

    /**
     * Returns an account object from the security manager, and addUserAccount and
     * updateUserAccount take that type.
     */
    public IFMEUserAccount createUserAccount(String userName, String userPassword) {
        return secman.createUserAccount(userName, userPassword);
    }

    public void updateUserRole(IFMEUserRole userRole) throws FMEServerException {
        secman.updateUserRole(userRole);
    }

    public boolean removeUserAccount(String name) throws FMEServerException {
        return secman.removeUserAccount(name);
    }

    /**
     * Tokens are looked up by user name, as they are in hasUserTokenExpired, userTokenExists and
     * removeUserToken.
     */
    public IFMEUserToken getUserToken(String userName) throws FMEServerException {
        return secman.getUserToken(userName);
    }

    public IFMEUserAccount getUserAccount(String name) throws FMEServerException {
        return secman.getUserAccount(name);
    }

    public IFMEUserRole createUserRole(String name) {
        return secman.createUserRole(name);
    }

    public void updateUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        secman.updateUserAccount(userAccount);
    }

    public List<IFMEUserAccount> getUserAccounts(Map<String,String> directives) throws FMEServerException {
        return secman.getUserAccounts(directives);
    }

    public long getNumUserAccounts(Map<String,String> directives) throws FMEServerException {
        return secman.getNumUserAccounts(directives);
    }

    public IFMEApplicationResource getApplicationResource(String category, String name)
        throws FMEServerException
    {
        return secman.getApplicationResource(category, name);
    }

    public boolean hasUserTokenExpired(String userName) throws FMEServerException {
        return secman.hasUserTokenExpired(userName);
    }

    public void updateCategory(IFMECategory category) throws FMEServerException {
        secman.updateCategory(category);
    }

    public boolean userRoleExists(String name) throws FMEServerException {
        return secman.userRoleExists(name);
    }

    public long getNumCategories(Map<String,String> directives) throws FMEServerException {
        return secman.getNumCategories(directives);
    }

    public boolean removeUserToken(String userName) throws FMEServerException {
        return secman.removeUserToken(userName);
    }

    public IFMEUserRole getUserRole(String name) throws FMEServerException {
        return secman.getUserRole(name);
    }

    public boolean removeUserRole(String name) throws FMEServerException {
        return secman.removeUserRole(name);
    }

    public boolean applicationResourceExists(String category, String name)
        throws FMEServerException
    {
        return secman.applicationResourceExists(category, name);
    }

    public boolean categoryExists(String name) throws FMEServerException {
        return secman.categoryExists(name);
    }

    public boolean userTokenExists(String userName) throws FMEServerException {
        return secman.userTokenExists(userName);
    }

    /**
     * updateUserToken and addUserToken both pair a user name with a token object, for example one
     * built by createUserToken.
     */
    public void updateUserToken(String userName, IFMEUserToken userToken)
        throws FMEServerException
    {
        secman.updateUserToken(userName, userToken);
    }

    public void addUserToken(String userName, IFMEUserToken userToken)
        throws FMEServerException
    {
        secman.addUserToken(userName, userToken);
    }

    public boolean userAccountExists(String name) throws FMEServerException {
        return secman.userAccountExists(name);
    }


    public IFMECategory getCategory(String name) throws FMEServerException {
        return secman.getCategory(name);
    }

    /**
     * Returns the permission list the manager reports, whose entries are the type createCategory
     * takes for its two permission lists.
     */
    public List<IFMEPermission> getPermissions(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getPermissions(directives);
    }

    public List<IFMEUserRole> getUserRoles(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getUserRoles(directives);
    }

    public List<IFMECategory> getCategories(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getCategories(directives);
    }

    /**
     * categoryPermissions and resourcePermissions are separate lists passed in that order, and the
     * new category reaches the manager through addCategory or updateCategory.
     */
    public IFMECategory createCategory(
        String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions)
    {
        return secman.createCategory(name, displayName, categoryPermissions, resourcePermissions);
    }

    /**
     * The permission check happens in the security manager, and this method only forwards the name
     * and directives and returns the manager's boolean.
     */
    public boolean isPermitted(String permissionName, Map<String,String> directives)
        throws FMEServerException
    {
        return secman.isPermitted(permissionName, directives);
    }

    public void addUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
        secman.addUserAccount(userAccount);
    }

    public void updateApplicationResource(IFMEApplicationResource res) throws FMEServerException {
        secman.updateApplicationResource(res);
    }

    public boolean removeCategory(String name) throws FMEServerException {
        return secman.removeCategory(name);
    }

    public void addUserRole(IFMEUserRole userRole) throws FMEServerException {
        secman.addUserRole(userRole);
    }

    public long getNumUserRoles(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getNumUserRoles(directives);
    }

    public void addCategory(IFMECategory category) throws FMEServerException {
        secman.addCategory(category);
    }

    /**
     * The token, clientAddress and expirationTimeout go to the security manager unchanged, and the
     * returned token is then passed to addUserToken or updateUserToken together with a user name.
     */
    public IFMEUserToken createUserToken(String token, String clientAddress, long expirationTimeout) {
        return secman.createUserToken(token, clientAddress, expirationTimeout);
    }

    public void addApplicationResource(IFMEApplicationResource res)
        throws FMEServerException
    {
        secman.addApplicationResource(res);
    }

    /**
     * Application resources are keyed by category and name, as they are in getApplicationResource
     * and applicationResourceExists.
     */
    public boolean removeApplicationResource(String category, String name)
        throws FMEServerException
    {
        return secman.removeApplicationResource(category, name);
    }

    /**
     * The count comes from the manager for the given directives, and like the other getNum methods
     * it returns a long.
     */
    public long getNumApplicationResources(Map<String,String> directives)
        throws FMEServerException
    {
        return secman.getNumApplicationResources(directives);
    }
}
