package COM.elrolix.webservices.fmerest.legacy;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.fmerest.legacy.library.request.APIAccess;
import COM.elrolix.webservices.fmerest.legacy.request.RestForwardRequest;
import COM.elrolix.webservices.fmerest.legacy.request.RestRequest;
import COM.elrolix.webservices.fmerest.legacy.request.services.BasePropertyRequest;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for the FME REST service
 */
public class RestServlet extends HttpServlet implements IFMEDownloadServiceConstants, IFMERestConstants {

    private static final long serialVersionUID = 8130826004606957551L;

	private String defaultRespFormat_;	//"xml", "html", or "json"
    protected MessageLogger messageLogger_ = null;

    private Properties propertiesFile_ = new Properties();
	private IFMEResourceBundle resBundle_;
    private WebServiceResourceHelper resourceHelper_;

    private static final String kUserPropCategory = "fmerest_FMEUSERPROPDATA";

    /**
     * @see HttpServlet#HttpServlet()
     */
    public RestServlet() {
        super();
    }

    /**
     * Default init, that reads the properties to create the response format object used by each generated IServiceResponse
     */
    public void init(ServletConfig config) {
        // A failure in super.init or in the resource helper ends initialization quietly, and every
        // field assigned later in the method keeps its default. A properties file that cannot be
        // read fails init.
        try {
            super.init(config);
        } catch (ServletException e1) {
            return;
        }
		//get the properties file path
		String propFilePath = config.getInitParameter("propertiesFile");
		ServletContext sc = getServletContext();

		//create propertiesFile from file path
		try {
			// The path is resolved through the servlet context, so it is relative to the web
			// application root rather than the file system.
			InputStream is = sc.getResourceAsStream(propFilePath);
			propertiesFile_.load(is);
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read properties file "
					+ propFilePath, e);
		}

		// A single format is read here and used as the response format for every request this
		// servlet handles.
		defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");
		try {
			resourceHelper_ = new WebServiceResourceHelper(propertiesFile_, "fmerest", "FME REST Service");
			// The logger is looked up by the MessageLogger class name, so it must already be in
			// the servlet context when this servlet initializes.
			this.messageLogger_ = (MessageLogger) sc.getAttribute(MessageLogger.class.getName());
			resourceHelper_.init(messageLogger_);
			resBundle_ = resourceHelper_.getResourceBundle();

		} catch (FMEWebServiceException e) {
			System.err.println(e.getLocalizedMessage());
			return;
		}

        //will initialize the connection pools in use
        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        // A missing CONNECTION_POOL_EXPIRY falls back to "0"; a value that is not a number throws
        // NumberFormatException out of init.
        connectionMgr.initConnectionPools(Long.valueOf(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY","0")),messageLogger_);
        // destroy() finds the manager under this attribute name and shuts it down.
        sc.setAttribute("FMEConnectionManager", connectionMgr);
		messageLogger_.inform(418000, new Object[]{resourceHelper_.getLocale()});
		messageLogger_.inform(418002, new Object[]{defaultRespFormat_});
    }

    /// <summary>
    /// Serviced requests.
    /// Attempts to match a serviced request.
    /// If not, calls to the default method Get/Post/etc...
    /// </summary>
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Requests the API layer can serve are forwarded and never reach doGet or the other
        // handlers. If there is no API access, HttpServlet dispatch handles every request.
        APIAccess api = APIAccess.acquire( getServletContext() );
        if( (api != null) && (api.isServicable(req, BasePropertyRequest.class)) ) {
            api.forward( req, resp );
        } else {
            super.service( req, resp );
        }
    }

