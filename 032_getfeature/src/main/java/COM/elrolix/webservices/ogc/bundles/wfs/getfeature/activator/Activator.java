/*
 * Registers one GetFeatureImpl instance as an OSGi service under the IFMEServerOGCOperationService
 * interface name when the bundle starts.
 */
package COM.elrolix.webservices.ogc.bundles.wfs.getfeature.activator;

import COM.elrolix.webservices.ogc.bundles.wfs.getfeature.service.GetFeatureImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator 
{
	public Activator() 
	{
	}

	public void start(BundleContext context) throws Exception
	{
			context.registerService(IFMEServerOGCOperationService.class.getName(), new GetFeatureImpl(), null);
	}

	/**
	 * Nothing is undone here, since the OSGi framework unregisters a bundle's services when the
	 * bundle stops.
	 */
	public void stop(BundleContext context) throws Exception {}

}
