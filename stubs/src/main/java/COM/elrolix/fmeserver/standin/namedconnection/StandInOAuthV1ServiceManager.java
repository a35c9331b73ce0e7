// Stands in for the core server: the pending OAuth 1 sign-ins (service info by request token).
package COM.elrolix.fmeserver.standin.namedconnection;

import java.util.Iterator;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceInfo;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.security.StandInErrors;

/** The OAuth 1 sign-ins under way: by request token, the connection, the secret and where to return. */
public class StandInOAuthV1ServiceManager implements IFMEOAuthV1ServiceManager {
	private final StandInSession session_;

	static final class ServiceInfo implements IFMEOAuthV1ServiceInfo {
		final String requestToken_;
		final String requestSecret_;
		final String connectionName_;
		final String returnURI_;
		final long expiration_;

		ServiceInfo(String requestToken, String requestSecret, String connectionName, String returnURI, long expiration) {
			requestToken_ = requestToken;
			requestSecret_ = requestSecret;
			connectionName_ = connectionName;
			returnURI_ = returnURI;
			expiration_ = expiration;
		}

		public String getConnectionName() {
			return connectionName_;
		}

		public String getRequestSecret() {
			return requestSecret_;
		}

		public String getReturnURI() {
			return returnURI_;
		}
	}

	public StandInOAuthV1ServiceManager(StandInSession session) {
		session_ = session;
	}

	private void signedIn() throws FMEServerException {
		session_.signedIn();
	}

	/** A sign-in record; the expiration is a time in milliseconds since 1970. */
	public IFMEOAuthV1ServiceInfo createServiceInfo(String request_oauth_token, String request_oauth_secret, String name, String return_uri, long expiration) throws FMEServerException {
		StandInErrors.requireName("request token", request_oauth_token);
		return new ServiceInfo(request_oauth_token, request_oauth_secret, name, return_uri, expiration);
	}

	private static ServiceInfo info(IFMEOAuthV1ServiceInfo serviceInfo) throws FMEServerException {
		if (!(serviceInfo instanceof ServiceInfo)) {
			throw StandInErrors.unprocessable("The service info must be made by createServiceInfo");
		}
		return (ServiceInfo) serviceInfo;
	}

	public void addServiceInfo(IFMEOAuthV1ServiceInfo serviceInfo) throws FMEServerException {
		signedIn();
		ServiceInfo info = info(serviceInfo);
		NamedConnectionStore store = NamedConnectionStore.get();
		synchronized (store) {
			if (store.serviceInfos_.containsKey(info.requestToken_)) {
				throw StandInErrors.conflict("The OAuth sign-in of the request token", info.requestToken_);
			}
			store.serviceInfos_.put(info.requestToken_, info);
		}
	}

	public void updateServiceInfo(IFMEOAuthV1ServiceInfo serviceInfo) throws FMEServerException {
		signedIn();
		ServiceInfo info = info(serviceInfo);
		NamedConnectionStore store = NamedConnectionStore.get();
		synchronized (store) {
			if (!store.serviceInfos_.containsKey(info.requestToken_)) {
				throw StandInErrors.notFound("The OAuth sign-in of the request token", info.requestToken_);
			}
			store.serviceInfos_.put(info.requestToken_, info);
		}
	}

	/** The sign-in of the request token; null when there is none (or it has expired). */
	public IFMEOAuthV1ServiceInfo getServiceInfo(String request_oauth_token) throws FMEServerException {
		signedIn();
		NamedConnectionStore store = NamedConnectionStore.get();
		synchronized (store) {
			ServiceInfo info = store.serviceInfos_.get(request_oauth_token);
			return info == null || info.expiration_ < System.currentTimeMillis() ? null : info;
		}
	}

	public void deleteServiceInfo(String oauth_token) throws FMEServerException {
		signedIn();
		NamedConnectionStore store = NamedConnectionStore.get();
		synchronized (store) {
			store.serviceInfos_.remove(oauth_token);
		}
	}

	/** Deletes the sign-ins that expired before the time (milliseconds since 1970). */
	public void deleteServiceInfo(long id) throws FMEServerException {
		signedIn();
		NamedConnectionStore store = NamedConnectionStore.get();
		synchronized (store) {
			for (Iterator<ServiceInfo> i = store.serviceInfos_.values().iterator(); i.hasNext();) {
				if (i.next().expiration_ < id) {
					i.remove();
				}
			}
		}
	}
}
