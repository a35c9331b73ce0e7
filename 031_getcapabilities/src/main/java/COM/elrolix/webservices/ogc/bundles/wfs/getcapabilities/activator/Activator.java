/*
 * Registers one GetCapabilitiesImpl, built with the bundle context, as an operation service when
 * the bundle starts, and keeps that context in a static field that getContext returns.
 */
package COM.elrolix.webservices.ogc.bundles.wfs.getcapabilities.activator;

import COM.elrolix.webservices.ogc.bundles.wfs.getcapabilities.service.GetCapabilitiesImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * Null until start runs; stop does not clear it.
	 */
	private static BundleContext context = null;

	@Override
	public void start(BundleContext contextIn) throws Exception {
		context = contextIn;
		context.registerService(IFMEServerOGCOperationService.class.getName(),
				new GetCapabilitiesImpl(contextIn), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

	public static BundleContext getContext() {
		return context;
	}

}
