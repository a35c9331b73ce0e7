/*
 * Bundles three managers from one server session behind a single connection type: repository,
 * security and transformation. The constructor fetches each manager once, and most methods forward
 * their arguments to one of them and return its result as is. The exceptions are submitJob and
 * transactJob, which unwrap the Request bean to its original field; transactJob also wraps the
 * outcome with Result.create. createService and createTransformationRequest go to the session
 * itself through getSession.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Result;

import java.util.List;
import java.util.Map;

/*
 Groups IFMERepositoryManager, IFMETransformationManager and IFMESecurityManager calls on one connection.
*/

public class CoreConnection extends AbstractConnection {
	/**
	 * Final and set only in the constructor, so one connection always talks to the managers of the
	 * session it was built with.
	 */
	private final IFMERepositoryManager	repoman;
	private final IFMESecurityManager secman;
	private final IFMETransformationManager tranman;

	/**
	 * Passes the flag straight to the transformation manager; isPaused below queries that same
	 * manager.
	 */
	public void pause(boolean pause) throws FMEServerException  {
		tranman.pause(pause);
	}

	public boolean isPaused() throws FMEServerException  {
		return tranman.isPaused();
	}

	/**
	 * The directives map is passed through untouched, as in every directives-taking method here;
	 * no filtering or defaults are added.
	 */
	public List<IFMEJob> getQueuedJobs(Map<String, String> directives) throws FMEServerException  {
		return tranman.getQueuedJobs(directives);
	}

	public IFMEJob getJob(long jobID) throws FMEServerException  {
		return tranman.getJob(jobID);
	}

	/**
	 * Forwards the wrapped server request held in request.original and returns the manager's long
	 * result as is.
	 */
	public long submitJob(Request request) throws FMEServerException {
		return tranman.submitJob(request.original);
	}

	public void abortJob(long jobID) throws FMEServerException  {
		tranman.abortJob(jobID);
	}

	/**
	 * Returns the manager's boolean result; logFilePath is handed over unchanged.
	 */
	public boolean getLogFile(long jobID, String logFilePath) throws FMEServerException  {
		return tranman.getLogFile(jobID, logFilePath);
	}

	public List<IFMEEngine> getFMEEngines(Map<String, String> directives) throws FMEServerException  {
		return tranman.getFMEEngines(directives);
	}

	public void deleteCompletedJobs(Map<String, String> directives) throws FMEServerException  {
		tranman.deleteCompletedJobs(directives);
	}

	public List<IFMEJob> getCompletedJobs(Map<String, String> directives) throws FMEServerException  {
		return tranman.getCompletedJobs(directives);
	}

	public List<IFMEJob> getRunningJobs(Map<String, String> directives) throws FMEServerException  {
		return tranman.getRunningJobs(directives);
	}

	/**
	 * Bulk counterpart of abortJob, selecting jobs by directives instead of one id.
	 */
	public void abortJobs(Map<String, String> directives) throws FMEServerException  {
		tranman.abortJobs(directives);
	}

	/**
	 * Calls transactJob instead of submitJob on the same unwrapped request and converts the
	 * manager's return value into the Result bean through Result.create.
	 */
	public Result transactJob(Request request) throws FMEServerException {
		return Result.create(tranman.transactJob(request.original));
	}

	/**
	 * The session goes to AbstractConnection first, because createService and
	 * createTransformationRequest later reach it through getSession.
	 */
	public CoreConnection(IFMEServerSession session) {
		super(session);
		this.repoman = session.getRepositoryManager();
		this.secman = session.getSecurityManager();
		this.tranman = session.getTransformationManager();
	}

	//IFMESecurityManager
	public IFMEUserAccount createUserAccount(String userName, String userPassword) {
		return secman.createUserAccount(userName, userPassword);
	}

	public void updateUserRole(IFMEUserRole role) throws FMEServerException {
		secman.updateUserRole(role);
	}

	public boolean removeUserAccount(String userName) throws FMEServerException {
		return secman.removeUserAccount(userName);
	}

	/**
	 * Like createUserAccount, this only builds a role; addUserRole and updateUserRole are separate
	 * calls.
	 */
	public IFMEUserRole createUserRole(String name) {
		return secman.createUserRole(name);
	}

