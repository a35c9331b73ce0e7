/*
 * Supplies connections to back-end services as a Jersey injectable provider for members marked
 * with @Context. Once field injection is done, the post-construct step reads the shared connection
 * factory and endpoint settings from the application object held by the servlet context. It then
 * builds one injectable per connection type. getInjectable picks an injectable by the requested
 * type. Each injectable reads the current request's credential and client address, asks the
 * factory for a connection, and registers that connection with the request's lifecycle manager;
 * service connections are cached in per-type request-scoped wrappers, while node connections are
 * made on demand through a factory object.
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

@Provider
public class ConnectionProvider implements InjectableProvider<Context, Type>
{
	/**
	 * Every injectable uses this at value time to look up request-scoped helpers: the credential
	 * source, the lifecycle manager and the wrappers, so those objects are fetched per call rather
	 * than captured at construction.
	 */
	@Context private ResourceContext context;
	/**
	 * Assigned only in constructor(), so no connection can be created before the post-construct
	 * step has run.
	 */
	private ConnectionFactory factory;
	
	/**
	 * These are built once in constructor() and shared by all requests; they hold no per-request
	 * state of their own, since that lives in the wrappers and helpers fetched on each call.
	 */
	private SingletonConnectionInjectable<CoreConnection> core_i;
	private SingletonConnectionInjectable<NotifierConnection> notifier_i;
	private SingletonConnectionInjectable<RelayerConnection> relayer_i;
	private SingletonConnectionInjectable<SchedulerConnection> scheduler_i;
	private SingletonConnectionInjectable<ConfigConnection> config_i;
	private SingletonConnectionInjectable<MountPointsConnection> cmp_i;
	private SingletonConnectionInjectable<CleanupConnection> clean_i;
	private SingletonDeploymentConnectionInjectable deploy_i;
	private NodeConnectionFactoryInjectable node_i;
	
	/**
	 * Must be injected before constructor() runs, because it is the key passed to
	 * Application.getSingleton.
	 */
	@Context private ServletContext j2eecontext;

	/**
	 * Base injectable for connections addressed by an EndpointConfiguration endpoint; each call to
	 * getValue creates a new connection.
	 */
	private class ConnectionInjectable<T extends AbstractConnection> extends AbstractHttpContextInjectable<T>
	{
		private final EndpointConfiguration.Endpoint endpoint;
		
		public ConnectionInjectable(EndpointConfiguration.Endpoint endpoint)
		{
			this.endpoint = endpoint;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public T getValue(HttpContext ctxhttp)
		{
			try {
				RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
				Credential credential = credmaker.getValue();
				
				// The cast is unchecked because T is erased, so constructor() must pair each
				// endpoint with its matching connection class.
				T conn = (T)factory.create(endpoint, credential, credmaker.getClientAddr());
				LifecycleManager lifecycle = context.getResource(LifecycleManager.class);
				// The request's lifecycle manager now holds the connection alongside any others
				// made for this request; the injectable keeps no reference to it.
				lifecycle.add(conn);
				return conn;
				
			} catch (FMEServerException e) {
				// getValue cannot declare checked exceptions, so the server exception is wrapped
				// in an unchecked one.
				throw new RuntimeFMEServerException(e);
			}
		}
	}
	
	/**
	 * Follows the same credential, create and register flow as ConnectionInjectable, but the
	 * deployment connection is addressed by a port number taken from the endpoint settings.
	 */
	private class DeploymentConnectionInjectable extends AbstractHttpContextInjectable<DeploymentConnection>
	{
		private final int port;
		
		private DeploymentConnectionInjectable(int nPort)
		{
			port = nPort;
		}
		
		public DeploymentConnection getValue(HttpContext httpContext) {
			try {
				RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
				Credential credential = credmaker.getValue();
				
				DeploymentConnection conn =
						factory.createDeployentConnection(port, credential, credmaker.getClientAddr());
				LifecycleManager lifecycle = context.getResource(LifecycleManager.class);
				lifecycle.add(conn);
				return conn;
				
			} catch (FMEServerException e) {
				throw new RuntimeFMEServerException(e);
			}
		}
	}

	/**
	 * Giving each connection type its own wrapper subclass lets the resource context keep a
	 * separate per-request wrapper per type, so a cached CoreConnection can never be returned for
	 * a ConfigConnection request.
	 */
	@PerRequest public static class MountPointsConnectionRequestScopedWrapper extends AbstractConnectionWrapper<MountPointsConnection> {}
	@PerRequest public static class ConfigConnectionRequestScopedWrapper extends AbstractConnectionWrapper<ConfigConnection> {}
	@PerRequest public static class CoreConnectionRequestScopedWrapper extends AbstractConnectionWrapper<CoreConnection> {}
	@PerRequest public static class NotifierConnectionRequestScopedWrapper extends AbstractConnectionWrapper<NotifierConnection> {}
	@PerRequest public static class RelayerConnectionRequestScopedWrapper extends AbstractConnectionWrapper<RelayerConnection> {}
	@PerRequest public static class SchedulerConnectionRequestScopedWrapper extends AbstractConnectionWrapper<SchedulerConnection> {}
	@PerRequest public static class DeploymentConnectionRequestScopedWrapper extends AbstractConnectionWrapper<DeploymentConnection> {}
	@PerRequest public static class CleanupConnectionRequestScopedWrapper extends AbstractConnectionWrapper<CleanupConnection> {}
	
	/**
	 * Adds per-request caching on top of ConnectionInjectable by storing the created connection in
	 * the wrapper class chosen for its type.
	 */
	private class SingletonConnectionInjectable<T extends AbstractConnection> extends ConnectionInjectable<T>
	{
		private final Class<T> clsconn;
		private final Class<? extends AbstractConnectionWrapper> clswrapper;
		
		public SingletonConnectionInjectable(EndpointConfiguration.Endpoint endpoint, Class<T> clsconn)
		{
			super(endpoint);
			
			this.clsconn = clsconn;
			
			// Only the seven listed types are accepted. DeploymentConnection is absent because it
			// has its own injectable, and any other class makes construction throw
			// IllegalArgumentException, which would happen during constructor().
			Class<? extends AbstractConnectionWrapper> clswrapper;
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
				
			} else {
				throw new IllegalArgumentException(MessageFormat.format("Don't know how to support connection type of {0}", clsconn));
			}
			this.clswrapper = clswrapper;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public T getValue(HttpContext ctxhttp) {
			AbstractConnectionWrapper<T> singleton = (AbstractConnectionWrapper<T>)context.getResource(clswrapper);
			// For example, with two CoreConnection injection points in one request and the same
			// wrapper handed back both times, the first finds the wrapper empty, creates and loads
			// a connection, and the second returns the loaded one.
			if (singleton.isLoaded()) {
				return singleton.get();
			} else {
				// load receives the new connection and its return value is what gets injected.
				return singleton.load(super.getValue(ctxhttp));
			}
		}
	}
	
	/**
	 * Same caching as SingletonConnectionInjectable, but always tied to the deployment wrapper, so
	 * it needs no type-to-wrapper mapping.
	 */
	private class SingletonDeploymentConnectionInjectable extends DeploymentConnectionInjectable
	{
		private SingletonDeploymentConnectionInjectable(int nPort)
		{
			super(nPort);
		}
		
		@Override
		public DeploymentConnection getValue(HttpContext ctxhttp) {
			AbstractConnectionWrapper<DeploymentConnection> singleton =
					context.getResource(DeploymentConnectionRequestScopedWrapper.class);
			if (singleton.isLoaded()) {
				return singleton.get();
			} else {
				return singleton.load(super.getValue(ctxhttp));
			}
		}
	}
	
	/**
	 * Implements the factory interface itself, so getValue returns this one shared object. It
	 * caches nothing: each createConnection call opens a new node connection for the given host
	 * and port, using the credential of the request active at call time.
	 */
	private class NodeConnectionFactoryInjectable implements Injectable<INodeConnectionFactory>, INodeConnectionFactory
	{
		public INodeConnectionFactory getValue() {
			return this;
		}
		
		public NodeConnection createConnection(String sHost, int nPort) {
			try {
				RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
				Credential credential = credmaker.getValue();
				
				NodeConnection conn = factory.createNodeConnection(sHost, nPort, credential, credmaker.getClientAddr());
				LifecycleManager lifecycle = context.getResource(LifecycleManager.class);
				lifecycle.add(conn);
				return conn;
				
			} catch (FMEServerException e) {
				throw new RuntimeFMEServerException(e);
			}
		}
	}
	
	@PostConstruct
	void constructor()
	{
		// The factory and endpoint settings come from the application-wide object, so every
		// provider instance uses the same factory.
		Application app = Application.getSingleton(j2eecontext);
		factory = app.factory;
		core_i = new SingletonConnectionInjectable<CoreConnection>(app.endpoints.core, CoreConnection.class);
		notifier_i = new SingletonConnectionInjectable<NotifierConnection>(app.endpoints.notifier, NotifierConnection.class);
		relayer_i = new SingletonConnectionInjectable<RelayerConnection>(app.endpoints.relayer, RelayerConnection.class);
		scheduler_i = new SingletonConnectionInjectable<SchedulerConnection>(app.endpoints.scheduler, SchedulerConnection.class);
		config_i = new SingletonConnectionInjectable<ConfigConnection>(app.endpoints.configurator, ConfigConnection.class);
		cmp_i = new SingletonConnectionInjectable<MountPointsConnection>(app.endpoints.cmp, MountPointsConnection.class);
		clean_i = new SingletonConnectionInjectable<CleanupConnection>(app.endpoints.cleanup, CleanupConnection.class);
		deploy_i = new SingletonDeploymentConnectionInjectable(app.endpoints.deployment);
		node_i = new NodeConnectionFactoryInjectable();
	}
	
	/**
	 * Reports a per-request scope for the injectables this provider returns.
	 */
	public ComponentScope getScope() {
		return ComponentScope.PerRequest;
	}
	 
	@SuppressWarnings("unchecked")
	public Injectable getInjectable(ComponentContext ic, Context context, Type type) {
		
		// Connection types are matched by exact equality, so a subtype or a parameterized type of
		// a connection class falls through these branches.
		if (type.equals(CoreConnection.class)) {
			return core_i;
			 
		} else if (type.equals(NotifierConnection.class)) {
			return notifier_i;
			 
		} else if (type.equals(RelayerConnection.class)) {
			return relayer_i;
			 
		} else if (type.equals(SchedulerConnection.class)) {
			return scheduler_i;
			 
		} else if (type.equals(ConfigConnection.class)) {
			return config_i;
			 
		} else if (type.equals(MountPointsConnection.class)) {
			return cmp_i;
			
		} else if (type.equals(DeploymentConnection.class)) {
			return deploy_i;
			
		} else if (type.equals(CleanupConnection.class)) {
			return clean_i;
			
		} else if (type instanceof Class && INodeConnectionFactory.class.isAssignableFrom((Class)type)) {
			return node_i;
		}
		
		// Returning null tells Jersey that this provider has no injectable for the requested type.
		return null;
	}
}
