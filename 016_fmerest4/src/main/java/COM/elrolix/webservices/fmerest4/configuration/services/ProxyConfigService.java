/*
 * Builds the proxy configuration the server uses from the values stored in the database. It loads
 * raw settings through ProxyConfigDao, fills in a default port and a default authentication
 * method, and decrypts the stored password with the database encryption keys. It then copies the
 * persistence-layer authentication enum into the API enum. No state is kept between calls, so each
 * call re-reads the settings and fetches the keys again.
 */
package COM.elrolix.webservices.fmerest4.configuration.services;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.FMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.fmeserver.encryption.EncryptionKeyManager;
import COM.elrolix.fmeserver.encryption.FMEEncryptionKeys;
import COM.elrolix.webservices.fmerest4.data.proxyconfigs.ProxyConfigDao;
import COM.elrolix.webservices.fmerest4.data.proxyconfigs.ProxyConfigJdbc;
import COM.elrolix.webservices.fmerest4.data.proxyconfigs.ProxyCredentialsJdbc;

import org.springframework.stereotype.Service;

@Service
public class ProxyConfigService {

    private final ProxyConfigDao proxyConfigDao_;

    private final EncryptionKeyManager encryptionKeyManager_;

    public ProxyConfigService(ProxyConfigDao proxyConfigDao, EncryptionKeyManager encryptionKeyManager) {
        proxyConfigDao_ = proxyConfigDao;
        encryptionKeyManager_ = encryptionKeyManager;
    }

    public IFMEProxyConfig getProxyConfig() throws FMEServerException {
        final ProxyConfigJdbc proxyConfig = proxyConfigDao_.getProxyConfig();

        // ProxyConfigDao stores -1 when the port property yields no integer, so any negative value
        // means "not set". For example, a stored "3128" gives 3128, while a missing port gives -1
        // and becomes 8080.
        final int port = proxyConfig.port < 0 ? 8080 : proxyConfig.port;

        final ProxyCredentialsJdbc proxyCredentials = proxyConfig.proxyCredentials;
        final FMEEncryptionKeys encryptionKeys = encryptionKeyManager_.getEncryptionKeysDB();
        // The password arrives exactly as stored, and is turned into plain text here with the keys
        // returned by getEncryptionKeysDB.
        String password = encryptionKeys.aesDecrypt(proxyCredentials.password);

        // The DAO leaves the method null when the property does not resolve to a constant, and
        // that case becomes BASIC. Checking for null first also keeps null out of the switch in
        // convert, which would throw on it.
        IFMEProxyCredentials.AuthenticationMethod authenticationMethod = proxyCredentials.authenticationMethod == null
                ? IFMEProxyCredentials.AuthenticationMethod.BASIC
                : convert(proxyCredentials.authenticationMethod);

        // The credentials object is always built, whatever the value of requiresAuthentication.
        return new FMEProxyConfig(
                proxyConfig.isProxyEnabled,
                proxyConfig.host,
                proxyConfig.nonProxyHosts,
                port,
                proxyConfig.scheme,
                proxyConfig.requiresAuthentication,
                new FMEProxyCredentials(proxyCredentials.userName, password, authenticationMethod));
    }

    /**
     * Maps each persistence constant to the API constant with the same name. The default branch
     * throws for any constant that has no case here, so a value added to
     * ProxyCredentialsJdbc.AuthenticationMethod needs a matching case.
     */
    private static IFMEProxyCredentials.AuthenticationMethod convert(ProxyCredentialsJdbc.AuthenticationMethod autheticationMethod) {
        switch (autheticationMethod) {
            case BASIC:
                return IFMEProxyCredentials.AuthenticationMethod.BASIC;
            case NTLM:
                return IFMEProxyCredentials.AuthenticationMethod.NTLM;
            case DIGEST:
                return IFMEProxyCredentials.AuthenticationMethod.DIGEST;
            default:
                throw new IllegalArgumentException(autheticationMethod.toString());
        }
    }
}