	/**
	 * Called when HTTP GET request sent to the service.
	 *
	 * @param req Request to be parsed by the service
	 * @param resp Response produced by the service
	 * @throws ServletException
	 */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException{
        messageLogger_.inform(418003, new Object[]{req.getRemoteAddr()});
        RestRequestHelper helper = new RestRequestHelper(resourceHelper_, getServletContext(), req, resp, true);
    	try {
			IServiceResponse response = helper.createServiceResponse(defaultRespFormat_);
			//we assume this will be valid as all supported formats have a creator in the response format factory
    		if(response == null) {
    			String message = resBundle_.getMessage(418004, new Object[]{defaultRespFormat_});
    			messageLogger_.fatal(message);
    			throw new ServletException(message);
    		}
			messageLogger_.inform(418005, new Object[]{response.getType()});

	        //this will work out the request type to allow a callee to process the request
			RestQueryParser parser = new RestQueryParser();
	        try {
				RestRequest restRequest = parser.parse(req);

		        if(restRequest == null) {
		        	// A null parse result becomes a bad-request exception and goes through the
		        	// same catch below, so the client still receives a response body.
		        	throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_.getMessage(418006, new Object[0]));
		        }

		        //update response if its an XT.
		        //We use request type to facilitate callee having the ability to set the template filter
		        if (response instanceof HTMLResponseXT) {
		            //HTMLResponseXT response will require the service to setup the templater
		            ((HTMLResponseXT)response).setTemplater(resourceHelper_.getHTMLTemplater());
		            ((HTMLResponseXT)response).setTemplateFilter(restRequest.getClass().getSimpleName());
		        }

				//RestForwardRequest uses API calls and bypasses token connection
		        if (! (restRequest instanceof RestForwardRequest)) {
		        	//this will first establish a connection with the server using one of the session types allowed
		        	helper.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
		        }

		        //this will proceed with the request specifically,
		    	//it will use the parser passed in to chose the request and its assigned callee to process it.
	        	restRequest.process(helper, response);
	        } catch (FMEWebServiceException ex) {
	        	// Failures during parsing, connecting or processing become a response with a
	        	// status set from the exception. Only send and I/O failures leave this method as a
	        	// ServletException.
	        	messageLogger_.fatal(418007, new Object[]{ex.getLocalizedMessage()});
				response.addNode("requestURI", parser.getRequestURI());
				// An unauthorized failure returns the token provider and, for HTML, the
				// "authentication" template. Any other failure uses the "exception" template and
				// includes the token if one was obtained.
				if (ex.getExceptionType() == FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED) {
                    response.addNode("tokenProvider", helper.getTokenProvider());
                    if (response instanceof HTMLResponseXT) {
                        //HTMLResponseXT response will require the service to setup the template
                        ((HTMLResponseXT)response).setTemplateFilter("authentication");
                    }
	        	} else {
                    if (response instanceof HTMLResponseXT) {
                        //HTMLResponseXT response will require the service to setup the template
                        ((HTMLResponseXT)response).setTemplateFilter("exception");
                    }
                    if(helper.getToken() != null) { //there may be no token if this call failed
    					response.addNode("token",helper.getToken());
    				}
	        	}
				//null means to add a new parent
				response.addNode("statusInfo", null);
				response.addChild("statusInfo","message",ex.getMessage());
				//this is where the exception status code is looked at
				ex.setStatus(response);
			} finally {
	            // This runs on both success and failure. Sending is skipped when the response is
	            // already committed, and the server connection is released after the send.
	            try {
	                if (!resp.isCommitted())
	                    response.send(resp);
	            } finally {
					helper.disconnectServer();
	            }
			}
            messageLogger_.inform(418008, new Object[0]);
			return; //successful
    	} catch (ServiceResponseException e) {
    		throw new ServletException(e);
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}


	/**
	 * Called when HTTP POST request sent to the service - unsupported.
	 *
	 * @param req Request to be parsed by the service
	 * @param resp Response produced by the service
	 * @throws ServletException
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException{
		// A POST is logged as a warning and then handled exactly like a GET.
		messageLogger_.warn(418009, new Object[0]);
		doGet(req, resp);
	}


	/**
	 * Called when HTTP PUT request sent to the service - unsupported.
	 *
	 * @param req Request to be parsed by the service
	 * @param resp Response produced by the service
	 * @throws ServletException
	 */
	public void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException{
		// A PUT is logged as a warning and then handled exactly like a GET.
		messageLogger_.warn(418010, new Object[0]);
		doGet(req, resp);
	}

	/**
	 * Called when HTTP DELETE request sent to the service - unsupported.
	 *
	 * @param req Request to be parsed by the service
	 * @param resp Response produced by the service
	 * @throws ServletException
	 */
	public void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException{
		// A DELETE is logged as a warning and then handled exactly like a GET.
		messageLogger_.warn(418011, new Object[0]);
		doGet(req, resp);
	}

	@Override
	public void destroy()
	{
	    // The manager is absent if init stopped before storing it, which is why it is checked for
	    // null.
	    FMEServerConnectionMgr cm = (FMEServerConnectionMgr)getServletContext().getAttribute("FMEConnectionManager");
	    if( cm != null)
	        cm.shutdown();

		// The logger can be null when init stopped before assigning it.
		if(messageLogger_ != null) {
			messageLogger_.inform(418015, new Object[0]);
			messageLogger_.warn(418016, new Object[0]);
		}
		super.destroy();
	}

}
