package COM.elrolix.webservices.soap.servlet;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.communication.FMEServerTCPIPChannelPool;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.servlet.ServletException;

import org.codehaus.xfire.DefaultXFire;
import org.codehaus.xfire.XFire;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.service.OperationInfo;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.soap.SoapConstants;
import org.codehaus.xfire.transport.http.XFireServlet;

/**
 * Publishes FMEServerSoapService with XFire: the service is described by its JSR-181 annotations
 * (FMESoapService, http://www.safe.com/soap, document/literal) and answers at
 * services/FMESoapService (its WSDL at services/FMESoapService?wsdl).
 * <p>
 * The web application has one service object, made at start by the 8-argument constructor from
 * the settings that the init-param propertiesFile names: the server (SERVER_NAME, SERVER_PORT),
 * the user it signs in as (DEFAULT_USER_ID, DEFAULT_PASSWORD), the expiry of the pooled sessions
 * (CONNECTION_POOL_EXPIRY, seconds) and the resources of the service "fmesoapservice"
 * (RESOURCE_PATH, LOCALE_CONFIG_PATH, LOG_FILE_NAME, LOG_CONFIG_PATH). It is disconnected when the
 * web application stops.
 */
public class FMEServerSoapServlet extends XFireServlet {
	private static final long serialVersionUID = 6105127342391541186L;

	private static final String kServiceName = "fmesoapservice";
	private static final String kServiceDescriptor = "SOAP Service";

	private FMEServerConnectionMgr connectionMgr_;
	private FMEServerTCPIPChannelPool channelPool_;
	private FMEServerSoapService service_;
	private MessageLogger messageLogger_;

	/**
	 * An XFire of this web application's own, so its service registry holds only this service.
	 */
	@Override
	public XFire createXFire() throws ServletException {
		return new DefaultXFire();
	}

	@Override
	public void init() throws ServletException {
		super.init();
		Properties props = loadProperties(getInitParameter("propertiesFile"));

		WebServiceResourceHelper resourceHelper = new WebServiceResourceHelper(props, kServiceName, kServiceDescriptor);
		try {
			resourceHelper.init();
		} catch (FMEWebServiceException e) {
			throw new ServletException(e);
		}
		messageLogger_ = resourceHelper.getMessageLogger();
		messageLogger_.inform(415000);

		String host = props.getProperty("SERVER_NAME", "localhost");
		int port = Integer.parseInt(props.getProperty("SERVER_PORT", "7071"));
		long expiry = Long.parseLong(props.getProperty("CONNECTION_POOL_EXPIRY", "0"));
		BasicCredential credential = new BasicCredential(props.getProperty("DEFAULT_USER_ID"),
				props.getProperty("DEFAULT_PASSWORD"));
		Map<String, String> directives = new HashMap<String, String>();
		directives.put("RESOURCE_PATHS", resourceHelper.getResourcePath());

		try {
			connectionMgr_ = new FMEServerConnectionMgr();
			connectionMgr_.initConnectionPools(expiry, messageLogger_);
			channelPool_ = new FMEServerTCPIPChannelPool(expiry, messageLogger_);
			service_ = new FMEServerSoapService(host, port, credential, directives, connectionMgr_, channelPool_,
					messageLogger_, resourceHelper.getResourceBundle());
		} catch (FMEServerException e) {
			messageLogger_.fatal(415001, host, String.valueOf(port), e.getLocalizedMessage());
			destroy();
			throw new ServletException(e);
		}

		AnnotationServiceFactory factory = new AnnotationServiceFactory(new Jsr181WebAnnotations(),
				getXFire().getTransportManager());
		Service service = factory.create(FMEServerSoapService.class);
		service.setInvoker(new BeanInvoker(service_));
		// an item, resource or log file goes back as an attachment (XOP), which XFire sends only
		// where MTOM is on
		for (Object operation : service.getServiceInfo().getOperations()) {
			OperationInfo info = (OperationInfo) operation;
			if (DataHandler.class.equals(info.getMethod().getReturnType())) {
				info.setProperty(SoapConstants.MTOM_ENABLED, "true");
			}
		}
		getXFire().getServiceRegistry().register(service);
		messageLogger_.inform(415002, service.getSimpleName());
	}

	private Properties loadProperties(String path) throws ServletException {
		Properties props = new Properties();
		InputStream in = path == null ? null : getServletContext().getResourceAsStream(path);
		if (in == null) {
			throw new ServletException("The settings " + path + " cannot be found");
		}
		try {
			props.load(in);
		} catch (IOException e) {
			throw new ServletException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// read already
			}
		}
		return props;
	}

	@Override
	public void destroy() {
		if (service_ != null) {
			service_.disconnect();
		}
		if (channelPool_ != null) {
			channelPool_.shutdown();
		}
		if (connectionMgr_ != null) {
			connectionMgr_.shutdown();
		}
		if (messageLogger_ != null) {
			messageLogger_.inform(415003);
		}
		super.destroy();
	}
}
