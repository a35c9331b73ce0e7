/*
 * Binds the generic connection base to server sessions, the type each pooled connection wraps.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.fmeserver.api.IFMEServerSession;

public class AbstractConnection extends AbstractGenericConnection<IFMEServerSession> {
	protected AbstractConnection(IFMEServerSession session) {
		super(session);
	}
}
