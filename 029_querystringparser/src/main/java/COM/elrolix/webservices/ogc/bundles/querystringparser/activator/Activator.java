/*
 * Registers one new QueryStringParserImpl with the OSGi service registry under the
 * IFMEServerOGCParameterParsingService interface name, with no service properties, when the bundle
 * starts. Stop does nothing because the framework unregisters a stopping bundle's services itself.
 */
package COM.elrolix.webservices.ogc.bundles.querystringparser.activator;

import COM.elrolix.webservices.ogc.bundles.querystringparser.service.QueryStringParserImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCParameterParsingService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * Set in start and not read anywhere else in this class.
	 */
	private BundleContext context;

	@Override
    public void start(BundleContext bc) throws Exception {
		context = bc;
		//registering default parser for http get bundle 
		context.registerService(IFMEServerOGCParameterParsingService.class.getName(), new QueryStringParserImpl(), null);

    }

    @Override
    public void stop(BundleContext bc) throws Exception {
            // Nothing to do
    }
}
