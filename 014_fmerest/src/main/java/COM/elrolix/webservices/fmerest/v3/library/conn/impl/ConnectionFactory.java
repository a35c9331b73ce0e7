/*
 * Builds connection objects over pooled server sessions and later returns those sessions to their
 * pools. Each public create method turns credentials or internal details, plus a host and port,
 * into connection info. It adds a client address directive when one is given and fills an init map
 * with resource paths, locale and the optional port pool. It then checks a session out of the
 * general pool, the deployment pool or the node pool. The private create picks the connection
 * class from the endpoint's session type, dispose checks a session back in according to the
 * connection's class, and shutdown stops all three pools.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerDeploymentSessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerNodeSessionConnectionPool;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr.SessionType;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration.Endpoint;
import COM.elrolix.webservices.security.Credential;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConnectionFactory {
	/**
	 * Default host for the three-argument create, createInternal and createDeploymentConnection;
	 * the four-argument create and createNodeConnection take their own host.
	 */
	private final String host;
	/**
	 * Used only by createInternal, to build internal connection info.
	 */
	private final String securityCluster;
	private final String resourcePath;
	private final String portPoolDefinition;
	private final Locale locale;
	private final FMEServerConnectionMgr pool;
	private final FMEServerDeploymentSessionConnectionPool deppool;
	private final FMEServerNodeSessionConnectionPool nodepool;

	public ConnectionFactory(long nConnExpiry, String sHost, String securityCluster, String sResourcePath, Locale locale, String portPoolDefinition) {
		this.host = sHost;
		this.securityCluster = securityCluster;
		this.resourcePath = sResourcePath;
		this.locale = locale;
		this.portPoolDefinition = portPoolDefinition;
		// All three pools get the same expiry value.
		pool = new FMEServerConnectionMgr(nConnExpiry);
		deppool = new FMEServerDeploymentSessionConnectionPool(nConnExpiry);
		nodepool = new FMEServerNodeSessionConnectionPool(nConnExpiry, null);
	}

	private void setupResources(Map<String, String> init) {
		// Put even when resourcePath is null, which HashMap accepts.
		init.put("RESOURCE_PATHS", resourcePath);
		if (locale != null) {
			// The whole locale is sent, with its language, country and variant.
			init.put("CLIENT_LOCALE", locale.toString());
		}
	}

	private void setupPortPool(Map<String, String> init) {
		// StringUtils.isEmpty treats both null and "" as empty, so the directive is added only for
		// a real definition.
		if (!StringUtils.isEmpty(portPoolDefinition)) {
			init.put("FME_SERVER_PORT_POOL", portPoolDefinition);
		}
	}

	public AbstractConnection create(Endpoint endpoint, Credential creds, String sClientAddress) throws FMEServerException {
		// Uses the factory's own host with the endpoint's port.
		return create(host, endpoint, creds, sClientAddress);
	}

	public AbstractConnection create(String host, Endpoint endpoint, Credential creds, String sClientAddress) throws FMEServerException {
		// This new session only serves to build the connection info; the connection wraps whatever
		// session pool.checkOut returns.
		IFMEServerSession session = FMEServer.createServerSession();
		IFMEServerConnectionInfo info = creds.createConnectionInfo(session, host, endpoint.port);
		if (sClientAddress != null) {
			// The client address goes into the info's own directives, while resources and the port
			// pool go into the separate init map.
			info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
		}
		
		Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
		setupPortPool(init);

		// Not anonymous, so any of the eight session types in the private create is accepted.
		return create(endpoint.type, false, pool.checkOut(info, init));
	}

	public AbstractConnection createInternal(Endpoint endpoint) throws FMEServerException {
		HashMap<String, String> directives = new HashMap<String, String>();
		setupResources(directives);
		setupPortPool(directives);
		// No credentials here: the info comes from host, port and security cluster, and the same
		// directives map is also passed as init to checkOut.
		IFMEServerConnectionInfo info = FMEServerInternalSessionManager.getInternalInfo(host, endpoint.port, securityCluster, directives);

		// Marked anonymous, so only CORE and CONFIGURATION_MANAGER endpoints are accepted; any
		// other type throws IllegalArgumentException.
		return create(endpoint.type, true, pool.checkOut(info, directives));
	}

	/**
	 * The factory's host with a caller-given port, such as EndpointConfiguration.deployment.
	 */
	public DeploymentConnection createDeploymentConnection(int nPort, Credential creds, String sClientAddress) throws FMEServerException {
		IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), host, nPort);
		if (sClientAddress != null) {
			info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
		}
		
		Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
		setupPortPool(init);

		// The deployment pool hands back a deployment session.
		return new DeploymentConnection(deppool.checkOut(info, init));
	}

	/**
	 * Unlike the deployment variant, the caller also chooses the host.
	 */
	public NodeConnection createNodeConnection(String sHost, int nPort, Credential creds, String sClientAddress) throws FMEServerException {
		IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), sHost, nPort);
		if (sClientAddress != null) {
			info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
		}
		
		Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
		setupPortPool(init);

		return new NodeConnection(nodepool.checkOut(info, init));
	}

	/**
	 * Both switches end without a default, so any unmatched type reaches the throw. For example,
	 * SCHEDULER with anonymousConnection true gives "The type SCHEDULER is not accepted".
	 */
	private AbstractConnection create(SessionType type, boolean anonymousConnection, IFMEServerSession session) {
		if (anonymousConnection) {
			switch (type) {
			case CORE:
				return new AnonymousCoreConnection(session);
			case CONFIGURATION_MANAGER:
				return new AnonymousConfigConnection(session);
			}
		} else {
			switch (type) {
			case CORE:
				return new CoreConnection(session);
			case CONFIGURATION_MANAGER:
				return new ConfigConnection(session);
			case NOTIFICATION_MANAGER:
				return new NotifierConnection(session);
			case RELAYER_MANAGER:
				return new RelayerConnection(session);
			case SCHEDULER:
				return new SchedulerConnection(session);
			case MOUNT_POINT_MANAGER:
				return new MountPointsConnection(session);
			case CLEANUP:
				return new CleanupConnection(session);
			case NAMED_CONNECTION:
				return new NamedConnectionConnection(session);
			}
		}
		throw new IllegalArgumentException(MessageFormat.format("The type {0} is not accepted", type));
	}

	/**
	 * A null connection matches no instanceof test, so nothing is checked in. The type found here
	 * is only used to reject unknown AbstractConnection subclasses, because pool.checkIn takes
	 * just the session.
	 */
	public void dispose(AbstractGenericConnection<?> conn) {
		SessionType type = null;
		if (conn instanceof CoreConnection || conn instanceof AnonymousCoreConnection) {
			type = SessionType.CORE;
		}
		if (conn instanceof NotifierConnection) {
			type = SessionType.NOTIFICATION_MANAGER;
		}
		if (conn instanceof RelayerConnection) {
			type = SessionType.RELAYER_MANAGER;
		}
		if (conn instanceof SchedulerConnection) {
			type = SessionType.SCHEDULER;
		}
		if (conn instanceof ConfigConnection || conn instanceof AnonymousConfigConnection) {
			type = SessionType.CONFIGURATION_MANAGER;
		}
        if (conn instanceof MountPointsConnection) {
            type = SessionType.MOUNT_POINT_MANAGER;
        }
		if (conn instanceof CleanupConnection) {
			type = SessionType.CLEANUP;
		}
		if (conn instanceof NamedConnectionConnection) {
			type = SessionType.NAMED_CONNECTION;
		}
		// An AbstractConnection subclass not matched above throws before check-in, so a new
		// connection class needs a branch here as well as in the private create.
		if (conn instanceof AbstractConnection) {
			if (type == null) {
				throw new IllegalArgumentException(MessageFormat.format("Don''t know how to handle connection type of {0}", conn.getClass()));
			}
			pool.checkIn(((AbstractConnection) conn).getSession());
		}
		if (conn instanceof DeploymentConnection) {
			deppool.checkIn(((DeploymentConnection) conn).getSession());
		}
		if (conn instanceof NodeConnection) {
			nodepool.checkIn(((NodeConnection) conn).getSession());
		}
	}

	public void shutdown() {
		// The general pool is shut down, while the deployment and node pools only have their
		// cleanup threads stopped.
		pool.shutdown();
		deppool.stopCleanUpThread();
		nodepool.stopCleanUpThread();
	}
}
