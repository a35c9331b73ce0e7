/*
 * Supplies FME Server connections to Jersey resources through @Context injection. After
 * construction, constructor() takes the shared ConnectionFactory and endpoints from the
 * Application singleton and builds one injectable per connection type; getInjectable then hands
 * out the one matching the requested type. Each injectable reads the request's credential and
 * client address from RequestCredentialInjectable, asks the factory for a connection and registers
 * it with the per-request LifecycleManager, whose destroy returns it to its pool. Connections for
 * the seven session types and for deployment are cached in per-request wrappers so a request
 * reuses one per type, while node connections are created anew on every call.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn.spi;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.Application;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v2.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.ConnectionFactory;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.EndpointConfiguration;
import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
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

/**
 * This class helps in doing injection of connections within resource methods.
 *
 *
 */
@Provider
public class ConnectionProvider implements InjectableProvider<Context, Type> {
	/**
	 * Used at injection time, not at construction, to reach the wrapper, credential and lifecycle
	 * components of the request in progress.
	 */
	@Context
	private ResourceContext context;
	/**
	 * Shared factory taken from the Application singleton in constructor(); null until that runs.
	 */
	private ConnectionFactory factory;
	private SingletonConnectionInjectable<CoreConnection> core_i;
	private SingletonConnectionInjectable<NotifierConnection> notifier_i;
	private SingletonConnectionInjectable<RelayerConnection> relayer_i;
	private SingletonConnectionInjectable<SchedulerConnection> scheduler_i;
	private SingletonConnectionInjectable<ConfigConnection> config_i;
	private SingletonConnectionInjectable<MountPointsConnection> cmp_i;
	private SingletonConnectionInjectable<CleanupConnection> clean_i;
	private SingletonDeploymentConnectionInjectable deploy_i;
	private NodeConnectionFactoryInjectable node_i;

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class CoreConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<CoreConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class NotifierConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<NotifierConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class RelayerConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<RelayerConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class SchedulerConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<SchedulerConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class ConfigConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<ConfigConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class MountPointsConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<MountPointsConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class DeploymentConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<DeploymentConnection> {
	}

	@SuppressWarnings("rawtypes")
	@PerRequest
	public static class CleanupConnectionRequestScopedWrapper extends
			AbstractConnectionWrapper<CleanupConnection> {
	}

	/**
	 * Injected before constructor() runs, which needs it to find the Application singleton.
	 */
	@Context
	private ServletContext j2eecontext;

