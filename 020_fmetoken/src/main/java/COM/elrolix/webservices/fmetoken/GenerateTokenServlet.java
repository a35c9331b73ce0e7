/*
 * Issues FME tokens over HTTP. doGet identifies the caller either from an Azure AD bearer token
 * resolved through Microsoft Graph, or from a user name and password. It then checks a server
 * session out of the pool, creates a token on that user's account and writes it back through
 * Helper. The connection pool is built in init from the properties file and its clean-up thread is
 * stopped in destroy, so init has to run before any request. The two directive maps are
 * per-servlet state shared by all requests; each is passed both to building internal connection
 * info and to checking a session out.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmewebservices.FMEServerHttpUtils;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.AuthUtil;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.ServiceRequestHelper;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GenerateTokenServlet extends HttpServlet implements IFMETokenConstants {
  private static final long serialVersionUID = -7718730904712040273L;
  /**
   * Prefix passed to AuthUtil.generateTokenName; the resulting name is also the key used
   * afterwards to look the token up again with getUserToken.
   */
  private static final String kBaseTokenName = "Token Service Login - ";
  private static final String kTokenDescription = "Token Service Login";

  /**
   * Created once in init and shut down in destroy; doGet checks a session out and returns it in
   * its finally block, while getProxyConfig closes its session through try-with-resources.
   */
  private FMEServerSessionConnectionPool pool_ = null;
  /**
   * Shared across requests and threads; the same map is given to getInternalInfo and to
   * pool_.checkOut for core-port sessions, and configDirectives_ plays the same role for
   * config-port sessions.
   */
  private Map<String, String> coreDirectives_ = new HashMap<>();
  private Map<String, String> configDirectives_ = new HashMap<>();

  @Override
  public void init() {
    initConnectionPool();
  }

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    configuration.messageLogger_.inform(420001, req.getRemoteAddr());

    RequestParameter requestParams = new RequestParameter(req);
    ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest(req);

    UUID userID = null;
    IFMEServerSession session = null;
    try {
      // A non-blank Azure token takes precedence: the user is then found through Microsoft Graph,
      // and any user name or password in the request is not used to log in. Without a token, both
      // user name and password are required, otherwise the request fails with BAD_REQUEST.
      if (StringUtils.isNotBlank(requestParams.azureADToken)) {
        userID = getAzureUserId(requestParams.azureADToken, configuration.resourceHelper_);
    } else if (StringUtils.isEmpty(requestParams.userID) || StringUtils.isEmpty(requestParams.password)) {
      throw new FMEWebServiceException(
      FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
      configuration.resourceHelper_.getResourceBundle().getMessage(420002));
    }

    try {
      IFMESecurityManager secManager;
      // Azure path: an internal session on the core port maps the Graph user id to its linked
      // account, and that account's user name replaces requestParams.userID so the token is
      // created for it.
      if (StringUtils.isNotEmpty(requestParams.azureADToken)) {
        IFMEServerConnectionInfo info = getCoreInternalConnectionInfo();
        session = (IFMEServerSession)pool_.checkOut(info, coreDirectives_);
        secManager = session.getSecurityManager();
        UUID ownerId = secManager.getLinkedAzureUserAccount(userID);
        requestParams.userID = secManager.getUserAccount(ownerId).getUserName();
      } else {
        // Non-Azure use case
        IFMEServerConnectionInfo info = getUserConnectionInfo(requestParams.userID, requestParams.password);
        // The user's own credentials open this session, and the name is re-read from the session
        // identity so later calls use the name the server reports rather than the one typed in the
        // request.
        session = (IFMEServerSession)pool_.checkOut(info, Collections.<String, String>emptyMap());
        requestParams.userID = session.getIdentity().getUserName();
        secManager = session.getSecurityManager();
      }

      // Left empty unless useClientAddress_ is set; the value is passed to createUserToken and
      // logged with the token.
      String clientAddress = "";
      if (configuration.useClientAddress_) {
        clientAddress = FMEDownloadServiceUtility.suppressLocalhostClientAddr(req.getRemoteAddr());
      }
      long expiration = computeExpiration(requestParams);
      String tokenName = AuthUtil.generateTokenName(kBaseTokenName);
      String tokenValue = generateToken(secManager, requestParams, clientAddress, expiration, tokenName);
      if (tokenValue == null) {
        throw new FMEWebServiceException(
              configuration.resourceHelper_.getResourceBundle().getMessage(420011));
      }
      // Fetched again by user name and the generated name so Helper.sendToken gets both the stored
      // token object and the value returned by addUserToken.
      IFMEUserToken token = secManager.getUserToken(requestParams.userID, tokenName);
      Helper.sendToken(requestInfo, resp, token, tokenValue);
    } catch (FMEServerException e) {
      throw new FMEWebServiceException(e);
    }
    } catch (FMEWebServiceException e) {
      Helper.sendException(requestInfo, resp, e);
      return; // response has been sent in sendException()
    } finally {
      // Returns the session to the pool whichever way the request ends, including after an
      // exception has been turned into an error response.
      pool_.checkIn(session);
    }
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    // POST is accepted but logged as a warning, then handled exactly like GET.
    configuration.messageLogger_.warn(420003);
    doGet(req, resp);
  }

  /**
   * Reads the proxy settings through a separate internal session on the config port so the Graph
   * request in getAzureUserId goes out through the configured proxy; server errors are wrapped as
   * FMEWebServiceException.
   */
  private IFMEProxyConfig getProxyConfig() throws FMEWebServiceException {
    try {
      IFMEServerConnectionInfo info = getConfigInternalConnectionInfo();
      try (IFMEServerSession serverSession = (IFMEServerSession)pool_.checkOut(info, configDirectives_)) {
        return serverSession.getConfigurationManager().getProxyConfig();
      }
    } catch (FMEServerException e) {
      throw new FMEWebServiceException(e);
    }
  }

  /**
   * Resolves an Azure AD bearer token to the Graph user id by calling the /me endpoint. A missing
   * status line, or a status below 200 or from 400 up (for example 401 for an expired token),
   * gives UNAUTHORIZED, while 3xx codes pass the check. The id field of the JSON body is parsed as
   * a UUID.
   */
  private UUID getAzureUserId(String azureADToken, WebServiceResourceHelper resourceHelper) throws IOException, FMEWebServiceException {
      try (CloseableHttpClient client = HttpClients.createDefault()) {
        HttpGet request = new HttpGet("https://graph.microsoft.com/v1.0/me");
        request.setHeader("Authorization", "Bearer " + azureADToken);
        HttpClientContext context = FMEServerHttpUtils.configureContext(request, getProxyConfig());
        HttpResponse response = client.execute(request, context);
        StatusLine status = response.getStatusLine();
        if (status == null || status.getStatusCode() < 200 || status.getStatusCode() >= 400) {
          throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED, resourceHelper.getResourceBundle().getMessage(420012));
        }

        HttpEntity entity = response.getEntity();
        String json = EntityUtils.toString(entity);
        JSONObject o = new JSONObject(json);
        return UUID.fromString(o.getString("id"));
      }
  }

  /**
   * Works out the token lifetime. An empty expTimeOut yields minExpTimeOut_, and a non-number
   * gives BAD_REQUEST. Otherwise the number is converted by Helper.convertExpToSecond using
   * expTimeUnit and clamped to the configured range: with a range of 60 to 3600, a converted value
   * of 7200 becomes 3600 and 10 becomes 60.
   */
  private long computeExpiration(RequestParameter requestParams) throws FMEWebServiceException {
    long expiration;
    Configuration configuration = Configuration.getSingleton(getServletContext());
    if (StringUtils.isEmpty(requestParams.expTimeOut)) {
      // The minimum is returned directly, with no unit conversion, so expTimeUnit has no effect
      // when no timeout is given.
      expiration = configuration.minExpTimeOut_;
    } else {
      try {
        expiration = Long.parseLong(requestParams.expTimeOut);
      } catch (NumberFormatException e) {
        throw new FMEWebServiceException(
          FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
          configuration.resourceHelper_.getResourceBundle().getMessage(420007));
      }

      expiration = Helper.convertExpToSecond(expiration, requestParams.expTimeUnit);
      if (expiration > configuration.maxExpTimeOut_) {
        expiration = configuration.maxExpTimeOut_;
      } else if (expiration < configuration.minExpTimeOut_) {
        expiration = configuration.minExpTimeOut_;
      }
    }
    return expiration;
  }

  private void initConnectionPool() {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    Properties props = configuration.propertiesFile_;
    // CONNECTION_POOL_EXPIRY has no default; if it is missing or not a number, Long.parseLong
    // throws NumberFormatException and pool_ stays null.
    long expiry = Long.parseLong(props.getProperty("CONNECTION_POOL_EXPIRY"));
    pool_ = new FMEServerSessionConnectionPool(expiry, configuration.messageLogger_);
  }

  /**
   * Internal connection to the core port in the configured security cluster, used for the Azure
   * account lookup.
   */
  private IFMEServerConnectionInfo getCoreInternalConnectionInfo() {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    Properties props = configuration.propertiesFile_;
    return FMEServerInternalSessionManager.getInternalInfo(
      getHost(props), getCorePort(props), getSecurityCluster(props), coreDirectives_);
  }

  private IFMEServerConnectionInfo getConfigInternalConnectionInfo() {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    Properties props = configuration.propertiesFile_;
    return FMEServerInternalSessionManager.getInternalInfo(
      getHost(props), getConfigPort(props), getSecurityCluster(props), configDirectives_);
  }

  /**
   * Connection info carrying the caller's own user name and password, so the session checked out
   * with it is opened as that user.
   */
  private IFMEServerConnectionInfo getUserConnectionInfo(String user, String password) {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    Properties props = configuration.propertiesFile_;
    return new FMEServerConnectionInfo(getHost(props), getCorePort(props), user, password);
  }

  private String getHost(Properties props) {
    // Falls back to localhost when SERVER_NAME is unset.
    return props.getProperty("SERVER_NAME", "localhost");
  }

  private int getCorePort(Properties props) {
    // No default: a missing SERVER_PORT, like a missing CONFIG_PORT below, makes Integer.parseInt
    // throw NumberFormatException.
    return Integer.parseInt(props.getProperty("SERVER_PORT"));
  }

  private int getConfigPort(Properties props) {
    return Integer.parseInt(props.getProperty("CONFIG_PORT"));
  }

  private String getSecurityCluster(Properties props) {
    return props.getProperty("SECURITY_FME_SERVER_CLUSTER");
  }

  /**
   * Creates the token object, stores it on the user's account with addUserToken and returns the
   * token string from that call; server failures are logged and rethrown wrapped as
   * FMEWebServiceException.
   */
  private String generateToken(IFMESecurityManager secManager, RequestParameter requestParams,
    String clientAddress, long expiration, String tokenName) throws FMEWebServiceException {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    try {
      IFMEUserToken token = secManager.createUserToken(tokenName, kTokenDescription, clientAddress, expiration, false, true, FMETokenType.SYSTEM);
      String tokenString = secManager.addUserToken(requestParams.userID, token);

      // for security reason, only logs first four characters of the token
      String maskedToken;
      // A token such as abcd1234 is logged as abcd****, and a token of four characters or fewer is
      // logged only as ****.
      if (tokenString.length() <= 4) {
        maskedToken = "****";
      } else {
        maskedToken = tokenString.substring(0, 4).concat("****");
      }
      configuration.messageLogger_.inform(420006, maskedToken, requestParams.userID, clientAddress, expiration);
      return tokenString;
    } catch (FMEServerException e) {
      configuration.messageLogger_.error(e.getLocalizedMessage());
      throw new FMEWebServiceException(e);
    }
  }

  @Override
  public void destroy() {
    // Stops the pool's background clean-up so it does not outlive the servlet.
    pool_.stopCleanUpThread();
    super.destroy();
  }
}
