// Stands in for the core server client API interface IFMEOAuthV1ServiceManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEOAuthV1ServiceManager {
	void addServiceInfo(IFMEOAuthV1ServiceInfo serviceInfo) throws FMEServerException;
	IFMEOAuthV1ServiceInfo createServiceInfo(String request_oauth_token, String request_oauth_secret, String name, String return_uri, long expiration) throws FMEServerException;
	void deleteServiceInfo(String oauth_token) throws FMEServerException;
	void deleteServiceInfo(long id) throws FMEServerException;
	IFMEOAuthV1ServiceInfo getServiceInfo(String request_oauth_token) throws FMEServerException;
	void updateServiceInfo(IFMEOAuthV1ServiceInfo serviceInfo) throws FMEServerException;
}
