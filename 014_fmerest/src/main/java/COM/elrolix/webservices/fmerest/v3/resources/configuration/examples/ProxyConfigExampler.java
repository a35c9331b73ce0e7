/*
 * Builds a sample ProxyConfig request body with BASIC credentials. The proxy uses an http scheme
 * on port 7777 and bypasses "localhost". createEntity ignores all its arguments, so each call
 * returns an equal configuration. The credentials are built first and attached last. parameters
 * always returns an empty table.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.ProxyConfig;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.ProxyCredentials;

import java.lang.reflect.Method;
import java.util.Collections;

public class ProxyConfigExampler extends AbstractRequestEntityExampleGenerator
{
     public ProxyConfigExampler() {}


     @Override
    protected Object createEntity(
            Class<?> cResourceClass,
            Method mOperationMethod,
            Class<?> cDataType
     )
             throws FMEServerException
    {
        ProxyCredentials proxyCredentials = new ProxyCredentials();
        proxyCredentials.setAuthenticationMethod(IFMEProxyCredentials.AuthenticationMethod.BASIC);
        proxyCredentials.setUserName("user");
        proxyCredentials.setPassword("secretpass");

        ProxyConfig proxyConfig = new ProxyConfig();
        proxyConfig.setEnabled(true);
        proxyConfig.setHost("proxyServerHost");
        // Collections.singletonList is immutable, so adding to getNonProxyHosts on this instance
        // throws UnsupportedOperationException.
        proxyConfig.setNonProxyHosts(Collections.singletonList("localhost"));
        proxyConfig.setPort(7777);
        proxyConfig.setScheme("http");
        // Setting this to true matches the BASIC credentials attached below, because ProxyConfig
        // does not pair the flag with the credentials itself.
        proxyConfig.setRequiresAuthentication(true);

        proxyConfig.setCredentials(proxyCredentials);
        return proxyConfig;
    }


    /**
     * This zero-by-zero array gives callers no parameter rows.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {return new String[0][0];}

}
