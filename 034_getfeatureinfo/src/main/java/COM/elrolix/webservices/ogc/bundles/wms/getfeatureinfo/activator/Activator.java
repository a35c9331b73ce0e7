/*
 * Registers one GetFeatureInfoImpl under the IFMEServerOGCOperationService interface name, with no
 * service properties, when the bundle starts.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getfeatureinfo.activator;

import COM.elrolix.webservices.ogc.bundles.wms.getfeatureinfo.service.GetFeatureInfoImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        context.registerService(
                IFMEServerOGCOperationService.class.getName(),
                new GetFeatureInfoImpl(), null);
    }

    /**
     * Nothing to release here, because the OSGi framework unregisters a bundle's services when it
     * stops.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
    }

}
