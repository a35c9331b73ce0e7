// Stands in for the core server client API class FMEServerConnectionInfo: where and as whom a session signs in.
package COM.elrolix.fmeserver.api;

import java.util.HashMap;
import java.util.Map;

public class FMEServerConnectionInfo implements IFMEServerConnectionInfo {
	private final String host_;
	private final int port_;
	private final String userName_;
	private final String password_;
	private final String token_;
	private final Map<String, String> directives_;

	/** Sign-in by user name and password. */
	public FMEServerConnectionInfo(String host, int port, String userName, String password) {
		this(host, port, userName, password, null, null);
	}

	/** Sign-in by token; the directives travel with the connection (CLIENT_ADDRESS and the like). */
	public FMEServerConnectionInfo(String host, int port, String token, Map<String, String> directives) {
		this(host, port, null, null, token, directives);
	}

	private FMEServerConnectionInfo(String host, int port, String userName, String password, String token, Map<String, String> directives) {
		host_ = host;
		port_ = port;
		userName_ = userName;
		password_ = password;
		token_ = token;
		directives_ = directives == null ? new HashMap<String, String>() : new HashMap<String, String>(directives);
	}

	public String getHost() {
		return host_;
	}

	public int getPort() {
		return port_;
	}

	/** The live, mutable map: callers add directives such as CLIENT_ADDRESS to it. */
	public Map<String, String> getDirectives() {
		return directives_;
	}

	public String getUserName() {
		return userName_;
	}

	public String getPassword() {
		return password_;
	}

	public String getToken() {
		return token_;
	}
}
