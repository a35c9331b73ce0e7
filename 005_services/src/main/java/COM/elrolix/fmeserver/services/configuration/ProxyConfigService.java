/*
 * Reads the stored proxy settings through the DAO and turns them into the API's proxy config,
 * decrypting the saved password with the database encryption keys on every call. Beyond its two
 * injected collaborators the service keeps no state, so each read goes back to the DAO and the key
 * manager. Defaults fill gaps in the stored row: a negative port becomes 8080 and a missing
 * authentication method becomes BASIC.
 */
package COM.elrolix.fmeserver.services.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.FMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials.AuthenticationMethod;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.daos.ProxyConfigDao;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.models.ProxyConfigJdbc;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.models.ProxyCredentialsJdbc;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeys;

import org.springframework.stereotype.Service;

@Service
public class ProxyConfigService {
	public ProxyConfigService(ProxyConfigDao daoProxyConfig_, EncryptionKeyManager encryptionKeyManager) {
		proxyConfigDao_ = daoProxyConfig_;
		encryptionKeyManager_ = encryptionKeyManager;
	}

	public IFMEProxyConfig getProxyConfig() throws FMEServerException {
		ProxyConfigJdbc proxyConfig = proxyConfigDao_.getProxyConfig();
		// A negative stored port such as -1 is replaced by 8080; zero and positive values pass
		// through unchanged.
		int port = proxyConfig.port < 0 ? 8080 : proxyConfig.port;
		ProxyCredentialsJdbc proxyCredentials = proxyConfig.proxyCredentials;
		FMEEncryptionKeys enc = encryptionKeyManager_.getEncryptionKeysDB();
		// The password is kept encrypted in storage and is decrypted with the keys fetched just
		// above before it goes into the credentials object.
		String password = enc.aesDecrypt(proxyCredentials.password);
		AuthenticationMethod authenticationMethod;
		if (proxyCredentials.authenticationMethod == null) {
			authenticationMethod = AuthenticationMethod.BASIC;
		} else {
			authenticationMethod = convert(proxyCredentials.authenticationMethod);
		}
		return new FMEProxyConfig(proxyConfig.isProxyEnabled, proxyConfig.host, proxyConfig.nonProxyHosts, port,
				proxyConfig.scheme, proxyConfig.requiresAuthentication,
				new FMEProxyCredentials(proxyCredentials.userName, password, authenticationMethod));

	}

	/**
	 * Maps the storage enum onto the API enum constant by constant; a value with no case throws
	 * IllegalArgumentException carrying its name.
	 */
	private static AuthenticationMethod convert(ProxyCredentialsJdbc.AuthenticationMethod authenticationMethod) {
		switch (authenticationMethod) {
		case BASIC:
			return AuthenticationMethod.BASIC;
		case NTLM:
			return AuthenticationMethod.NTLM;
		case DIGEST:
			return AuthenticationMethod.DIGEST;
		default:
			throw new IllegalArgumentException(authenticationMethod.toString());
		}
	}

	private final ProxyConfigDao proxyConfigDao_;
	private final EncryptionKeyManager encryptionKeyManager_;
}
