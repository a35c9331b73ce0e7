/*
 * Holds one session of any type, fixed at construction, for subclasses to read.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

public abstract class AbstractGenericConnection<T> {
	final T session;

	protected AbstractGenericConnection(T session) {
		this.session = session;
	}

	protected T getSession() {
		return session;
	}
}
