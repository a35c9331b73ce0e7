/*
 * Supplies FME Server connection objects to Jersey resources that ask for them with @Context,
 * choosing an injectable by the requested type. At startup the @PostConstruct method takes the
 * shared connection factory and endpoint settings from the Application object found through the
 * servlet context, and builds one injectable per connection kind. When a resource needs a
 * connection, the injectable reads the request's credential and client address, asks the factory
 * for a connection, and registers it with the request's LifecycleManager. A per-request wrapper
 * bean caches that connection, so the injection points within one request share it. Node
 * connections are instead made fresh on each call through a factory object.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.ConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.security.Credential;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;
import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.Type;
import java.text.MessageFormat;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
public class ConnectionProvider implements InjectableProvider<Context,Type> {
    /**
     * Jersey fills this in. The inner injectables use it at call time to look up request-scoped
     * beans (the credential source, the lifecycle manager and the wrappers), even though the
     * injectables themselves are built only once.
     */
    @Context
    private ResourceContext context;

    /**
     * Copied from the Application singleton in constructor(). It is null until that method runs,
     * so no injectable can produce a connection before then.
     */
    private ConnectionFactory factory;
    /**
     * These are prebuilt injectables, one per connection kind. getInjectable hands the same object
     * out for every matching injection point.
     */
    private SingletonConnectionInjectable<CoreConnection> core_i;
    private SingletonAnonymousConnectionInjectable<AnonymousCoreConnection> anonymous_core_i;
    private SingletonConnectionInjectable<NotifierConnection> notifier_i;
    private SingletonConnectionInjectable<RelayerConnection> relayer_i;
    private SingletonConnectionInjectable<SchedulerConnection> scheduler_i;
    private SingletonConnectionInjectable<ConfigConnection> config_i;
    private SingletonConnectionInjectable<MountPointsConnection> cmp_i;
    private SingletonConnectionInjectable<CleanupConnection> clean_i;
    private SingletonConnectionInjectable<NamedConnectionConnection> namedconn_i;
    private SingletonDeploymentConnectionInjectable deploy_i;
    private NodeConnectionFactoryInjectable node_i;
    /**
     * Passed to Application.getSingleton to find the shared factory and endpoint settings.
     */
    @Context
    private ServletContext j2eecontext;

    /**
     * Builds a new authenticated connection on every call. The singleton subclasses add
     * per-request caching on top of this.
     */
    private class ConnectionInjectable<T extends AbstractConnection> extends AbstractHttpContextInjectable<T> {
        private final EndpointConfiguration.Endpoint endpoint;

        public ConnectionInjectable(EndpointConfiguration.Endpoint endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue(HttpContext ctxhttp) {
            try {
                // The credential source is looked up on each call, so the connection carries the
                // identity and client address of the current request.
                RequestCredentialInjectable credmaker = (RequestCredentialInjectable)context.getResource(RequestCredentialInjectable.class);
                Credential credential = credmaker.getValue();
                // The factory's result is cast unchecked to T. This relies on each endpoint being
                // paired with the matching connection class in constructor().
                T conn = (T)factory.create(this.endpoint,credential,credmaker.getClientAddr());
                // Adding the connection to the request's LifecycleManager passes it into that
                // manager's keeping. The injected resource only uses the connection.
                LifecycleManager lifecycle = (LifecycleManager)context.getResource(LifecycleManager.class);
                lifecycle.add(conn);
                return conn;
            } catch (FMEServerException e) {
                // getValue cannot declare checked exceptions, so the FMEServerException is
                // rethrown wrapped in the unchecked RuntimeFMEServerException.
                throw new RuntimeFMEServerException(e);
            }
        }
    }

    /**
     * Works like ConnectionInjectable, but builds the connection with createInternal from the
     * endpoint alone. No request credential or client address is read.
     */
    private class AnonymousConnectionInjectable<T extends AbstractConnection> extends AbstractHttpContextInjectable<T> {
        private final EndpointConfiguration.Endpoint endpoint;

        public AnonymousConnectionInjectable(EndpointConfiguration.Endpoint endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue(HttpContext ctxhttp) {
            try {
                T conn = (T)factory.createInternal(this.endpoint);
                LifecycleManager lifecycle = (LifecycleManager)context.getResource(LifecycleManager.class);
                lifecycle.add(conn);
                return conn;
            } catch (FMEServerException e) {
                throw new RuntimeFMEServerException(e);
            }
        }
    }

    /**
     * Addresses the deployment service by port number instead of by an Endpoint. Otherwise it
     * follows the same steps as ConnectionInjectable: get the credential, create, register, and
     * wrap any failure.
     */
    private class DeploymentConnectionInjectable extends AbstractHttpContextInjectable<DeploymentConnection> {
        private final int port;

        private DeploymentConnectionInjectable(int nPort) {
            this.port = nPort;
        }

        @Override
        public DeploymentConnection getValue(HttpContext httpContext) {
            try {
                RequestCredentialInjectable credmaker = (RequestCredentialInjectable)context.getResource(RequestCredentialInjectable.class);
                Credential credential = credmaker.getValue();
                DeploymentConnection conn = factory.createDeployentConnection(this.port,credential,credmaker.getClientAddr());
                LifecycleManager lifecycle = (LifecycleManager)context.getResource(LifecycleManager.class);
                lifecycle.add(conn);
                return conn;
            } catch (FMEServerException e) {
                throw new RuntimeFMEServerException(e);
            }
        }
    }

    /**
     * Connection scoped to an HTTP request.  Used with the SingletonConnectionInjectable class in order
     * to support a Jersey request scoped connection.
     */
    @PerRequest
    public static class MountPointsConnectionRequestScopedWrapper extends AbstractConnectionWrapper<MountPointsConnection> {}

    @PerRequest
    public static class ConfigConnectionRequestScopedWrapper extends AbstractConnectionWrapper<ConfigConnection> {}

    @PerRequest
    public static class CoreConnectionRequestScopedWrapper extends AbstractConnectionWrapper<CoreConnection> {}

    @PerRequest
    public static class AnonymousCoreConnectionRequestScopedWrapper extends AbstractConnectionWrapper<AnonymousCoreConnection> {}

    @PerRequest
    public static class NotifierConnectionRequestScopedWrapper extends AbstractConnectionWrapper<NotifierConnection> {}

    @PerRequest
    public static class RelayerConnectionRequestScopedWrapper extends AbstractConnectionWrapper<RelayerConnection> {}

    @PerRequest
    public static class SchedulerConnectionRequestScopedWrapper extends AbstractConnectionWrapper<SchedulerConnection> {}

    /**
     * Looked up directly by SingletonDeploymentConnectionInjectable, not through the
     * class-to-wrapper mapping in SingletonConnectionInjectable.
     */
    @PerRequest
    public static class DeploymentConnectionRequestScopedWrapper extends AbstractConnectionWrapper<DeploymentConnection> {}

    @PerRequest
    public static class CleanupConnectionRequestScopedWrapper extends AbstractConnectionWrapper<CleanupConnection> {}

    @PerRequest
    public static class NamedConnectionConnectionRequestScopedWrapper extends AbstractConnectionWrapper<NamedConnectionConnection> {}

    private class SingletonConnectionInjectable<T extends AbstractConnection> extends ConnectionInjectable<T> {
        private final Class<T> clsconn;
        private final Class<? extends AbstractConnectionWrapper> clswrapper;

        public SingletonConnectionInjectable(EndpointConfiguration.Endpoint endpoint,Class<T> clsconn) {
            super(endpoint);
            this.clsconn = clsconn;
            Class<? extends AbstractConnectionWrapper> clswrapper;
            // Maps the connection class to its wrapper by identity. Each kind has its own wrapper
            // class, so Jersey keeps a separate per-request instance per kind. For example,
            // CoreConnection.class selects CoreConnectionRequestScopedWrapper.
            if (this.clsconn == CoreConnection.class) {
                clswrapper = CoreConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == ConfigConnection.class) {
                clswrapper = ConfigConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == MountPointsConnection.class) {
                clswrapper = MountPointsConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == NotifierConnection.class) {
                clswrapper = NotifierConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == RelayerConnection.class) {
                clswrapper = RelayerConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == SchedulerConnection.class) {
                clswrapper = SchedulerConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == CleanupConnection.class) {
                clswrapper = CleanupConnectionRequestScopedWrapper.class;
            } else if (this.clsconn == NamedConnectionConnection.class) {
                clswrapper = NamedConnectionConnectionRequestScopedWrapper.class;
            } else {
                // A class with no listed wrapper fails here. These constructors run in
                // constructor(), so an unsupported class fails when the provider starts, not on a
                // request. AnonymousCoreConnection is absent from this list because it has its own
                // injectable class.
                throw new IllegalArgumentException(MessageFormat.format("Don't know how to support connection type of {0}",clsconn));
            }
            this.clswrapper = clswrapper;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue(HttpContext ctxhttp) {
            // The wrapper class is @PerRequest, so this lookup yields the instance belonging to
            // the current request.
            AbstractConnectionWrapper<T> singleton = (AbstractConnectionWrapper<T>)context.getResource(this.clswrapper);
            if (singleton.isLoaded()) {
                return singleton.get();
            }
            // A connection is built only when the wrapper is still empty. It is stored with load,
            // and load's return value is what gets injected.
            return singleton.load(super.getValue(ctxhttp));
        }
    }

    /**
     * Uses the same caching scheme for credential-free connections. Only AnonymousCoreConnection
     * has a wrapper here, and any other class throws at construction.
     */
    private class SingletonAnonymousConnectionInjectable<T extends AbstractConnection> extends AnonymousConnectionInjectable<T> {
        private final Class<T> clsconn;
        private final Class<? extends AbstractConnectionWrapper> clswrapper;

        public SingletonAnonymousConnectionInjectable(EndpointConfiguration.Endpoint endpoint,Class<T> clsconn) {
            super(endpoint);
            this.clsconn = clsconn;
            Class<? extends AbstractConnectionWrapper> clswrapper;
            // Identity check, as in SingletonConnectionInjectable. AnonymousCoreConnection.class
            // is the only class accepted here.
            if (this.clsconn == AnonymousCoreConnection.class) {
                clswrapper = AnonymousCoreConnectionRequestScopedWrapper.class;
            } else {
                throw new IllegalArgumentException(MessageFormat.format("Don't know how to support connection type of {0}",clsconn));
            }
            this.clswrapper = clswrapper;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue(HttpContext ctxhttp) {
            AbstractConnectionWrapper<T> singleton = (AbstractConnectionWrapper<T>)context.getResource(this.clswrapper);
            if (singleton.isLoaded()) {
                return singleton.get();
            }
            return singleton.load(super.getValue(ctxhttp));
        }
    }

    /**
     * Caches the deployment connection in DeploymentConnectionRequestScopedWrapper, so one request
     * reuses one deployment connection from this injectable.
     */
    private class SingletonDeploymentConnectionInjectable extends DeploymentConnectionInjectable {
        private SingletonDeploymentConnectionInjectable(int nPort) {
            super(nPort);
        }

        @Override
        public DeploymentConnection getValue(HttpContext ctxhttp) {
            // The wrapper class is fixed here because there is only one deployment connection
            // kind, so no class-to-wrapper mapping is needed.
            AbstractConnectionWrapper<DeploymentConnection> singleton = (AbstractConnectionWrapper<DeploymentConnection>)context.getResource(DeploymentConnectionRequestScopedWrapper.class);
            if (singleton.isLoaded()) {
                return singleton.get();
            }
            return singleton.load(super.getValue(ctxhttp));
        }
    }

    /**
     * Injected as a factory rather than as a connection, because each node connection needs a host
     * and port chosen by the caller. getValue returns this same instance for every injection.
     */
    private class NodeConnectionFactoryInjectable implements Injectable<INodeConnectionFactory>, INodeConnectionFactory {
        @Override
        public INodeConnectionFactory getValue() {
            return this;
        }

        @Override
        public NodeConnection createConnection(String sHost,int nPort) {
            try {
                RequestCredentialInjectable credmaker = (RequestCredentialInjectable)context.getResource(RequestCredentialInjectable.class);
                Credential credential = credmaker.getValue();
                NodeConnection conn = factory.createNodeConnection(sHost,nPort,credential,credmaker.getClientAddr());
                LifecycleManager lifecycle = (LifecycleManager)context.getResource(LifecycleManager.class);
                lifecycle.add(conn);
                return conn;
            } catch (FMEServerException e) {
                throw new RuntimeFMEServerException(e);
            }
        }
    }

    @PostConstruct
    void constructor() {
        Application app = Application.getSingleton(j2eecontext);
        this.factory = app.factory;
        this.core_i = new SingletonConnectionInjectable<CoreConnection>(app.endpoints.core,CoreConnection.class);
        this.anonymous_core_i = new SingletonAnonymousConnectionInjectable<AnonymousCoreConnection>(app.endpoints.core,AnonymousCoreConnection.class);
        this.notifier_i = new SingletonConnectionInjectable<NotifierConnection>(app.endpoints.notifier,NotifierConnection.class);
        this.relayer_i = new SingletonConnectionInjectable<RelayerConnection>(app.endpoints.relayer,RelayerConnection.class);
        this.scheduler_i = new SingletonConnectionInjectable<SchedulerConnection>(app.endpoints.scheduler,SchedulerConnection.class);
        this.config_i = new SingletonConnectionInjectable<ConfigConnection>(app.endpoints.configurator,ConfigConnection.class);
        this.cmp_i = new SingletonConnectionInjectable<MountPointsConnection>(app.endpoints.cmp,MountPointsConnection.class);
        this.clean_i = new SingletonConnectionInjectable<CleanupConnection>(app.endpoints.cleanup,CleanupConnection.class);
        this.deploy_i = new SingletonDeploymentConnectionInjectable(app.endpoints.deployment);
        this.node_i = new NodeConnectionFactoryInjectable();
        this.namedconn_i = new SingletonConnectionInjectable<NamedConnectionConnection>(app.endpoints.namedconnection, NamedConnectionConnection.class);
    }

    @Override
    public ComponentScope getScope() {
        return ComponentScope.PerRequest;
    }

    @Override
    public Injectable getInjectable(ComponentContext ic,Context context,Type type) {

        if ( type.equals(CoreConnection.class) ) {
            return this.core_i;
        } else if ( type.equals(AnonymousCoreConnection.class) ) {
            return this.anonymous_core_i;
        } else if ( type.equals(NotifierConnection.class) ) {
            return this.notifier_i;
        } else if ( type.equals(RelayerConnection.class) ) {
            return this.relayer_i;
        } else if ( type.equals(SchedulerConnection.class) ) {
            return this.scheduler_i;
        } else if ( type.equals(ConfigConnection.class) ) {
            return this.config_i;
        } else if ( type.equals(MountPointsConnection.class) ) {
            return this.cmp_i;
        } else if ( type.equals(DeploymentConnection.class) ) {
            return this.deploy_i;
        } else if ( type.equals(CleanupConnection.class) ) {
            return this.clean_i;
        } else if ( type instanceof Class && INodeConnectionFactory.class.isAssignableFrom((Class<?>)type) ) {
            return this.node_i;
        } else if ( type.equals(NamedConnectionConnection.class) ) {
            return this.namedconn_i;
        }
        // Returning null tells Jersey this provider does not supply the requested type, leaving it
        // to other providers.
        return null;
    }
}
