// Stands in for the core server's client session: signs a caller in and hands out the managers, which act as that caller.
package COM.elrolix.fmeserver.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEJobRouterManager;
import COM.elrolix.fmeserver.api.IFMELogManager;
import COM.elrolix.fmeserver.api.IFMEPasswordResetManager;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEStreamManager;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEVersionControlManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.licensing.IFMELicensingManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionManager;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleManager;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationConfigurationManager;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationHealthCheckManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.project.IFMEProjectManager;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.standin.apps.StandInServerAppManager;
import COM.elrolix.fmeserver.standin.automation.StandInAutomationManager;
import COM.elrolix.fmeserver.standin.cleanup.StandInCleanupManager;
import COM.elrolix.fmeserver.standin.configuration.StandInConfigurationManager;
import COM.elrolix.fmeserver.standin.configuration.StandInConfigurationMigrationManager;
import COM.elrolix.fmeserver.standin.encryption.StandInEncryptionManager;
import COM.elrolix.fmeserver.standin.event.StandInSystemEventManager;
import COM.elrolix.fmeserver.standin.jobrouter.StandInJobRouterManager;
import COM.elrolix.fmeserver.standin.licensing.StandInLicensingManager;
import COM.elrolix.fmeserver.standin.namedconnection.StandInNamedConnectionManager;
import COM.elrolix.fmeserver.standin.notification.StandInNotificationManager;
import COM.elrolix.fmeserver.standin.password.StandInPasswordResetManager;
import COM.elrolix.fmeserver.standin.password.StandInPasswordRuleManager;
import COM.elrolix.fmeserver.standin.project.StandInProjectManager;
import COM.elrolix.fmeserver.standin.relay.StandInRelayManager;
import COM.elrolix.fmeserver.standin.repository.StandInRepositoryManager;
import COM.elrolix.fmeserver.standin.schedule.StandInScheduleManager;
import COM.elrolix.fmeserver.standin.repository.StandInService;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;
import COM.elrolix.fmeserver.standin.security.StandInSignIn;
import COM.elrolix.fmeserver.standin.sharedresource.StandInSharedResourceManager;
import COM.elrolix.fmeserver.standin.stream.StandInStreamManager;
import COM.elrolix.fmeserver.standin.transformation.StandInLogManager;
import COM.elrolix.fmeserver.standin.transformation.StandInTransformationManager;
import COM.elrolix.fmeserver.standin.transformation.StandInTransformationResult;
import COM.elrolix.fmeserver.standin.transformationconfig.StandInHealthCheckManager;
import COM.elrolix.fmeserver.standin.transformationconfig.StandInTransformationConfigurationManager;
import COM.elrolix.fmeserver.standin.versioncontrol.StandInVersionControlManager;

/**
 * A session of the stand-in. init() signs the caller in and sets the identity; every manager the
 * session hands out is made for this session and acts as its identity.
 */
/**
 * A session of the stand-in. init() signs the caller in and sets the identity; every manager the
 * session hands out is made for this session and acts as its identity. The host and port of the
 * connection info are accepted and ignored: the stand-in runs in this JVM.
 */
public class StandInSession implements IFMEServerSession {
	/** The property that answers "true" while the session is signed in and not closed. */
	private static final String kIsAlive = "SESSION_PROP_ISALIVE";

	private IFMEServerConnectionInfo connectionInfo_;
	private IFMEIdentity identity_;
	private volatile boolean closed_;

	public StandInSession() {
	}

	/**
	 * A session signed in as the stand-in itself (trusted, all permissions), for one area of the
	 * stand-in to use another through the API (a job publishing to its topics, ...).
	 */
	public static StandInSession internal() {
		StandInSession session = new StandInSession();
		session.connectionInfo_ = new FMEServerConnectionInfo("localhost", 0, StandInSignIn.internalToken(), (Map<String, String>) null);
		session.identity_ = StandInSignIn.internalIdentity();
		return session;
	}

