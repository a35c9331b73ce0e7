package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerDeploymentSessionConnectionPool;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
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

/**
 * <p>
 * This class is responsible for creating subclasses of <code>AbstractGenericConnection</code>.
 * </p>
 */
public class ConnectionFactory
{
    /** The host. */
    private final String host ;

    /** The fme server resource path. */
    private final String resourcePath ;

    /** Default failover host or null if not.*/
    private final String failover ;

    /** locale of the client */
    private final Locale locale;

    /** The new connection pool. */
    private final FMEServerConnectionMgr pool ;

    /** The deployment connection pool. */
    private final FMEServerDeploymentSessionConnectionPool deppool ;

    /** The fme node session connection pool. */
    private final NodeSessionConnectionPool nodepool ;

    /**
     * Constructor. Sets up reference strings and creates a connection pool.
     * @param nConnExpiry Connection expiry in seconds.
     * @param sHost The host.
     * @param sResourcePath The FME Server resource path
     * @param locale locale of the client
     * @param sFailover Default failover host or null if not.
     */
    public ConnectionFactory (long nConnExpiry, String sHost, String sResourcePath, Locale locale,  final String sFailover)
    {
        host             = sHost ;
        resourcePath     = sResourcePath ;
        this.locale      = locale ;
        failover         = sFailover;

        // All three pools get the same expiry in seconds.
        pool             = new FMEServerConnectionMgr (nConnExpiry) ;
        deppool          = new FMEServerDeploymentSessionConnectionPool (nConnExpiry) ;
        nodepool         = new NodeSessionConnectionPool (nConnExpiry) ;
    }

    /**
     * Setup the failover configuration/directive.
     *
     * @param init The map to add the directive to.
     */
    private void setupFailover (final Map<String,String> init)
    {
        // A null or empty failover host adds no directive at all.
        if ( failover != null && !failover.isEmpty() )
        {
            init.put ("FAILOVER_SERVER_NAME", failover);
        }
    }

    /**
     * Setup the resource configuration/directive.
     *
     * @param init The map to add the directives to.
     */
    private void setupResources (final Map<String,String> init)
    {
        // RESOURCE_PATHS is always put, even when resourcePath is null, since HashMap accepts null
        // values.
        init.put ("RESOURCE_PATHS", resourcePath) ;
        // With no locale, no CLIENT_LOCALE directive is sent.
        if (locale != null)
        {
            init.put ("CLIENT_LOCALE", locale.toString()) ;
        }
    }

    /**
     * Create and return an Abstract connection for the given endpoint using the given credentials.
     * @param endpoint The endpoint.
     * @param creds The credentials.
     * @param sClientAddress The client address, or null if not known.
     * @return The resulting connection.
     * @throws FMEServerException if required.
     */
    public AbstractConnection create (EndpointConfiguration.Endpoint endpoint, Credential creds, String sClientAddress) throws FMEServerException
    {
        // This session is only used to build the connection info; the returned connection wraps
        // the session that pool.checkOut hands back.
        IFMEServerSession session         = FMEServer.createServerSession () ;
        IFMEServerConnectionInfo info     = creds.createConnectionInfo (session, host, endpoint.port) ;
        // The client address goes into the connection info's own directives, not into the init map
        // passed to the pool.
        if (sClientAddress != null) {
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
        }
        Map<String,String> init           = new HashMap<String,String> () ;
        setupResources (init);
        setupFailover (init);

        // endpoint.type picks both the pool to check out from and the connection class in the
        // switch below, so the two must agree.
        return create (endpoint.type, pool.checkOut (endpoint.type, info, init)) ;
    }

    /**
     * Create and return a DeploymentConnection for the given port using the given credentials.
     * @param nPort The port.
     * @param creds The credentials.
     * @param sClientAddress The client address, or null if not known.
     * @return The connection.
     * @throws FMEServerException if required.
     */
    public DeploymentConnection createDeployentConnection (int nPort, Credential creds, String sClientAddress) throws FMEServerException
    {
        IFMEServerConnectionInfo info  = creds.createConnectionInfo (FMEServer.createServerSession (), host, nPort) ;
        if (sClientAddress != null) {
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
        }

        Map<String,String> init        = new HashMap<String,String> () ;
        setupResources (init);
        setupFailover (init);

        // The cast relies on deppool handing back deployment sessions.
        return new DeploymentConnection ( (IFMEServerDeploymentSession)deppool.checkOut (info, init)) ;
    }


