/*
 * Builds pooled FME Server sessions for the REST layer and takes them back once a request is done.
 * Each create method builds connection info from the caller's credential, a host and a port, and
 * adds the client address directive when one is given. It then fills a fresh init map with
 * resource paths, locale and port pool, and checks a session out of one of three pools: the
 * general pool, whose endpoint session type picks the connection class, the deployment pool or the
 * node pool. dispose returns a connection to the pool its class belongs to, and shutdown stops all
 * three pools.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerDeploymentSessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerNodeSessionConnectionPool;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.SchedulerConnection;
import COM.elrolix.webservices.security.Credential;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConnectionFactory {
	final private String host;
	final private String resourcePath;
	/**
	 * Sent as FME_SERVER_PORT_POOL only when it is neither null nor empty; see setupPortPool.
	 */
	final private String portPoolDefinition;
	final private Locale locale;
	final private FMEServerConnectionMgr pool;
	final private FMEServerDeploymentSessionConnectionPool deppool;
	final private FMEServerNodeSessionConnectionPool nodepool;

	/**
	 * The single nConnExpiry value is given to all three pools, so general, deployment and node
	 * sessions share one expiry setting.
	 */
	public ConnectionFactory(long nConnExpiry, String sHost,
			String sResourcePath, Locale locale, String portPoolDefinition) {
		this.host = sHost;
		this.resourcePath = sResourcePath;
		this.locale = locale;
		this.portPoolDefinition = portPoolDefinition;
		this.pool = new FMEServerConnectionMgr(nConnExpiry);
		this.deppool = new FMEServerDeploymentSessionConnectionPool(nConnExpiry);
		this.nodepool = new FMEServerNodeSessionConnectionPool(nConnExpiry, null);
	}

	/**
	 * RESOURCE_PATHS is put even when resourcePath is null, since HashMap accepts null values;
	 * CLIENT_LOCALE uses Locale.toString, so Locale.US is sent as "en_US", and it is left out for
	 * a null locale.
	 */
	private void setupResources(Map<String, String> init) {
		init.put("RESOURCE_PATHS", this.resourcePath);
		if (this.locale != null) {
			init.put("CLIENT_LOCALE", this.locale.toString());
		}
	}

	private void setupPortPool(Map<String, String> init)
    {
        if(StringUtils.isEmpty(this.portPoolDefinition) == false)
            init.put("FME_SERVER_PORT_POOL", this.portPoolDefinition);
    }

	/**
	 * The session from createServerSession is passed only to createConnectionInfo; the returned
	 * connection wraps the session that pool.checkOut hands back. endpoint.port is read on each
	 * call, so a changed port applies to later connections.
	 */
	public AbstractConnection create(EndpointConfiguration.Endpoint endpoint, Credential creds,
                                     String sClientAddress) throws FMEServerException {
		final IFMEServerSession session = FMEServer.createServerSession();
		final IFMEServerConnectionInfo info = creds.createConnectionInfo(session, host, endpoint.port);

        if(sClientAddress != null)
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

		final Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
        setupPortPool(init);

		// The endpoint's session type picks the wrapper class, e.g. a CORE endpoint yields a
		// CoreConnection around the checked-out session.
		return create(endpoint.type, this.pool.checkOut(
				info, init));
	}

	/**
	 * The deployment pool hands back the IFMEServerDeploymentSession that the connection wraps.
	 */
	public DeploymentConnection createDeploymentConnection(int nPort,
			Credential creds, String sClientAddress) throws FMEServerException {

		final IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), host, nPort);

		if(sClientAddress != null)
		    info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

		final Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
        setupPortPool(init);

		return new DeploymentConnection(deppool
				.checkOut(info, init));
	}

    /**
     * The host parameter shadows the factory's host field, so node connections go to the caller's
     * host and port rather than the configured server host.
     */
    public NodeConnection createNodeConnection(String host, int nPort,
                                            Credential creds, String sClientAddress) throws FMEServerException {

        final IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), host, nPort);

        if(sClientAddress != null)
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

        final Map<String, String> init = new HashMap<String, String>();
        setupResources(init);
        setupPortPool(init);

        return new NodeConnection(nodepool
                .checkOut(info, init));
    }

	/**
	 * Maps a session type to its connection class; any SessionType value without a case here
	 * throws IllegalArgumentException instead of returning null.
	 */
	private AbstractConnection create(final FMEServerConnectionMgr.SessionType type,
			final IFMEServerSession session) {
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
		default:
			throw new IllegalArgumentException(MessageFormat.format(
					"The type {0} is not accepted", type));
		}
	}

	/**
	 * Picks the pool by the connection's class: AbstractConnection subclasses go to the general
	 * pool, DeploymentConnection to the deployment pool and NodeConnection to the node pool; a
	 * connection matching none of these is returned to no pool.
	 */
	public void dispose(AbstractGenericConnection<?> conn) {
		FMEServerConnectionMgr.SessionType type = null;
		if (conn instanceof CoreConnection)
			type = FMEServerConnectionMgr.SessionType.CORE;
		if (conn instanceof NotifierConnection)
			type = FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER;
		if (conn instanceof RelayerConnection)
			type = FMEServerConnectionMgr.SessionType.RELAYER_MANAGER;
		if (conn instanceof SchedulerConnection)
			type = FMEServerConnectionMgr.SessionType.SCHEDULER;
		if (conn instanceof ConfigConnection)
			type = FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER;
		if (conn instanceof MountPointsConnection)
			type = FMEServerConnectionMgr.SessionType.MOUNT_POINT_MANAGER;
		if (conn instanceof CleanupConnection)
			type = FMEServerConnectionMgr.SessionType.CLEANUP;
		// The type computed above serves only as a guard here: an AbstractConnection outside the
		// seven listed classes throws before anything is checked in.
		if (conn instanceof AbstractConnection) {
			if (type == null)
				throw new IllegalArgumentException(MessageFormat.format(
						"Don''t know how to handle connection type of {0}",
						conn.getClass()));

			pool.checkIn(((AbstractConnection) conn).getSession());
		}

		if (conn instanceof DeploymentConnection)
			deppool.checkIn(((DeploymentConnection) conn).getSession());
        if (conn instanceof NodeConnection)
            nodepool.checkIn(((NodeConnection) conn).getSession());

	}

	/**
	 * The general pool gets shutdown() while the deployment and node pools only have their cleanup
	 * threads stopped.
	 */
	public void shutdown() {
		this.pool.shutdown();
		this.deppool.stopCleanUpThread();
		this.nodepool.stopCleanUpThread();
	}
}
