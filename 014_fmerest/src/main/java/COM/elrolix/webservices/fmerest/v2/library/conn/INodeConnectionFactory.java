package COM.elrolix.webservices.fmerest.v2.library.conn;

/**
 * A connection factory responsible for establishing a Node API connection.
 */
public interface INodeConnectionFactory {
	/**
	 * Implementations must build the node session that the returned NodeConnection wraps, from the
	 * given host and port.
	 */
	public NodeConnection createConnection(String host, int port);
}
