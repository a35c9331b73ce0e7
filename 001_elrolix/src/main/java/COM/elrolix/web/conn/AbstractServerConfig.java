/*
 * Abstract configuration that connections of type T are made from. Subclasses supply the host,
 * port and credential to sign in with, plus optional session directives. The connection exceptions
 * read the host and port from it to build their messages.
 */
package COM.elrolix.web.conn;

import java.util.Locale;

import COM.elrolix.webservices.security.Credential;

/**
 * Where and as whom a connection of type T signs in to the server, and the session directives it
 * sends: the client ID, the resource paths, the client locale and whether the login is recorded as
 * a system event.
 */
public abstract class AbstractServerConfig<T extends IConnectionInstance> implements IConnectionConfig<T> {
	public abstract String getHost();

	public abstract int getPort();

	public abstract Credential getCredential();

	/**
	 * The client ID, or null to send none.
	 */
	public abstract String getClientID();

	/**
	 * The resource paths, or null to send none.
	 */
	public abstract String getResourcePaths();

	/**
	 * The client locale, or null to send none.
	 */
	public abstract Locale getLocale();

	public abstract boolean getLoginSysEvent();
}
