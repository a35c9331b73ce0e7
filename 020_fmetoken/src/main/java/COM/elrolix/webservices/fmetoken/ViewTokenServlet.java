/*
 * Checks a user's credentials against the server but never shows a token. doGet rejects a request
 * without both user name and password as BAD_REQUEST, turns a failed connection into the wrapped
 * server error, and answers a successful login with NOT_FOUND naming the user. Each outcome is
 * sent by Helper.sendException, and the session is disconnected afterwards in every case.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class ViewTokenServlet extends HttpServlet implements IFMEDownloadServiceConstants, IFMETokenConstants {

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    configuration.messageLogger_.warn(420003);
    doGet(request, response);
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
    Configuration configuration = Configuration.getSingleton(getServletContext());
    configuration.messageLogger_.inform(420001, req.getRemoteAddr());

    RequestParameter requestParams = new RequestParameter(req);
    ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest(req);

    // Created before the checks so the finally block can always disconnect it, even when the
    // request is rejected for missing credentials.
    IFMEServerSession session = FMEServer.createServerSession();
    try {
      if (StringUtils.isEmpty(requestParams.userID) || StringUtils.isEmpty(requestParams.password)) {
        throw new FMEWebServiceException(
          FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
          configuration.resourceHelper_.getResourceBundle().getMessage(420002));
      }

      Credential credential = new BasicCredential(requestParams.userID, requestParams.password);

      try {
        Helper.connectServer(session, configuration, credential);
        // set requestParams.userID as the returned user ID is supposed to be the unique display user name
        requestParams.userID = session.getIdentity().getUserName();
        //  if connect is successful, the user doesn't have permission for this operation
        throw new FMEWebServiceException(
          FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
          configuration.resourceHelper_.getResourceBundle().getMessage(420010, requestParams.userID));
      } catch (FMEServerException e) {
        throw new FMEWebServiceException(e);
      }
    } catch (FMEWebServiceException e) {
      Helper.sendException(requestInfo, resp, e);
    } finally {
      // Disconnect errors are dropped so they cannot replace the response already sent.
      try {
        session.disconnect();
      } catch (FMEServerException e) {
        // ignored
      }
    }
  }
}
