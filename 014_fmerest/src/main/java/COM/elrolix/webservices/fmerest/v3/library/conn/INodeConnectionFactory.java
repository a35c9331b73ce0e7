package COM.elrolix.webservices.fmerest.v3.library.conn;

/**
 * Returns a NodeConnection directly, selected by user and core port.
 */
public interface INodeConnectionFactory {
	/**
	 * Creates a node connection for the given user and core port.
	 * 
	 * @param user The username to connect as
	 * @param corePort The core port to connect to
	 * @return the created node connection
	 */
	public NodeConnection createConnection(String user, int corePort);
}
