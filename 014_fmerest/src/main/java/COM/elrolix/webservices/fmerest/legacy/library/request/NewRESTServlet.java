/*
 * Front servlet: it reads its configuration, sets up serialization rules, and builds three root
 * routers keyed by path name, then routes each request by its first path component. service
 * creates a per-request Helper and response and hands the rest of the path to the router. It turns
 * any failure into an HTTP status plus a statusInfo node that holds the exception.
 * FMEWebServiceException types are first translated into other exceptions, so a single catch chain
 * decides the status. Routers and serialization properties are built once in init and shared by
 * all requests.
 */
package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ForbiddenRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.MalformedRequestPayload;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.UnsupportedMediaTypeException;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.ValuedProblem;
import COM.elrolix.webservices.fmerest.legacy.request.notification.NotificationsRootRouter;
import COM.elrolix.webservices.fmerest.legacy.request.security.SecurityRootRouter;
import COM.elrolix.webservices.fmerest.legacy.request.services.ServicesRootRouter;
import COM.elrolix.webservices.request.RequestFormatType;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

/**
 * REST servlet.
 */
public class NewRESTServlet extends HttpServlet
    implements IFMEDownloadServiceConstants, IFMERestConstants {

  /**
   * Matches a dot followed by any lower-cased RequestFormatType name at the very end of a string,
   * such as ".json".
   */
  private static final Pattern kPattern_StripFormatExtension = createStripFormatExtensionPattern();

  /**
   * One router per first path component; filled in init and only read afterwards, including
   * through APIAccess.
   */
  private final Map<String, RootRouter> tableRouters = new Hashtable<String, RootRouter>();
  private WebServiceResourceHelper helper;
  private String defaultResponseFormat;
  private SerializationProps serpropsroot;

  private static Pattern createStripFormatExtensionPattern() {
    // Builds an alternation from the enum values; with values JSON and XML the result would be
    // \.(json|xml)$.
    StringBuilder sbPattern = new StringBuilder();
    sbPattern.append("\\.(");
    for (RequestFormatType fmt : RequestFormatType.values()) {
      sbPattern.append(fmt.name().toLowerCase()).append('|');
    }
    // Drops the "|" left after the last name.
    sbPattern.delete(sbPattern.length() - 1, sbPattern.length());
    sbPattern.append(")$");
    return Pattern.compile(sbPattern.toString());
  }

  public static String stripExtension(String sActual) {
    // Removes only the final format extension: "services.json" becomes "services", and
    // "a.json.xml" becomes "a.json".
    return kPattern_StripFormatExtension.matcher(sActual).replaceFirst("");
  }

  public NewRESTServlet() {
  }

  /**
   * The order of steps matters. Properties feed the resource helper, and the serialization
   * properties are compiled before each router receives them. APIAccess is published last, so it
   * is never reached unless every router initialized.
   */
  public void init() throws ServletException {
    String sPropFilePath = getInitParameter("propertiesFile");
    Properties props = new Properties();
    if (sPropFilePath == null) {
      throw new UnavailableException("Missing 'propertiesFile' initialization parameter");
    }

    // Read properties
    try {
      props.load(getServletContext().getResourceAsStream(sPropFilePath));
    } catch (IOException e) {
      throw new ServletException(e);
    }

    // Null when the property is absent; the value is passed unchanged to every Helper and router.
    defaultResponseFormat = props.getProperty("DEFAULT_RESPONSE_FORMAT");

    // Init webservice resource helper
    helper = new WebServiceResourceHelper(props, "fmerest", "FME REST Service");
    try {
      // Reads the logger from a context attribute keyed by the MessageLogger class name, so that
      // attribute has to be set before this servlet starts.
      MessageLogger logger = (MessageLogger)getServletContext().getAttribute(MessageLogger.class.getName());
      helper.init(logger);
    } catch (FMEWebServiceException e) {
      throw new ServletException(e);
    }

    // Initialize property serialization properties
    serpropsroot = new SerializationProps();
    // Exceptions expose message, while localizedMessage, cause and stackTrace are kept out of the
    // output.
    serpropsroot.tagProps(Exception.class, new String[]{"message"});
    serpropsroot.hideProps(Exception.class, new String[]{"localizedMessage", "cause", "stackTrace"});
    serpropsroot.tagClasses(new Class[]{NotFoundException.class, ResourceExistsException.class, UnsupportedMediaTypeException.class, IllegalFieldsException.class, Problem.class, ValuedProblem.class});
    // A Problem's own message is hidden, while IllegalFieldsException still shows its combined
    // message through the Exception rule.
    serpropsroot.hideProps(Problem.class, new String[]{"message"});
    serpropsroot.hideProps(UniqueResource.class, new String[]{"file", "class"});
    try {
      // Runs after all rules are set; an introspection failure aborts startup.
      serpropsroot.compile();
    } catch (IntrospectionException e) {
      throw new ServletException(e);
    }

    try {
      // The keys are the first path component clients use; for example a path starting /services
      // goes to ServicesRootRouter.
      tableRouters.put("notifications", new NotificationsRootRouter());
      tableRouters.put("security", new SecurityRootRouter());
      tableRouters.put("services", new ServicesRootRouter());
    } catch (IntrospectionException e) {
      log(e);
      throw new UnavailableException("We're sorry, but the REST service is unavailable due to a mis-configuration");
    }
    try {
      for (Map.Entry<String, RootRouter> ent : tableRouters.entrySet()) {
        helper.getMessageLogger().inform(MessageFormat.format("Initializing {0} to path ''{1}''...", ent.getValue().getClass().getName(), ent.getKey()));
        // Each router gets its own key as its name, plus the shared properties, context, helper
        // and default format.
        ent.getValue().init(serpropsroot, ent.getKey(), getServletContext(), helper, defaultResponseFormat);
      }
    } catch (IllegalArgumentException e) {
      log(e);
      throw new UnavailableException("We're sorry, but the REST service is unavailable due to a mis-configuration");
    } catch (Exception e) {
      log(e);
      throw new UnavailableException("Runtime exception in REST service due to programmer error");
    }
    APIAccess.init(getServletContext(), this);
  }

  /**
   * Sets the status first, then adds the exception as the statusInfo node. A failure to add the
   * node is dropped, so the status still goes out.
   */
  private void applyException(IServiceResponse sresp, int nStatusCode, Exception e) {
    sresp.setStatus(nStatusCode);
    try {
      sresp.addNode("statusInfo", e);
    } catch (ServiceResponseException ignore) {
    }
  }

  RootRouter getRootRouter(String sName) {
    return tableRouters.get(sName);
  }

  static String getRouterName(Pather pathServletPath) {
    // If the first component is "services.json", the name is "services"; an empty path falls back
    // to the Pather's string form.
    return pathServletPath.count > 0 ? stripExtension(pathServletPath.component[0]) : pathServletPath.toString();
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    final Pather path = Pather.of(req.getPathInfo());
    String sNodeName;
    RestResponse rresp;
    final Helper reqhelper = new Helper(helper, getServletContext(), req, resp, false);
    try {
      // Set only when the router returns normally; the finally block uses it to decide whether to
      // wipe partial output.
      boolean bSuccessfulCleanExit = false;
      // A ServiceResponseException here skips the status mapping and leaves as a ServletException
      // from the outer catch.
      reqhelper.init(defaultResponseFormat, serpropsroot);
      IServiceResponse sresp = reqhelper.getServiceResponse();
      try {
        try {
          sNodeName = getRouterName(path);
          if (!tableRouters.containsKey(sNodeName)) {
            // Reports the raw first component, extension included (the whole path when empty).
            throw new NotFoundException(path.count > 0 ? path.component[0] : sNodeName);
          }
          try {
            // RequestMethod.valueOf throws IllegalArgumentException for a method name outside the
            // enum, which reaches the generic catch and gives 500.
            tableRouters.get(sNodeName).service(reqhelper, path.from(1), RequestMethod.valueOf(req.getMethod()), req, resp);
            bSuccessfulCleanExit = true;
          } catch (FMEWebServiceException e) {
            // A wrapped FMEServerException is rethrown as itself, so its own type chooses the
            // status below.
            if (e.getCause() instanceof FMEServerException) {
              throw (FMEServerException)e.getCause();
            }
            // Each type becomes the exception whose catch gives the matching status.
            // NOT_IMPLEMENTED gives 405 through UnsupportedOperationException, and UNAUTHORIZED
            // gives 403 through an AUTHORIZATION FMEServerException. INTERNAL_ERROR becomes a
            // ServletException, which only the generic catch handles, giving 500.
            switch (e.getExceptionType()) {
              case BAD_REQUEST:
                throw new BadRequestException(e);
              case FORBIDDEN:
                throw new ForbiddenRequestException(e);
              case INTERNAL_ERROR:
                throw new ServletException(e);
              case NOT_FOUND:
                throw new NotFoundException(e.getMessage());
              case NOT_IMPLEMENTED:
                throw new UnsupportedOperationException(e);
              case UNAUTHORIZED:
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, e);
            }
            // Reached for any type the switch does not name; it ends as 500.
            throw new ServletException(e);
          }
        } finally {
          // Read again because a handler may have replaced the response through the Helper. The
          // catch blocks below then write to this newer response.
          sresp = reqhelper.getServiceResponse(); // in case it was changed
          if (!bSuccessfulCleanExit) {
            // if we weren't successful, reset the service responses to remove all the response data and
            // just indicate status.
            try { sresp.reset(); } catch (JSONException ignore) { }
            // For HTML responses the exception template must be set before the catches write the
            // statusInfo node.
            if (sresp instanceof HTMLResponseXT) {
              HTMLResponseXT htmlresp = (HTMLResponseXT)sresp;
              htmlresp.setTemplateFilter("exception"); // apply this before any contents are written after catching an exception
            }
          }
        }
      } catch (UnsupportedOperationException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_BAD_METHOD, e);
        // Adds the rejected HTTP method name under statusInfo, after the exception node.
        sresp.addChild("statusInfo", "method", req.getMethod());
      } catch (NotFoundException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_NOT_FOUND, e);
      } catch (MalformedRequestPayload e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_BAD_REQUEST, e);
      } catch (ResourceExistsException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_CONFLICT, e);
      } catch (UnsupportedMediaTypeException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_UNSUPPORTED_TYPE, e);
      } catch (ForbiddenRequestException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_FORBIDDEN, e);
      } catch (RequestException e) {
        // This covers BadRequestException and IllegalFieldsException.
        // Subclasses with a different status are caught above.
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_BAD_REQUEST, e);
      } catch (ServiceRequestException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_BAD_REQUEST, e);
      } catch (ServiceResponseException e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_INTERNAL_ERROR, e);
      } catch (FMEServerException e) {
        log(e);
        switch (e.getExceptionType()) {
          case AUTHENTICATION:
            applyException(sresp, HttpURLConnection.HTTP_UNAUTHORIZED, e);
            break;
          case AUTHORIZATION:
            applyException(sresp, HttpURLConnection.HTTP_FORBIDDEN, e);
            break;
          case CONFLICT:
            applyException(sresp, HttpURLConnection.HTTP_CONFLICT, e);
            break;
          case UNPROCESSABLE_REQUEST:
            // 422 has no HttpURLConnection constant, so the number is written out.
            applyException(sresp, 422, e);
            break;
          case NOT_FOUND:
            applyException(sresp, HttpURLConnection.HTTP_NOT_FOUND, e);
            break;
          default:
            applyException(sresp, HttpURLConnection.HTTP_INTERNAL_ERROR, e);
            break;
        }
      } catch (Exception e) {
        log(e);
        applyException(sresp, HttpURLConnection.HTTP_INTERNAL_ERROR, e);
      }
      // Success and every caught failure both reach this point, so the response is always wrapped,
      // serialized and sent unless building it fails.
      rresp = new RestResponse(req.getRequestURI(), reqhelper.getToken());
      rresp.serialize(sresp);
      sresp.send(resp);
    } catch (ServiceResponseException exc) {
      // Only failures while building or sending the response escape to the container, wrapped as
      // ServletException.
      throw new ServletException(exc);
    }
  }

  private void log(Exception e) {
    // Uses only the top stack frame, where the exception was created. Its class, method, line and
    // file are logged with the exception's class and message under the numeric message id given to
    // inform.
    StackTraceElement frame = e.getStackTrace()[0];
    helper.getMessageLogger().inform(418104, new Object[] {
            e.getClass().getName(),
            frame.getClassName(),
            frame.getMethodName(),
            frame.getLineNumber(),
            frame.getFileName(),
            e.getMessage()
    });
  }
}
