/*
 * Registers the host service when its bundle starts. It shares one message logger with the service
 * and hands it the bundle context, so the service can look up the plug-in services on each
 * request.
 */
package COM.elrolix.webservices.ogc.bundles.host.activator;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.bundles.host.service.HostServiceImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCHostService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the system bundle that registers the host service: the servlet hands every request
 * to it, and it passes the request on to the parser and operation services of the plug-in bundles.
 */
public class HostActivator implements BundleActivator {

	private MessageLogger messageLogger;

	public HostActivator(MessageLogger messageLogger) {
		this.messageLogger = messageLogger;
	}

	public void start(BundleContext context) throws Exception {
		// No service properties are set, so callers find the service by its interface name alone.
		context.registerService(IFMEServerOGCHostService.class.getName(), new HostServiceImpl(context, messageLogger),
				new Hashtable<String, String>());
	}

	/**
	 * Nothing is undone here: the framework removes a bundle's registered services when the bundle
	 * stops.
	 */
	public void stop(BundleContext context) throws Exception {
	}
}
