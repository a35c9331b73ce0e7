/*
 * Collects each connection created during one request and hands each back to the application's
 * ConnectionFactory when Jersey destroys this per-request instance, so connections do not outlive
 * their request. The injectables in ConnectionProvider call add right after creating a connection.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractGenericConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.ConnectionFactory;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;

@PerRequest
public class LifecycleManager
{
  @Context private ServletContext j2eecontext;

  private ConnectionFactory factory; // cached

  private final List<AbstractGenericConnection<?>> connections = 
      new LinkedList<AbstractGenericConnection<?>>( );

  @PostConstruct
  public void constructor( )
  {
    final Application app = Application.getSingleton( j2eecontext );
    factory = app.factory;
  }

  public void add( final AbstractGenericConnection<?> conn )
  {
    connections.add( conn );
  }

  /**
   * Disposes in creation order; a connection added twice is disposed twice.
   */
  @PreDestroy
  public void destroy( )
  {
    for ( final AbstractGenericConnection<?> conn: connections ) {
      factory.dispose( conn );
    }
  }
}
