/*
 * Registers one GetCapabilitiesImpl as an IFMEServerOGCOperationService, with no service
 * properties, when the OSGi bundle starts. It keeps the bundle context in a static field that
 * getContext returns, and stopping the bundle does nothing.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getcapabilities.activator;

import COM.elrolix.webservices.ogc.bundles.wms.getcapabilities.service.GetCapabilitiesImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{

	private static BundleContext context;

	public void start(BundleContext contextIn) throws Exception
	{
		context = contextIn;
		context.registerService(IFMEServerOGCOperationService.class.getName(),
				new GetCapabilitiesImpl(contextIn), null);
	}

	public void stop(BundleContext context) throws Exception
	{
	}

	public static BundleContext getContext()
	{
		return context;
	}
}
