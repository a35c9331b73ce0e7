/*
 * Wraps one server session per channel: the constructor creates the session, fills a directive map
 * from the config and initialises the session, turning failures into the connection exception
 * types. Later calls (ping, equivalent, disconnect) all go through that same session, so the
 * constructor must succeed before any of them can be used.
 */
package COM.elrolix.web.conn;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class is a wrapper of a connection to FME Server.
 */
public abstract class AbstractConnectionInstance
    implements IConnectionInstance
{
    protected final IFMEServerSession serv_;
    protected final long chid_;
    protected final AbstractServerConfig<? extends AbstractConnectionInstance> config_;

    /**
     * Construct the connection instance with the given config.
     */
    public AbstractConnectionInstance(long chid,
                                      final AbstractServerConfig<? extends AbstractConnectionInstance> cfg)
        throws ConnectionException
    {
        this.chid_ = chid;
        // The session exists before the try block, so a failed init leaves no usable instance
        // because the constructor throws.
        this.serv_ = FMEServer.createServerSession();
        try {
            // Directives
            Map<String,String> hsDirectives = new Hashtable<String,String>();

            // Each directive is added only when its config value is non-null, and LOGIN_SYS_EVENT
            // only when the flag is true, so unset options are left out of the map.
            if (cfg.getClientID() != null) hsDirectives.put("CLIENT_ID", cfg.getClientID());
            if (cfg.getResourcePaths() != null) hsDirectives.put("RESOURCE_PATHS", cfg.getResourcePaths());
            if (cfg.getLocale()!=null) hsDirectives.put("CLIENT_LOCALE", cfg.getLocale().toString());
            if (cfg.getLoginSysEvent()) hsDirectives.put("LOGIN_SYS_EVENT", "true");
            this.serv_.init(cfg.getCredential().createConnectionInfo(this.serv_, cfg.getHost(), cfg.getPort()), hsDirectives);
            // Assigned only after init succeeds; every catch branch throws, so the final field is
            // never left unassigned on a returned object.
            this.config_ = cfg;
        } catch (FMEServerException ex) { // Connection exceptions
            // AUTHENTICATION and AUTHORIZATION failures get their own exception types carrying the
            // config; any other type becomes a generic ConnectionException naming the channel ID.
            switch (ex.getExceptionType()) {
            case AUTHENTICATION:
                throw new AuthenticationFailureException(ex, cfg);
            case AUTHORIZATION:
                throw new AuthorizationFailureException(ex, cfg);
            default:
                throw new ConnectionException("Could not acquire connection on channel ID " + chid, ex);
            }
        }
    }


    public IFMEServerSession getServer() {
       return serv_;
    }

    /**
     * Return true if other connection points to the same host and port. If either
     * connection info host is null, also return true.
     */
    @Override
    public boolean equivalent(final IConnectionInstance other)
    {
        if(other instanceof AbstractConnectionInstance){
            IFMEServerConnectionInfo ciMine = this.serv_.getServerConnectionInfo();
            IFMEServerConnectionInfo ciTheirs = ((AbstractConnectionInstance) other).getServer().getServerConnectionInfo();

            // Shouldnt really happen, but...
            if(ciMine.getHost()==null ||
                ciTheirs.getHost()==null){
                // A missing host on either side counts as equivalent rather than as a mismatch.
                return true;
            }

            // Hosts compare case-insensitively and ports exactly, so "Host:80" matches "host:80"
            // but not "host:81".
            if(ciMine.getHost().equalsIgnoreCase(ciTheirs.getHost()) &&
                ciMine.getPort()==ciTheirs.getPort()){
                return true;
            }
        }

        return false;
    }

    @Override
    public void disconnect() throws ConnectionException
    {
        try {
            this.serv_.disconnect();
        }
        catch (FMEServerException e) {
            throw new ConnectionException("Could not disconnect channel ID " + this.chid_, e);
        }
    }

    @Override
    public boolean ping() throws ConnectionException
    {
        try
        {
            // The property value is ignored; only whether the call succeeds matters, so ping
            // returns true or throws and never returns false.
            this.serv_.getProperty("SESSION_PROP_ISALIVE");
            return true;
        }
        catch(FMEServerException ex)
        {
            throw new ConnectionException(ex);
        }
    }

    @Override
    public IConnectionConfig<? extends IConnectionInstance> getConfig() {
        return this.config_;
    }
}
