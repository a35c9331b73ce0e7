/*
 * Builds ProxyConfigJdbc by reading each proxy setting as a separate configuration property and
 * parsing it into its type. Every missing property arrives as "", so each parse step chooses what
 * "missing" becomes.
 */
package COM.elrolix.webservices.fmerest4.data.proxyconfigs;

import COM.elrolix.webservices.fmerest4.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.webservices.fmerest4.common.beans.SqlStatements;
import COM.elrolix.webservices.fmerest4.common.utils.ParsingUtils;
import COM.elrolix.webservices.fmerest4.data.common.SafeJdbcDaoSupport;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/**
* Reads the proxy configuration from the configuration properties
*/
@Repository
@TransactionalWithCheckedExceptions
public class ProxyConfigDao extends SafeJdbcDaoSupport {

   public ProxyConfigDao(DataSource dataSource, SqlStatements sqlStatements) {
      super(dataSource, sqlStatements);
   }

   public ProxyConfigJdbc getProxyConfig() {
      // parseBoolean returns true only for "true", in any case, so a missing or malformed value
      // turns the proxy off.
      boolean isProxyEnabled = Boolean.parseBoolean(queryForConfigProperty("PROXY_IS_ENABLED"));
      String host = queryForConfigProperty("PROXY_HOST");
      // The pipe is escaped because split takes a regular expression; for example, "a.com|b.com"
      // gives [a.com, b.com]. Arrays.asList returns a fixed-size list.
      List<String> nonProxyHosts = Arrays.asList(queryForConfigProperty("PROXY_BYPASS_HOSTS").split("\\|"));
      // -1 means the port is missing or unparsable, and ProxyConfigService turns it into 8080.
      int port = ParsingUtils.toInteger(queryForConfigProperty("PROXY_PORT")).orElse(-1);
      String scheme = queryForConfigProperty("PROXY_SCHEME");
      boolean requiresAuthentication = Boolean.parseBoolean(queryForConfigProperty("PROXY_REQUIRES_AUTHENTICATION"));
      String userName = queryForConfigProperty("PROXY_AUTHENTICATION_USERNAME");
      // The stored password is passed on as read, and ProxyConfigService decrypts it.
      String password = queryForConfigProperty("PROXY_AUTHENTICATION_PASSWORD");
      // null means the property is unset or does not resolve to a constant; ProxyConfigService
      // treats it as BASIC.
      ProxyCredentialsJdbc.AuthenticationMethod authMethod = ParsingUtils.toEnum(ProxyCredentialsJdbc.AuthenticationMethod.class, queryForConfigProperty("PROXY_AUTHENTICATION_METHOD")).orElse(null);

      return new ProxyConfigJdbc(isProxyEnabled, host, nonProxyHosts, port, scheme, requiresAuthentication, new ProxyCredentialsJdbc(userName, password, authMethod));
   }

}