    /**
     * Create and return a NodeConnection for the given host and port using the given credentials.
     * @param sHost The host.
     * @param nPort The port.
     * @param creds The credentials.
     * @param sClientAddress The client address, or null if not known.
     * @return The connection.
     * @throws FMEServerException if required.
     */
    public NodeConnection createNodeConnection (String sHost, int nPort, Credential creds, String sClientAddress) throws FMEServerException
    {
        // Unlike the other create methods, the host comes from the caller rather than this
        // factory, so each node host and port gets its own pool.
        IFMEServerConnectionInfo info  = creds.createConnectionInfo (FMEServer.createServerSession (), sHost, nPort) ;
        if (sClientAddress != null) {
            info.getDirectives().put("CLIENT_ADDRESS", sClientAddress);
        }

        // Node sessions get the resource directives but never a failover directive.
        Map<String,String> init        = new HashMap<String,String> () ;
        setupResources (init);

        return new NodeConnection (nodepool.checkOut (info, init)) ;
    }

    /**
     * Create and return the appropriate type of Connection for the given SessionType and session.
     * @param type The session type.
     * @param session The session.
     * @return The resulting connection.
     */
    private AbstractConnection create (FMEServerConnectionMgr.SessionType type, IFMEServerSession session)
    {
        // Each case here must have a matching instanceof test in dispose, or the session cannot be
        // returned to the pool it came from.
        switch (type) {
        case CORE                   : return new CoreConnection (session) ;
        case CONFIGURATION_MANAGER  : return new ConfigConnection (session) ;
        case NOTIFICATION_MANAGER   : return new NotifierConnection (session) ;
        case RELAYER_MANAGER        : return new RelayerConnection (session) ;
        case SCHEDULER              : return new SchedulerConnection (session) ;
        case MOUNT_POINT_MANAGER    : return new MountPointsConnection (session) ;
        case CLEANUP                : return new CleanupConnection (session) ;
        default                     : throw new IllegalArgumentException (MessageFormat.format ("The type {0} is not accepted", type)) ;
        }
    }

    /**
     * Disposes the connection.
     * @param conn The connection.
     */
    public void dispose (AbstractGenericConnection <?> conn)
    {
        // These tests are not exclusive; if a class matched more than one, the last assignment
        // would win.
        FMEServerConnectionMgr.SessionType type = null ;
        if (conn instanceof CoreConnection)          type = FMEServerConnectionMgr.SessionType.CORE ;
        if (conn instanceof NotifierConnection)      type = FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER ;
        if (conn instanceof RelayerConnection)       type = FMEServerConnectionMgr.SessionType.RELAYER_MANAGER ;
        if (conn instanceof SchedulerConnection)     type = FMEServerConnectionMgr.SessionType.SCHEDULER ;
        if (conn instanceof ConfigConnection)        type = FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER ;
        if (conn instanceof MountPointsConnection)   type = FMEServerConnectionMgr.SessionType.MOUNT_POINT_MANAGER ;
        if (conn instanceof CleanupConnection)       type = FMEServerConnectionMgr.SessionType.CLEANUP ;

        // Only AbstractConnection needs a known session type. Deployment and node connections go
        // back to their own pools, and a connection matching none of the three is ignored.
        if (conn instanceof AbstractConnection) {
            if (type == null) {
                throw new IllegalArgumentException (MessageFormat.format ("Don''t know how to handle connection type of {0}", conn.getClass ())) ;
            }
            pool.checkIn (type, ( (AbstractConnection)conn).getSession ()) ;
        }
        if (conn instanceof DeploymentConnection) {
            deppool.checkIn ( ( (DeploymentConnection)conn).getSession ()) ;
        }
        if (conn instanceof NodeConnection) {
            nodepool.checkIn ( ( (NodeConnection)conn).getSession ()) ;
        }
    }

    /** Shutdown my pools. */
    public void shutdown ()
    {
        // The main pool is shut down, while the other two only have their cleanup threads stopped.
        pool.shutdown () ;
        deppool.stopCleanUpThread () ;
        nodepool.stopCleanUpThread () ;
    }
}
