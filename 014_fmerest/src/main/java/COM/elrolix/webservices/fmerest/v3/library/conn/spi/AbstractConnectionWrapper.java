/*
 * Holds at most one connection per wrapper instance: load stores the first connection and rejects
 * any later one, and get returns it or throws while nothing is loaded.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.spi;

import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractGenericConnection;

import java.text.MessageFormat;

class AbstractConnectionWrapper<T extends AbstractGenericConnection<?>>
{
  protected T conn = null;

  final boolean isLoaded( ) { return conn != null;  }

  /**
   * Passing null leaves the wrapper unloaded and returns null.
   */
  final T load( final T conn )
  {
    if ( this.conn == null ) {
      this.conn = conn;
      return this.conn;
    } 
    else {
      throw new IllegalArgumentException( 
         MessageFormat.format( 
           "Connection singleton for type ''{0}'' is already loaded for this scope" , 
           this.conn.getClass( ) 
         ) 
      );
    }
  }

  final T get( )
  {
    if ( conn != null ) return conn;
    else {
      throw new IllegalArgumentException( "Connection singleton not set on this scope yet" );
    }
  }
}