	/**
	 * Creates a new pooled connection on every getValue call; SingletonConnectionInjectable below
	 * adds the per-request caching.
	 */
	private class ConnectionInjectable<T extends AbstractConnection> extends
			AbstractHttpContextInjectable<T> {

		private final EndpointConfiguration.Endpoint endpoint;

		public ConnectionInjectable(final EndpointConfiguration.Endpoint endpoint) {
			this.endpoint = endpoint;
		}

		/**
		 * The unchecked cast holds only because constructor() pairs each endpoint with its
		 * matching class, e.g. the core endpoint with CoreConnection, which is what factory.create
		 * builds for a CORE type.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public T getValue(final HttpContext ctxhttp) {
			try {

				// Grab credentials
				RequestCredentialInjectable credmaker = context
						.getResource(RequestCredentialInjectable.class);
				final Credential credential = credmaker.getValue();

				// Create connection
				final T conn = (T) factory.create(endpoint, credential, credmaker.getClientAddr());

				// Reference connection into lifecycle mgr for disposal
				final LifecycleManager lifecycle = context
						.getResource(LifecycleManager.class);
				// Registered before returning, so LifecycleManager.destroy passes it to
				// factory.dispose at request end and the pooled session is checked back in.
				lifecycle.add(conn);

				return conn;

			} catch (final FMEServerException e) {
				// When creation fails the add above is never reached, so nothing is registered;
				// the checked exception is wrapped so it can leave getValue.
				throw new RuntimeFMEServerException(e);
			}
		}
	}

	/**
	 * Same flow as ConnectionInjectable, but the deployment pool is addressed by a fixed port
	 * instead of an Endpoint.
	 */
	private class DeploymentConnectionInjectable extends
			AbstractHttpContextInjectable<DeploymentConnection> {

		private final int port;

		private DeploymentConnectionInjectable(final int nPort) {
			this.port = nPort;
		}

		@Override
		public DeploymentConnection getValue(final HttpContext httpContext) {
			try {

				// Grab credentials
				RequestCredentialInjectable credmaker = context
						.getResource(RequestCredentialInjectable.class);
				final Credential credential = credmaker.getValue();

				// Create connection
				final DeploymentConnection conn = factory
						.createDeploymentConnection(this.port, credential, credmaker.getClientAddr());

				// Reference connection into lifecycle mgr for disposal
				final LifecycleManager lifecycle = context
						.getResource(LifecycleManager.class);
				lifecycle.add(conn);

				return conn;

			} catch (final FMEServerException e) {
				throw new RuntimeFMEServerException(e);
			}
		}
	}

	private class SingletonConnectionInjectable<T extends AbstractConnection>
			extends ConnectionInjectable<T> {

		final private Class<T> clsconn;
		final private Class<? extends AbstractConnectionWrapper> clswrapper;

		/**
		 * Resolves the wrapper class once by identity comparison, e.g. CoreConnection.class gives
		 * CoreConnectionRequestScopedWrapper; any other class throws here, so supporting a new
		 * type needs a wrapper class, a branch here and entries in constructor() and
		 * getInjectable.
		 */
		@SuppressWarnings("unchecked")
		public SingletonConnectionInjectable(final EndpointConfiguration.Endpoint endpoint,
				final Class<T> clsconn) {
			super(endpoint);

			this.clsconn = clsconn;

			if (this.clsconn == CoreConnection.class)
				this.clswrapper = CoreConnectionRequestScopedWrapper.class;

			else if (this.clsconn == ConfigConnection.class)
				this.clswrapper = ConfigConnectionRequestScopedWrapper.class;

			else if (this.clsconn == MountPointsConnection.class)
				this.clswrapper = MountPointsConnectionRequestScopedWrapper.class;

			else if (this.clsconn == NotifierConnection.class)
				this.clswrapper = NotifierConnectionRequestScopedWrapper.class;

			else if (this.clsconn == RelayerConnection.class)
				this.clswrapper = RelayerConnectionRequestScopedWrapper.class;

			else if (this.clsconn == SchedulerConnection.class)
				this.clswrapper = SchedulerConnectionRequestScopedWrapper.class;

			else if (this.clsconn == CleanupConnection.class)
				this.clswrapper = CleanupConnectionRequestScopedWrapper.class;

			else
				throw new IllegalArgumentException(
						MessageFormat
								.format("Don't know how to support connection type of {0}",
										clsconn));

		}

		/**
		 * The first call in a request creates a connection through super.getValue and stores it;
		 * later calls in that request return it, so two CoreConnection injection points share one
		 * connection, registered with LifecycleManager once. Checking isLoaded first keeps load
		 * from throwing on a second store.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public T getValue(final HttpContext ctxhttp) {
			final AbstractConnectionWrapper<T> singleton = (AbstractConnectionWrapper<T>) context
					.getResource(this.clswrapper);
			return singleton.isLoaded() ? singleton.get() : singleton.load(super.getValue(ctxhttp));
		}
	};

	/**
	 * Same caching as SingletonConnectionInjectable, with the wrapper fixed to
	 * DeploymentConnectionRequestScopedWrapper.
	 */
	private class SingletonDeploymentConnectionInjectable extends
			DeploymentConnectionInjectable {

		private SingletonDeploymentConnectionInjectable(int nPort) {
			super(nPort);
		}

		@Override
		public DeploymentConnection getValue(HttpContext ctxhttp) {
			final AbstractConnectionWrapper<DeploymentConnection> singleton = (AbstractConnectionWrapper<DeploymentConnection>) context
					.getResource(DeploymentConnectionRequestScopedWrapper.class);
			return singleton.isLoaded() ? singleton.get() : singleton.load(super.getValue(ctxhttp));
		}
	};

	/**
	 * Injects itself as the factory: getValue returns this, and createConnection opens a new
	 * NodeConnection to the caller's host and port on each call with no per-request caching, so a
	 * request calling it three times registers three connections for disposal.
	 */
	private class NodeConnectionFactoryInjectable implements
	        Injectable<INodeConnectionFactory>, INodeConnectionFactory {

        @Override
        public INodeConnectionFactory getValue() {
            return this;
        }

        @Override
        public NodeConnection createConnection(final String sHost, final int nPort) {
            try {

                // Grab credentials
                final RequestCredentialInjectable credmaker = context
                        .getResource(RequestCredentialInjectable.class);
                final Credential credential = credmaker.getValue();

                // Create connection
                final NodeConnection conn = factory.createNodeConnection(sHost, nPort, credential, credmaker.getClientAddr());

                // Reference connection into lifecycle mgr for disposal
                final LifecycleManager lifecycle = context
                        .getResource(LifecycleManager.class);
                lifecycle.add(conn);

                return conn;

            } catch (final FMEServerException e) {
                throw new RuntimeFMEServerException(e);
            }
        }

    };

	@SuppressWarnings("unchecked")
	@PostConstruct
	void constructor() {
		final Application app = Application.getSingleton(this.j2eecontext);
		this.factory = app.factory;
		this.core_i = new SingletonConnectionInjectable<CoreConnection>(
				app.endpoints.core, CoreConnection.class);
		this.notifier_i = new SingletonConnectionInjectable<NotifierConnection>(
				app.endpoints.notifier, NotifierConnection.class);
		this.relayer_i = new SingletonConnectionInjectable<RelayerConnection>(
				app.endpoints.relayer, RelayerConnection.class);
		this.scheduler_i = new SingletonConnectionInjectable<SchedulerConnection>(
				app.endpoints.scheduler, SchedulerConnection.class);
		this.config_i = new SingletonConnectionInjectable<ConfigConnection>(
				app.endpoints.configurator, ConfigConnection.class);
		this.cmp_i = new SingletonConnectionInjectable<MountPointsConnection>(
				app.endpoints.cmp, MountPointsConnection.class);
		this.clean_i = new SingletonConnectionInjectable<CleanupConnection>(
				app.endpoints.cleanup, CleanupConnection.class);
		this.deploy_i = new SingletonDeploymentConnectionInjectable(
				app.endpoints.deployment);
        this.node_i = new NodeConnectionFactoryInjectable();
	}

	/**
	 * Declares per-request scope, matching injectables that read the current request's credential
	 * and wrappers.
	 */
	public ComponentScope getScope() {
		return ComponentScope.PerRequest;
	}

	/**
	 * Matching uses exact Type equality, checked in this order; returning null means this provider
	 * offers nothing for the type, e.g. a String parameter.
	 */
	@SuppressWarnings("rawtypes")
	public Injectable getInjectable(final ComponentContext ic,
			final Context context, final Type type) {

		if (type.equals(CoreConnection.class))
			return this.core_i;
		if (type.equals(NotifierConnection.class))
			return this.notifier_i;
		if (type.equals(RelayerConnection.class))
			return this.relayer_i;
		if (type.equals(SchedulerConnection.class))
			return this.scheduler_i;
		if (type.equals(ConfigConnection.class))
			return this.config_i;
		if (type.equals(MountPointsConnection.class))
			return this.cmp_i;
		if (type.equals(DeploymentConnection.class))
			return this.deploy_i;
		if (type.equals(CleanupConnection.class))
			return this.clean_i;
		// The request's credentials (TTLTempStoreManager), from the request's own injectable.
		if (type.equals(Credential.class))
			return new Injectable<Credential>() {
				// Looks up the request's RequestCredentialInjectable on every call instead of
				// caching it, so this anonymous injectable keeps no per-request state.
				public Credential getValue() {
					return ConnectionProvider.this.context.getResource(RequestCredentialInjectable.class).getValue();
				}
			};
        // Checked by assignability instead of equality: a Class that is INodeConnectionFactory or
        // extends or implements it matches, while a parameterized Type, which is not a Class,
        // never does.
        if (type instanceof Class && INodeConnectionFactory.class.isAssignableFrom((Class) type))
            return this.node_i;
		return null;
	}
}
