/*
 * Hands out node sessions from one pool per server host and port: the inherited route dispatch
 * asks createPool for each new route, and the inner pool here builds a fresh node session whenever
 * it needs another.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServerObjectPool;
import COM.elrolix.fmeserver.api.SessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerNode;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.utility.MessageLogger;

public class NodeSessionConnectionPool extends RouteDispatchObjectPool<IFMEServerNodeSession>
{
	NodeSessionConnectionPool(long expirationInSeconds)
	{
		// The one-argument base constructor passes a null message logger, so every per-route pool
		// built by createPool receives null.
		super(expirationInSeconds);
	}

	private class Impl extends SessionConnectionPool<IFMEServerNodeSession>
    {

        Impl(long connectionExpiryInSeconds, MessageLogger msgLogger)
        {
            super(connectionExpiryInSeconds, msgLogger);
        }

        @Override
        protected IFMEServerNodeSession create()
        {
            return FMEServerNode.createServerNodeSession();
        }
    }

	@Override
	protected FMEServerObjectPool<IFMEServerNodeSession> createPool(long expirationInSeconds, MessageLogger msgLogger)
	{
		return new Impl(expirationInSeconds, msgLogger);
	}
}
