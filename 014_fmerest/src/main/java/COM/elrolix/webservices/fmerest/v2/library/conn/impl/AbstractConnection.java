/*
 * Fixes the generic connection base to IFMEServerSession, the session type that
 * ConnectionFactory's general pool checks out and back in.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.fmeserver.api.IFMEServerSession;

public class AbstractConnection extends AbstractGenericConnection<IFMEServerSession>
{
    protected AbstractConnection(final IFMEServerSession session)
    {
        super(session);
    }
}
