/*
 * Contract for one live server connection: callers compare targets with equivalent, probe the
 * server with ping, close with disconnect, and reach the configuration the connection came from.
 */
package COM.elrolix.web.conn;

/**
 * One connection to a server, made from a connection configuration.
 */
public interface IConnectionInstance {
	/**
	 * True if the other connection reaches the same server as this one.
	 */
	boolean equivalent(IConnectionInstance other);

	void disconnect() throws ConnectionException;

	/**
	 * True if the server still answers; a connection that is gone throws.
	 */
	boolean ping() throws ConnectionException;

	IConnectionConfig<? extends IConnectionInstance> getConfig();
}