	/**
	 * Signs in with the connection info (see StandInSignIn); a failed sign-in raises
	 * AUTHENTICATION. A single sign-on step that does not succeed still sets the identity, which
	 * carries the negotiate data for the client.
	 */
	public void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		IFMEIdentity[] partial = new IFMEIdentity[1];
		connectionInfo_ = connectionInfo;
		closed_ = false;
		try {
			identity_ = StandInSignIn.signIn(connectionInfo, directives, partial);
		} catch (FMEServerException e) {
			identity_ = partial[0];
			throw e;
		}
	}

	/** The signed-in caller; null before init(). */
	public IFMEIdentity getIdentity() {
		return identity_;
	}

	/** The signed-in caller; AUTHENTICATION when the session is not signed in. */
	public IFMEIdentity signedIn() throws FMEServerException {
		if (identity_ == null || !identity_.getIsAuthenticated()) {
			throw StandInErrors.authentication("The session is not signed in");
		}
		return identity_;
	}

	public IFMEServerConnectionInfo getServerConnectionInfo() {
		return connectionInfo_;
	}

	/** currentTime (ISO 8601) and timeZone (the UTC offset, e.g. +02:00) of this machine. */
	public Map<String, String> getServerTime() throws FMEServerException {
		Map<String, String> time = new LinkedHashMap<String, String>();
		Date now = new Date();
		time.put("currentTime", FMEServerUtils.formatDateOutput(now));
		time.put("timeZone", new SimpleDateFormat("XXX").format(now));
		return time;
	}

	/**
	 * SESSION_PROP_ISALIVE answers "true" for a signed-in, open session; a closed or never
	 * signed-in session raises COMMUNICATION. Other names have no value (null).
	 */
	public String getProperty(String name) throws FMEServerException {
		if (closed_ || identity_ == null || !identity_.getIsAuthenticated()) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.COMMUNICATION, "The session is not connected");
		}
		return kIsAlive.equals(name) ? "true" : null;
	}

	public IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String userName, String password) throws FMEServerException {
		return new FMEServerConnectionInfo(host, port, userName, password);
	}

	/** Sign-in by token; a null token with the directive SSO_AUTH_DATA is single sign-on. */
	public IFMEServerConnectionInfo createServerConnectionInfo(String host, int port, String token, Map<String, String> directives) throws FMEServerException {
		return new FMEServerConnectionInfo(host, port, token, directives);
	}

	/** A request for "repository/workspace" or "repository/item/workspace" (the request's own form). */
	public IFMETransformationRequest createTransformationRequest(String serviceName, String workspacePath) throws FMEServerException {
		List<String> parts = new ArrayList<String>();
		if (workspacePath != null) {
			for (String part : workspacePath.replace('\\', '/').split("/")) {
				if (!part.isEmpty()) {
					parts.add(part);
				}
			}
		}
		if (parts.size() != 2 && parts.size() != 3) {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
					"\"" + workspacePath + "\" is not a workspace path (repository/workspace)");
		}
		return new FMETransformationRequest(serviceName, parts.get(0), parts.get(parts.size() - 1));
	}

	public IFMETransformationRequest createTransformationRequest(String serviceName, String repository, String workspace) {
		return new FMETransformationRequest(serviceName, repository, workspace);
	}

	/** An empty result, for IFMETransformationManager.getJobResult to fill. */
	public IFMETransformationResult createTransformationResult() throws FMEServerException {
		return new StandInTransformationResult();
	}

	/** A new service definition, for IFMERepositoryManager.addService. */
	public IFMEService createService() {
		return new StandInService();
	}

	public void disconnect() throws FMEServerException {
		closed_ = true;
	}

	public void close() throws FMEServerException {
		closed_ = true;
	}

	public IFMESecurityManager getSecurityManager() {
		return new StandInSecurityManager(this);
	}

	public IFMERepositoryManager getRepositoryManager() {
		return new StandInRepositoryManager(this);
	}

	public IFMETransformationManager getTransformationManager() {
		return new StandInTransformationManager(this);
	}

	public IFMELogManager getLogManager() {
		return new StandInLogManager(this);
	}

	public IFMEJobRouterManager getJobRouterManager() {
		return new StandInJobRouterManager(this);
	}

	public IFMERelayManager getRelayManager() {
		return new StandInRelayManager(this);
	}

	public IFMENamedConnectionManager getNamedConnectionManager() {
		return new StandInNamedConnectionManager(this);
	}

	public IFMEScheduleManager getScheduleManager() {
		return new StandInScheduleManager(this);
	}

	public IFMENotificationManager getNotificationManager() {
		return new StandInNotificationManager(this);
	}

	public IFMESystemEventManager getSystemEventManager() {
		return new StandInSystemEventManager(this);
	}

	public IFMECleanupManager getCleanupManager() {
		return new StandInCleanupManager(this);
	}

	public IFMEConfigurationManager getConfigurationManager() {
		return new StandInConfigurationManager(this);
	}

	public IFMEConfigurationMigrationManager getConfigurationMigrationManager() {
		return new StandInConfigurationMigrationManager(this);
	}

	public IFMEEncryptionManager getEncryptionManager() {
		return new StandInEncryptionManager(this);
	}

	public IFMEPasswordRuleManager getPasswordRuleManager() {
		return new StandInPasswordRuleManager(this);
	}

	public IFMEPasswordResetManager getPasswordResetManager() {
		return new StandInPasswordResetManager(this);
	}

	public IFMESharedResourceManager getSharedResourceManager() {
		return new StandInSharedResourceManager(this);
	}

	public IFMETransformationConfigurationManager getTransformationConfigurationManager() {
		return new StandInTransformationConfigurationManager(this);
	}

	public IFMETransformationHealthCheckManager getHealthCheckManager() {
		return new StandInHealthCheckManager(this);
	}

	public IFMEProjectManager getProjectManager() {
		return new StandInProjectManager(this);
	}

	public IFMEAutomationManager getAutomationManager() {
		return new StandInAutomationManager(this);
	}

	public IFMEServerAppManager getServerAppManager() {
		return new StandInServerAppManager(this);
	}

	public IFMEVersionControlManager getVersionControlManager() {
		return new StandInVersionControlManager(this);
	}

	public IFMEStreamManager getStreamManager() throws FMEServerException {
		return new StandInStreamManager(this);
	}

	public IFMELicensingManager getLicensingManager() {
		return new StandInLicensingManager(this);
	}
}