	public void updateUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
		secman.updateUserAccount(userAccount);
	}

	public IFMEApplicationResource getApplicationResource(String category, String name) throws FMEServerException {
		return secman.getApplicationResource(category, name);
	}

	public void updateCategory(IFMECategory category) throws FMEServerException {
		secman.updateCategory(category);
	}

	public boolean userRoleExists(String name) throws FMEServerException {
		return secman.userRoleExists(name);
	}

	public List<IFMEUserRole> getUserRoles(Map<String, String> directives) throws FMEServerException {
		return secman.getUserRoles(directives);
	}

	public void addUserAccount(IFMEUserAccount userAccount) throws FMEServerException {
		secman.addUserAccount(userAccount);
	}

	public void updateApplicationResource(IFMEApplicationResource resource) throws FMEServerException {
		secman.updateApplicationResource(resource);
	}

	public void addUserRole(IFMEUserRole role) throws FMEServerException {
		secman.addUserRole(role);
	}

	public IFMEUserRole getUserRole(String name) throws FMEServerException {
		return secman.getUserRole(name);
	}

	public boolean removeUserRole(String name) throws FMEServerException {
		return secman.removeUserRole(name);
	}

	public boolean userAccountExists(String name) throws FMEServerException {
		return secman.userAccountExists(name);
	}

	public IFMECategory getCategory(String name) throws FMEServerException {
		return secman.getCategory(name);
	}

	public List<IFMEPermission> getPermissions(Map<String, String> directives) throws FMEServerException {
		return secman.getPermissions(directives);
	}

	public IFMEApplicationResource createApplicationResource(String name, String displayName, String clientID, String category) {
		return secman.createApplicationResource(name, displayName, clientID, category);
	}

	/**
	 * The new password comes first, then the user name and current password. All three are
	 * strings, so swapped arguments still compile.
	 */
	public boolean updateUserAccountPassword(String newUserPassword,
		String userName, String userPassword) throws FMEServerException {
		return secman.updateUserAccountPassword(newUserPassword, userName, userPassword);
	}

	/**
	 * limit and offset go to the manager unchanged, with no range checks here.
	 */
	public List<IFMEApplicationResource> getApplicationResources(
		String category, int limit, int offset) throws FMEServerException {
		return secman.getApplicationResources(category, limit, offset);
	}

	public IFMEUserAccount getUserAccount(String userName) throws FMEServerException {
		return secman.getUserAccount(userName);
	}

	public List<IFMEUserAccount> getUserAccounts(Map<String, String> directives) throws FMEServerException {
		return secman.getUserAccounts(directives);
	}

	public List<IFMECategory> getCategories(Map<String, String> directives) throws FMEServerException {
		return secman.getCategories(directives);
	}

	/**
	 * Both permission lists are passed as given, with no null checks here.
	 */
	public IFMECategory createCategory(String name, String displayName,
		List<IFMEPermission> categoryPermissions,
		List<IFMEPermission> resourcePermissions) {
		return secman.createCategory(name, displayName, categoryPermissions,
			resourcePermissions);
	}

	//IFMERepositoryManager
	public boolean serviceExists(String name) throws FMEServerException {
		return repoman.serviceExists(name);
	}

	public List<IFMERepository> getRepositories(Map<String, String> directives) throws FMEServerException  {
		return repoman.getRepositories(directives);
	}

	public void addRepository(String name, String description) throws FMEServerException  {
		repoman.addRepository(name, description);
	}

	public IFMEService getService(String name) throws FMEServerException  {
		return repoman.getService(name);
	}

	public boolean removeService(String name) throws FMEServerException  {
		return repoman.removeService(name);
	}

	public void updateService(IFMEService service) throws FMEServerException  {
		repoman.updateService(service);
	}

	public List<IFMEService> getServices(Map<String, String> directives) throws FMEServerException  {
		return repoman.getServices(directives);
	}

	public boolean removeRepository(String name) throws FMEServerException  {
		return repoman.removeRepository(name);
	}

	public boolean repositoryExists(String name) throws FMEServerException  {
		return repoman.repositoryExists(name);
	}

	public void addService(IFMEService service) throws FMEServerException  {
		repoman.addService(service);
	}

	public IFMERepository getRepository(String name) throws FMEServerException  {
		return repoman.getRepository(name);
	}

	/**
	 * Services and transformation requests are built by the session itself, not by any of the
	 * three managers.
	 */
	public IFMEService createService() {
		return super.getSession().createService();
	}

	/**
	 * The subsection, repository and workspace names are forwarded in the same order to the
	 * session's factory.
	 */
	public IFMETransformationRequest createTransformationRequest(String subsectionName, String repositoryName, String workspaceName) {
		return super.getSession().createTransformationRequest(subsectionName, repositoryName, workspaceName);
	}
}
