/*
 * Routes one OGC request through the plug-in services found in the OSGi registry. A string request
 * goes to the parser whose name equals its content type. The parsed request, or one given
 * directly, goes to the operation whose service and request names match. The matched version is
 * set on the operation and the operation is executed under one static lock, because the version
 * lives in the singleton operation between those two calls. Parse and argument failures become OGC
 * exceptions that carry parameter codes.
 */
package COM.elrolix.webservices.ogc.bundles.host.service;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCHostService;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCParameterParsingService;

import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The host service: finds the parser registered for the request's content type, then the operation
 * registered for the request's SERVICE and REQUEST, sets the version matched from the operation's
 * supported versions, and executes it. The operation services are singletons that keep the version
 * of the request in hand (and GetCapabilities sets it on the other operations of its service), so
 * one request at a time goes through them.
 */
public class HostServiceImpl implements IFMEServerOGCHostService, IFMEServerOGCConstants {

	/**
	 * Static, so every host instance shares it. Without it, a WFS 1.0.0 request could set its
	 * version and a 1.1.0 request could overwrite it before the first one executes.
	 */
	private static final Object operationLock = new Object();

	private BundleContext context;
	private MessageLogger messageLogger;

	public HostServiceImpl(BundleContext context, MessageLogger messageLogger) {
		this.context = context;
		this.messageLogger = messageLogger;
	}

	public String getName() {
		return kHostServiceName;
	}

	public String getDescription() {
		return FMEServerOGCUtils.getResourceBundle().getMessage(kResHostServiceDesc);
	}

	public IFMEServerOGCResponse executeRequest(Map<String, String> params, String fmeServerName, String userName,
			String password, int serverPort, String requestURL) throws FMEServerOGCException {
		messageLogger.inform(kResRecvParamMapReq);
		messageLogger.warn(kResMapExecuteNotImpl);
		throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.OpperationNotSupported,
				FMEServerOGCUtils.getResourceBundle().getMessage(kResMapExecuteNotImpl));
	}

	public IFMEServerOGCResponse executeRequest(String parameters, String contentType, String repository,
			String workspace, String fmeServerName, int fmeServerPort, String userName, String password,
			Map<String, String> sessionConfigs, String requestURL) throws FMEServerOGCException {
		messageLogger.inform(kResRecvParamStringReq, contentType);
		// findParser throws when nothing matches, so parser is never null below.
		IFMEServerOGCParameterParsingService parser = findParser(contentType);
		IFMEServerOGCRequest request;
		try {
			messageLogger.inform(kResAttemptParsing, parser.getName());
			request = parser.getRequest(parameters, repository, workspace, fmeServerName, fmeServerPort, userName,
					password, sessionConfigs, requestURL);
		} catch (FMEServerOGCException e) {
			messageLogger.warn(kResFailParseRequest, e.getMessage());
			throw e;
		} catch (RuntimeException e) {
			// e.g. a MAXFEATURES or BBOX value that is not a number
			messageLogger.warn(kResFailParseRequest, e.toString());
			throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue,
					FMEServerOGCUtils.getResourceBundle().getMessage(kResFailParseRequest, e.getMessage()));
		}
		messageLogger.inform(kResParsingComplete);
		// Both string and object requests end in the same lookup and execution.
		return executeRequest(request);
	}

	public IFMEServerOGCResponse executeRequest(IFMEServerOGCRequest request) throws FMEServerOGCException {
		String service = request.getService();
		String requestName = request.getRequest();
		messageLogger.inform(kResRecvReqParamObj, service, requestName);
		// This is checked before taking the lock. When both are empty, SERVICE is the one named;
		// SERVICE=WMS alone names REQUEST.
		if (service.equals("") || requestName.equals("")) {
			throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue,
					service.equals("") ? "SERVICE" : "REQUEST");
		}
		// Lookup, version setting and execution stay together under the lock, so no other request
		// can change the operation's version in between.
		synchronized (operationLock) {
			IFMEServerOGCOperationService operation = findOperation(service, requestName);
			IFMEServerOGCResponse response;
			try {
				// The catch below also takes NumberFormatException, a subclass of
				// IllegalArgumentException, so an unparsable number becomes InvalidParameterValue.
				String version = FMEServerOGCUtils.getMatchedOGCVersion(operation.getVersions(), request.getVersion());
				operation.setVersion(version);
				messageLogger.inform(kResExecuteOGCservice, service, requestName, version);
				response = operation.execute(request);
			} catch (IllegalArgumentException e) {
				// e.g. a VERSION, WIDTH or HEIGHT value that is not a number
				throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, e.getMessage());
			}
			messageLogger.inform(kResOGCServiceExeSuccess, service, requestName);
			return response;
		}
	}

	/**
	 * Walks every registered parser and returns the first whose name equals the content type
	 * exactly, case included. For example, text/xml finds none and ends in OptionNotSupported.
	 */
	private IFMEServerOGCParameterParsingService findParser(String contentType) throws FMEServerOGCException {
		messageLogger.inform(kResSearchParsingService, contentType);
		for (ServiceReference reference : getServiceReferences(IFMEServerOGCParameterParsingService.class.getName())) {
			IFMEServerOGCParameterParsingService parser = (IFMEServerOGCParameterParsingService) context
					.getService(reference);
			// getService gives null for a service unregistered since the references were taken, so
			// such entries are skipped.
			if (parser != null && parser.getName().equals(contentType)) {
				messageLogger.inform(kResParsingServiceFound, contentType);
				return parser;
			}
		}
		messageLogger.warn(kResParsingServiceNotFound, contentType);
		throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.OptionNotSupported,
				FMEServerOGCUtils.getResourceBundle().getMessage(kResParsingServiceNotFound, contentType));
	}

	private IFMEServerOGCOperationService findOperation(String service, String requestName)
			throws FMEServerOGCException {
		messageLogger.inform(kResSearchOGCService, service, requestName);
		for (ServiceReference reference : getServiceReferences(IFMEServerOGCOperationService.class.getName())) {
			IFMEServerOGCOperationService operation = (IFMEServerOGCOperationService) context.getService(reference);
			// Names are compared ignoring case, so service=wms&request=getcapabilities finds the
			// WMS GetCapabilities operation.
			if (operation != null && service.equalsIgnoreCase(operation.getServiceName())
					&& requestName.equalsIgnoreCase(operation.getName())) {
				messageLogger.inform(kResOGCServiceFound, service, requestName);
				return operation;
			}
		}
		messageLogger.warn(kResOGCServiceNotFound, service, requestName);
		throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.OpperationNotSupported,
				FMEServerOGCUtils.getResourceBundle().getMessage(kResOGCServiceNotFound, service, requestName));
	}

	private ServiceReference[] getServiceReferences(String interfaceName) throws FMEServerOGCException {
		try {
			// The framework gives null rather than an empty array when nothing is registered; the
			// empty array lets the callers fall through to their not-found exceptions.
			ServiceReference[] references = context.getAllServiceReferences(interfaceName, null);
			if (references == null) {
				messageLogger.warn(kResRegServiceNotFound, interfaceName);
				return new ServiceReference[0];
			}
			return references;
		} catch (InvalidSyntaxException e) {
			// With a null filter there is no syntax to fail, so this only wraps the checked
			// exception the call declares.
			throw new FMEServerOGCException(e.getMessage());
		}
	}
}
