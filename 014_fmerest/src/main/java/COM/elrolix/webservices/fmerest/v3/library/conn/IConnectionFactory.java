package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;

/**
 * Implementations build the connection for one user and one endpoint; callers receive it as an
 * AbstractConnection.
 */
public interface IConnectionFactory {
	/**
	 * Creates a connection for the given user and endpoint.
	 * 
	 * @param username The username to connect as
	 * @param endpoint Extracted configuration object to establish a connection
	 * @return the created connection
	 */
	public AbstractConnection createConnection(String username, EndpointConfiguration.Endpoint endpoint);
}
