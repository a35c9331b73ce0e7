package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerDeploymentSessionConnectionPool;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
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
import COM.elrolix.webservices.security.Credential;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A factory class that creates specific types of connections to FMEServer.
 */
public class ConnectionFactory
{
	/**
	 * @param nConnExpiry Connection expiration (in seconds)
	 * @param sHost Server host name
	 * @param sResourcePath Resource directory path passed to the server.
	 * @param locale the locale passed to the server
	 */
	public ConnectionFactory(long nConnExpiry, String sHost, String securityCluster, String sResourcePath, Locale locale, String sFailover)
	{
		this.host = sHost;
		this.securityCluster = securityCluster;
		this.resourcePath = sResourcePath;
		this.locale = locale;
		this.failover = sFailover;

		// connection pool
		this.pool = new FMEServerConnectionMgr(nConnExpiry);
		// All three pools share the same expiry. Deployment and node sessions are pooled apart
		// from the typed sessions in pool, and dispose returns each kind to its own pool.
		this.deppool = new FMEServerDeploymentSessionConnectionPool(nConnExpiry);
		this.nodepool = new NodeSessionConnectionPool(nConnExpiry);
	}


	private final String host;
	private final String securityCluster;
	private final String resourcePath;
	private final String failover;
	private final Locale locale;

	private final FMEServerConnectionMgr pool;
	private final FMEServerDeploymentSessionConnectionPool deppool;
	private final NodeSessionConnectionPool nodepool;

	/**
	 * configures the connection info with the respective local / failover directives
	 * if needing to failover to another server if local server is not up
	 */
	private void setupFailover( Map<String, String> init)
	{
		// An empty failover name is treated like none, so the directive is left out instead of
		// being sent blank.
		if (failover != null && !failover.isEmpty())
			init.put("FAILOVER_SERVER_NAME", failover);
	}

	private void setupResources(Map<String, String> init)
	{
		// Always set, even when resourcePath is null, since HashMap accepts null values.
		init.put("RESOURCE_PATHS", resourcePath);

		if (locale != null)
		{
			// The locale directive is added only when a locale was given, and it carries the
			// locale's full string form.
			init.put("CLIENT_LOCALE", locale.toString());
		}
	}

	/**
	 * Create a new connection
	 *
	 * @param endpoint the endpoint of the connection to create
	 * @param creds the FMEServer password token
	 * @param sClientAddress the ip address of the client requesting the connection
	 * @return the connection object
	 * @throws FMEServerException when failed to make the connection
	 */
	public AbstractConnection create(EndpointConfiguration.Endpoint endpoint, Credential creds, String sClientAddress) throws FMEServerException
	{
		IFMEServerSession session = FMEServer.createServerSession();
		// A new session is created on every call to build the connection info. The session the
		// connection wraps is the one returned by checkOut.
		IFMEServerConnectionInfo info = creds.createConnectionInfo(session,host,endpoint.port);
		// The client address goes into the connection info's own directives, not into init. A null
		// address is left out.
		if (sClientAddress != null)
			info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

		// local
		Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
		setupFailover(init);

		// With false, any SessionType not listed in the private create throws
		// IllegalArgumentException.
		return create(endpoint.type, false, pool.checkOut(endpoint.type, info,init));
	}

	public AbstractConnection createInternal(EndpointConfiguration.Endpoint endpoint) throws FMEServerException
	{
		HashMap<String, String> directives = new HashMap<String, String>();
		setupResources(directives);
		setupFailover(directives);

		// The same directives map feeds both the internal connection info and the pool check-out.
		// No credential or client address is involved.
		IFMEServerConnectionInfo info = FMEServerInternalSessionManager.getInternalInfo(host, endpoint.port, securityCluster, directives);

		// Internal connections are anonymous, so only a CORE endpoint is accepted. Any other type
		// throws IllegalArgumentException.
		return create(endpoint.type, true, pool.checkOut(endpoint.type, info, directives));
	}

    /**
     * Create the deployment connection.
     * 
     * @param nPort the port for which the deployment connection is directed.
     * @param creds the FMEServer password token
     * @param sClientAddress the ip address of the client requesting the connection
     * @return the DeploymentConnection.
     * @throws FMEServerException
     */
    public DeploymentConnection createDeployentConnection(int nPort, Credential creds, String sClientAddress) throws FMEServerException
    {
        IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), host, nPort);
        if (sClientAddress != null)
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

        Map<String, String> init = new HashMap<String, String>();
        setupResources(init);
        setupFailover(init);
        // Sessions from the deployment pool are cast to IFMEServerDeploymentSession, and dispose
        // returns them through deppool.
        return new DeploymentConnection((IFMEServerDeploymentSession)deppool.checkOut(info, init));
    }

	public NodeConnection createNodeConnection(String sHost, int nPort, Credential creds, String sClientAddress) throws FMEServerException
	{
		// Here the host comes from the caller, so node sessions are pooled per caller-given host
		// and port.
		IFMEServerConnectionInfo info = creds.createConnectionInfo(FMEServer.createServerSession(), sHost, nPort);
		if (sClientAddress != null)
			info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);

		// Node connections get resource and locale directives but no failover directive.
		Map<String, String> init = new HashMap<String, String>();
		setupResources(init);
		return new NodeConnection(nodepool.checkOut(info, init));
	}

	/**
	 * Dispatch on SessionType to find the subtype of connection we need
	 *
	 * @param type the type of the connection
	 * @param session the server session object
	 * @return an instance of a concrete AbstractConnection
	 */
	private AbstractConnection create(FMEServerConnectionMgr.SessionType type, boolean anonymousConnection, IFMEServerSession session)
	{
		// Anonymous connections are allowed only for CORE.
		if (anonymousConnection)
		{
			switch (type)
			{
				case CORE:
					return new AnonymousCoreConnection(session);
				default:
					throw new IllegalArgumentException(MessageFormat.format("The type {0} is not accepted", type));
			}
		}
		else
		{
			switch (type)
			{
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
				default:
					throw new IllegalArgumentException(MessageFormat.format("The type {0} is not accepted", type));
			}
		}
	}

	/**
	 * Return the session of a given connection to its pool based on class type
	 */
	public void dispose(AbstractGenericConnection<?> conn)
	{
		// The checks are independent ifs, so if a class matched more than one, the last match
		// would set the type.
		FMEServerConnectionMgr.SessionType type = null;
		// Anonymous core connections go back to the same CORE pool as authenticated ones.
		if (conn instanceof CoreConnection || conn instanceof AnonymousCoreConnection)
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
		if (conn instanceof NamedConnectionConnection)
			type = FMEServerConnectionMgr.SessionType.NAMED_CONNECTION;

		// Only AbstractConnection instances need a SessionType. Deployment and node connections
		// leave type null and go to their own pools. A connection of any other class is ignored.
		if (conn instanceof AbstractConnection)
		{
			if (type == null)
				throw new IllegalArgumentException(MessageFormat.format("Don''t know how to handle connection type of {0}", conn.getClass()));

			pool.checkIn(type, ((AbstractConnection)conn).getSession());
		}

        if (conn instanceof DeploymentConnection)
            deppool.checkIn(((DeploymentConnection)conn).getSession());

		if (conn instanceof NodeConnection)
			nodepool.checkIn(((NodeConnection) conn).getSession());

	}

	/**
	 * The typed pool is shut down, while the deployment and node pools only have their cleanup
	 * threads stopped.
	 */
	public void shutdown()
	{
		pool.shutdown();
		deppool.stopCleanUpThread();
		nodepool.stopCleanUpThread();
	}
}
