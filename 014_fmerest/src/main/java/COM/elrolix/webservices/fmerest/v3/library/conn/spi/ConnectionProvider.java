/*
 * Supplies Jersey with per-request server connections for injection points annotated with
 * @Context, picking an injectable by the requested type. Authenticated injectables take the
 * credential and client address from RequestCredentialInjectable, anonymous ones use only an
 * endpoint, and each created connection is registered with the per-request LifecycleManager for
 * disposal at the end of the request. Typed connections are kept in @PerRequest wrapper objects,
 * so all injections of one type within a request share a single connection. The node and generic
 * factory injectables instead hand out factories that create and register a new connection on each
 * call.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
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
public class ConnectionProvider implements InjectableProvider<Context, Type>
{

  /**
   * Used on every getValue to look up per-request objects: the credential resolver, the lifecycle
   * manager and the connection wrappers.
   */
  @Context private ResourceContext context;

  /**
   * Set in constructor from the application singleton and shared by all injectables below.
   */
  private ConnectionFactory factory; // cached from the j2eectx

  // eager construction
  private SingletonConnectionInjectable<CoreConnection> core_i;
  /**
   * One injectable per supported connection type, each built once in constructor and returned by
   * getInjectable for every matching injection point.
   */
  private SingletonAnonymousConnectionInjectable<AnonymousCoreConnection> anonymous_core_i;
  private SingletonConnectionInjectable<NotifierConnection> notifier_i;
  private SingletonConnectionInjectable<RelayerConnection> relayer_i;
  private SingletonConnectionInjectable<SchedulerConnection> scheduler_i;
  private SingletonConnectionInjectable<ConfigConnection> config_i;
  private SingletonAnonymousConnectionInjectable<AnonymousConfigConnection> anonymous_config_i;
  private SingletonConnectionInjectable<MountPointsConnection> cmp_i;
  private SingletonConnectionInjectable<CleanupConnection> clean_i;
  private SingletonConnectionInjectable<NamedConnectionConnection> namedconn_i;

  private SingletonDeploymentConnectionInjectable deploy_i;
  /**
   * Not per-request singletons: each createConnection call on these makes a new connection.
   */
  private NodeConnectionFactoryInjectable node_i;
  private ConnectionFactoryInjectable factory_i;

  /**
   * Creates a connection for a fixed endpoint with the request's credential and client address on
   * each getValue call.
   */
  private class ConnectionInjectable<T extends AbstractConnection> 
    extends AbstractHttpContextInjectable<T>
  {
    private final EndpointConfiguration.Endpoint endpoint;

    ConnectionInjectable( final EndpointConfiguration.Endpoint endpoint ) 
    { 
      this.endpoint = endpoint; 
    }

    @Override
    public T getValue( final HttpContext ctxhttp )
    {
      try {
        // Fetching the credential first means a challenge is thrown before any connection exists,
        // so nothing needs disposing.
        final RequestCredentialInjectable credmaker = context.getResource( RequestCredentialInjectable.class );
        final Credential credential = credmaker.getValue( );
        final T conn = (T) factory.create( endpoint, credential, credmaker.getClientAddr( ) );

        // Registering here ties the connection's life to the request: LifecycleManager disposes it
        // when Jersey destroys its per-request instance.
        final LifecycleManager lifecycle = context.getResource( LifecycleManager.class );
        // Registration happens only after creation succeeds, so a failed create leaves nothing in
        // the lifecycle list.
        lifecycle.add( conn );

        return conn;
      }
      catch ( final FMEServerException e ) {
        // getValue cannot throw a checked exception, so the server failure is rethrown wrapped in
        // an unchecked one.
        throw new RuntimeFMEServerException( e );
      }
    }
  }

  /**
   * Same flow without a credential: createInternal gets only the endpoint, and no client address
   * is passed.
   */
  private class AnonymousConnectionInjectable<T extends AbstractConnection> 
    extends AbstractHttpContextInjectable<T>
  {
    private final EndpointConfiguration.Endpoint endpoint;

    AnonymousConnectionInjectable( final EndpointConfiguration.Endpoint endpoint ) 
    { 
      this.endpoint = endpoint; 
    }

    @Override
    public T getValue( final HttpContext ctxhttp )
    {
      try {
        final T conn = (T) factory.createInternal( endpoint );

        final LifecycleManager lifecycle = context.getResource( LifecycleManager.class );
        lifecycle.add( conn );

        return conn;
      }
      catch ( final FMEServerException e ) {
        throw new RuntimeFMEServerException( e );
      }
    }
  }

  /**
   * Deployment connections are addressed by a port taken from the endpoint configuration instead
   * of an Endpoint.
   */
  private class DeploymentConnectionInjectable 
    extends AbstractHttpContextInjectable<DeploymentConnection>
  {
    private final int port;

    private DeploymentConnectionInjectable( final int nPort ) 
    { 
      this.port = nPort; 
    }

    @Override
    public DeploymentConnection getValue( final HttpContext httpContext )
    {
      try {
        final RequestCredentialInjectable credmaker = context.getResource( RequestCredentialInjectable.class );
        final Credential credential = credmaker.getValue( );
        final DeploymentConnection conn = 
          factory.createDeploymentConnection( port, credential, credmaker.getClientAddr( ) );

        final LifecycleManager lifecycle = context.getResource( LifecycleManager.class );
        lifecycle.add( conn );

        return conn;
      }
      catch ( final FMEServerException e ) {
        throw new RuntimeFMEServerException( e );
      }
    }
  }

  /**
   * One instance per request, each holding at most one connection of its type; the singleton
   * injectables look them up by class through the ResourceContext.
   */
  @PerRequest
  public static class MountPointsConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<MountPointsConnection> 
  {

  }

  @PerRequest
  public static class ConfigConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<ConfigConnection>
  {

  }

  @PerRequest
  public static class AnonymousConfigConnectionrRequestScopedWrapper 
    extends AbstractConnectionWrapper<AnonymousConfigConnection>
  {

  }

  @PerRequest
  public static class CoreConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<CoreConnection>
  {

  }

  @PerRequest
  public static class AnonymousCoreConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<AnonymousCoreConnection>
  {

  }

  @PerRequest
  public static class NotifierConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<NotifierConnection>
  {

  }

  @PerRequest
  public static class RelayerConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<RelayerConnection>
  {

  }

  @PerRequest
  public static class SchedulerConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<SchedulerConnection>
  {

  }

  @PerRequest
  public static class DeploymentConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<DeploymentConnection>
  {

  }

  @PerRequest
  public static class CleanupConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<CleanupConnection>
  {

  }

  @PerRequest
  public static class NamedConnectionConnectionRequestScopedWrapper 
    extends AbstractConnectionWrapper<NamedConnectionConnection>
  {

  }

  /**
   * Adds per-request reuse on top of ConnectionInjectable by storing the connection in the
   * matching wrapper.
   */
  private class SingletonConnectionInjectable<T extends AbstractConnection> extends ConnectionInjectable<T>
  {
    private final Class<T> clsconn;
    private final Class<? extends AbstractConnectionWrapper> clswrapper;

    SingletonConnectionInjectable( final EndpointConfiguration.Endpoint endpoint , final Class<T> clsconn )
    {
      super( endpoint );
      this.clsconn = clsconn;
      // Maps the connection class to its wrapper, e.g. CoreConnection to
      // CoreConnectionRequestScopedWrapper; an unmapped class fails here, when constructor builds
      // the injectables, not during a request.
      final Class<? extends AbstractConnectionWrapper> clswrapper;
      if ( this.clsconn == CoreConnection.class ) {
        clswrapper = CoreConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == ConfigConnection.class ) {
        clswrapper = ConfigConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == MountPointsConnection.class ) {
        clswrapper = MountPointsConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == NotifierConnection.class ) {
        clswrapper = NotifierConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == RelayerConnection.class ) {
        clswrapper = RelayerConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == SchedulerConnection.class ) {
        clswrapper = SchedulerConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == CleanupConnection.class ) {
        clswrapper = CleanupConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == NamedConnectionConnection.class ) {
        clswrapper = NamedConnectionConnectionRequestScopedWrapper.class;
      }
      else {
        // The apostrophe is doubled because MessageFormat treats a single quote as a quoting
        // character.
        throw new IllegalArgumentException( 
          MessageFormat.format( "Don''t know how to support connection type of {0}" , clsconn )
        );
      }
      this.clswrapper = clswrapper;
    }

    @Override
    public T getValue( HttpContext ctxhttp )
    {
      // Because of @PerRequest, Jersey yields the same wrapper instance for the rest of this
      // request.
      final AbstractConnectionWrapper<T> singleton =
        (AbstractConnectionWrapper<T>) context.getResource( clswrapper );
      // First injection in a request finds the wrapper empty, so super.getValue creates and
      // registers a connection and load stores it; a second injection of the same type gets it
      // from get, so it is registered with the lifecycle manager only once.
      if ( singleton.isLoaded( ) ) return singleton.get( ); 
      else {
        return singleton.load( super.getValue( ctxhttp ) ); 
      }
    }
  }

  /**
   * Same reuse scheme for anonymous connections; only AnonymousCoreConnection and
   * AnonymousConfigConnection have wrappers, kept apart from the authenticated ones so both kinds
   * can be loaded in one request.
   */
  private class SingletonAnonymousConnectionInjectable<T extends AbstractConnection> 
    extends AnonymousConnectionInjectable<T>
  {
    private final Class<T> clsconn;
    private final Class<? extends AbstractConnectionWrapper> clswrapper;

    SingletonAnonymousConnectionInjectable( final EndpointConfiguration.Endpoint endpoint , final Class<T> clsconn )
    {
      super( endpoint );
      this.clsconn = clsconn;
      final Class<? extends AbstractConnectionWrapper> clswrapper;
      if ( this.clsconn == AnonymousCoreConnection.class ) {
        clswrapper = AnonymousCoreConnectionRequestScopedWrapper.class;
      }
      else if ( this.clsconn == AnonymousConfigConnection.class ) {
        clswrapper = AnonymousConfigConnectionrRequestScopedWrapper.class;
      }
      else {
         throw new IllegalArgumentException( 
          MessageFormat.format( "Don''t know how to support connection type of {0}" , clsconn )
        );
      }
      this.clswrapper = clswrapper;
    }

    @Override
    public T getValue( HttpContext ctxhttp )
    {
      final AbstractConnectionWrapper<T> singleton =
        (AbstractConnectionWrapper<T>) context.getResource( clswrapper );
      if ( singleton.isLoaded( ) ) return singleton.get( ); 
      else {
        // On first use the anonymous connection is created and registered before being stored;
        // later injections in the request reuse it.
        return singleton.load( super.getValue( ctxhttp ) ); 
      }
    }
  }

  /**
   * Deployment has a single wrapper class, so no class mapping is needed.
   */
  private class SingletonDeploymentConnectionInjectable extends DeploymentConnectionInjectable
  {
    private SingletonDeploymentConnectionInjectable( final int nPort )
    {
      super( nPort );
    }

    @Override
    public DeploymentConnection getValue( final HttpContext ctxhttp )
    {
      final AbstractConnectionWrapper<DeploymentConnection> singleton =
        (AbstractConnectionWrapper<DeploymentConnection>) context.getResource( 
          DeploymentConnectionRequestScopedWrapper.class 
        );
      // Checking isLoaded before load matters, since load throws when a connection is already
      // stored.
      if ( singleton.isLoaded( ) ) return singleton.get( ); 
      else {
        return singleton.load( super.getValue( ctxhttp ) ); 
      }
    }
  }

  /**
   * Serves as both the Injectable and the injected factory; createConnection builds a node
   * connection for the given host and port with the request credential and client address.
   */
  private class NodeConnectionFactoryInjectable implements Injectable<INodeConnectionFactory>, INodeConnectionFactory
  {
    @Override
    public INodeConnectionFactory getValue( )
    {
      // Returning this makes the factory object itself the injected value; per-request state comes
      // from context lookups inside createConnection.
      return this;
    }

    @Override
    public NodeConnection createConnection( final String sHost , final int nPort )
    {
      try {
        // Each call creates and registers a new connection, so asking twice for the same host and
        // port gives two connections, both disposed at request end.
        final RequestCredentialInjectable credmaker = context.getResource( RequestCredentialInjectable.class );
        final Credential credential = credmaker.getValue( );
        final NodeConnection conn = factory.createNodeConnection( sHost , nPort , credential , credmaker.getClientAddr( ) );

        final LifecycleManager lifecycle = context.getResource( LifecycleManager.class );
        lifecycle.add( conn );

        return conn;
      }
      catch ( final FMEServerException e ) {
        throw new RuntimeFMEServerException( e );
      }
    }
  }

  /**
   * Like the node factory, but creates a connection to any host for a caller-chosen endpoint.
   */
  private class ConnectionFactoryInjectable implements Injectable<IConnectionFactory>, IConnectionFactory
  {
    @Override
    public IConnectionFactory getValue( )
    {
      return this;
    }

    @Override
    public AbstractConnection createConnection( final String sHost , final EndpointConfiguration.Endpoint endpoint )
    {
      try {
        final RequestCredentialInjectable credmaker = context.getResource( RequestCredentialInjectable.class );
        final Credential credential = credmaker.getValue( );
        // Uses the create overload that takes an explicit host, unlike ConnectionInjectable, which
        // passes only the endpoint.
        final AbstractConnection conn = factory.create( sHost , endpoint , credential , credmaker.getClientAddr( ) );
        
        final LifecycleManager lifecycle = context.getResource( LifecycleManager.class );
        lifecycle.add( conn );

        return conn;
      }
      catch ( final FMEServerException e ) {
        throw new RuntimeFMEServerException( e );
      }
    }
  }

  // servlet context
  @Context private ServletContext j2eecontext;

  @PostConstruct
  void constructor( )
  {
    // LifecycleManager reads its factory the same way, from app.factory.
    final Application app = Application.getSingleton( j2eecontext );
    factory = app.factory; // cached

    core_i = new SingletonConnectionInjectable<CoreConnection>( 
        app.endpoints.core , CoreConnection.class 
    );
    anonymous_core_i = new SingletonAnonymousConnectionInjectable<AnonymousCoreConnection>( 
        app.endpoints.core , AnonymousCoreConnection.class 
    );
    notifier_i = new SingletonConnectionInjectable<NotifierConnection>( 
        app.endpoints.notifier , NotifierConnection.class 
    );
    relayer_i = new SingletonConnectionInjectable<RelayerConnection>( 
        app.endpoints.relayer , RelayerConnection.class 
    );
    scheduler_i = new SingletonConnectionInjectable<SchedulerConnection> ( 
        app.endpoints.scheduler , SchedulerConnection.class 
    );
    config_i = new SingletonConnectionInjectable<ConfigConnection>( 
        app.endpoints.configurator , ConfigConnection.class 
    );
    anonymous_config_i = new SingletonAnonymousConnectionInjectable<AnonymousConfigConnection>( 
        app.endpoints.configurator , AnonymousConfigConnection.class
    );
    cmp_i = new SingletonConnectionInjectable<MountPointsConnection>( 
        app.endpoints.cmp , MountPointsConnection.class 
    );
    clean_i = new SingletonConnectionInjectable<CleanupConnection>( 
        app.endpoints.cleanup , CleanupConnection.class 
    );
    // The deployment entry of the endpoint configuration is used as a port, unlike the Endpoint
    // values above.
    deploy_i = new SingletonDeploymentConnectionInjectable( app.endpoints.deployment );
    node_i = new NodeConnectionFactoryInjectable( );
    factory_i = new ConnectionFactoryInjectable( );
    namedconn_i = new SingletonConnectionInjectable<NamedConnectionConnection>( 
        app.endpoints.namedconnection , NamedConnectionConnection.class 
    );
  }

  @Override
  public ComponentScope getScope( )
  {
    // Reports per-request scope, in line with the per-request wrappers, credential resolver and
    // lifecycle manager the injectables fetch on each call.
    return ComponentScope.PerRequest;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Injectable getInjectable( final ComponentContext ic ,  final Context context , final Type type )
  {
    // Concrete connection types match only by exact class, so a subtype or a parameterized type
    // gets no injectable; each branch returns a field built in constructor, so one injectable
    // object serves every request.
    if ( type.equals( CoreConnection.class ) ) return core_i;
    else if ( type.equals( AnonymousCoreConnection.class ) ) return anonymous_core_i;
    else if ( type.equals( NotifierConnection.class ) ) return notifier_i;
    else if ( type.equals( RelayerConnection.class ) ) return relayer_i;
    else if ( type.equals( SchedulerConnection.class ) ) return scheduler_i;
    else if ( type.equals( ConfigConnection.class ) ) return config_i;
    else if ( type.equals( AnonymousConfigConnection.class ) ) return anonymous_config_i;
    else if ( type.equals( MountPointsConnection.class ) ) return cmp_i;
    else if ( type.equals( DeploymentConnection.class ) ) return deploy_i;
    else if ( type.equals( CleanupConnection.class ) ) return clean_i;
    else if ( ( type instanceof Class ) && INodeConnectionFactory.class.isAssignableFrom( (Class<?>) type ) ) return node_i;
    else if ( ( type instanceof Class ) && IConnectionFactory.class.isAssignableFrom( (Class<?>) type ) ) return factory_i;
    else if ( type.equals( NamedConnectionConnection.class ) ) return namedconn_i;
    
    else return null;
  }

}
