/*
 * Connection that exposes only the proxy configuration of a server session, reading it through the
 * session's configuration manager obtained once at construction.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

public class AnonymousConfigConnection
	extends AbstractConnection
{
	//property: configuration manager
	private final IFMEConfigurationManager config_;
	
	@SuppressWarnings("deprecation")
	public AnonymousConfigConnection( final IFMEServerSession session )
	{
		super( session );
		// Fetched once here and reused by each getProxyConfig call.
		config_ = session.getConfigurationManager();
	}
	
	public IFMEProxyConfig getProxyConfig() throws FMEServerException
	{
		return config_.getProxyConfig();
	}
}
