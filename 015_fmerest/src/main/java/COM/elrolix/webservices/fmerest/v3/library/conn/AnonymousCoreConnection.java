/*
 * Wraps a server session to answer one security question, whether single sign-on is enabled, by
 * forwarding to the session's security manager.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

public class AnonymousCoreConnection extends AbstractConnection {

	private final IFMESecurityManager security_;
	
	public AnonymousCoreConnection(IFMEServerSession session) {
		
		super(session);
		// Fetched once at construction and reused on each call.
		security_ = session.getSecurityManager();
	}
	
	public boolean isSingleSignOnEnabled() throws FMEServerException {
		return security_.isSingleSignOnEnabled();
	}
	
}
