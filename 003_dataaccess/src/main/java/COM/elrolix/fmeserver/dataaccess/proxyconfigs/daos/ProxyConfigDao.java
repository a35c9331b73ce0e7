/*
 * Reads the proxy settings one configuration property at a time and assembles them into a
 * ProxyConfigJdbc that holds a nested ProxyCredentialsJdbc. Each value comes from
 * queryForConfigProperty, inherited from SafeJdbcDaoSupport. Values that cannot be parsed fall
 * back to defaults instead of failing.
 */
package COM.elrolix.fmeserver.dataaccess.proxyconfigs.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.common.utils.ParsingUtils;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.models.ProxyConfigJdbc;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.models.ProxyCredentialsJdbc;
import COM.elrolix.fmeserver.dataaccess.proxyconfigs.models.ProxyCredentialsJdbc.AuthenticationMethod;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class ProxyConfigDao extends SafeJdbcDaoSupport {

    public ProxyConfigDao(
            final DataSource dataSource,
            final SqlStatements sqlStatements
    ) {
        super(dataSource, sqlStatements);
    }

    public ProxyConfigJdbc getProxyConfig() {

        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // text gives false.
        final boolean isProxyEnabled = Boolean.parseBoolean(queryForConfigProperty("PROXY_IS_ENABLED"));
        final String host = queryForConfigProperty("PROXY_HOST");
        // The bypass list is stored as one pipe-separated string, so "a.local|b.local" becomes
        // [a.local, b.local]; the pipe is escaped because split takes a regex.
        final List<String> nonProxyHosts = Arrays.asList(queryForConfigProperty("PROXY_BYPASS_HOSTS").split("\\|"));
        // A value that ParsingUtils cannot turn into an integer leaves the port at -1.
        final int port = ParsingUtils.toInteger(queryForConfigProperty("PROXY_PORT")).orElse(-1);
        final String scheme = queryForConfigProperty("PROXY_SCHEME");
        final boolean requiresAuthentication = Boolean.parseBoolean(queryForConfigProperty("PROXY_REQUIRES_AUTHENTICATION"));

        final String userName = queryForConfigProperty("PROXY_AUTHENTICATION_USERNAME");
        final String password = queryForConfigProperty("PROXY_AUTHENTICATION_PASSWORD");
        // A stored name that matches none of the enum constants gives null, and that null is kept
        // in the credentials.
        final AuthenticationMethod authMethod = (AuthenticationMethod) ParsingUtils.toEnum(
                AuthenticationMethod.class,
                queryForConfigProperty("PROXY_AUTHENTICATION_METHOD")
        ).orElse(null);

        // The credentials object is built even when requiresAuthentication is false, so callers
        // must check that flag before using it.
        return new ProxyConfigJdbc(
                isProxyEnabled,
                host,
                nonProxyHosts,
                port,
                scheme,
                requiresAuthentication,
                new ProxyCredentialsJdbc(
                        userName,
                        password,
                        authMethod
                )
        );
    }
}
