/*
 * Registers a DescribeFeatureTypesImpl instance as an OGC operation service when the OSGi bundle
 * starts.
 */
package COM.elrolix.webservices.ogc.bundles.wfs.describefeaturetype.activator;

import COM.elrolix.webservices.ogc.bundles.wfs.describefeaturetype.service.DescribeFeatureTypesImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        // Registered under the interface name with no service properties, so lookups by that
        // interface name find it.
        context.registerService(IFMEServerOGCOperationService.class.getName(), new DescribeFeatureTypesImpl(), null);
    }

    /**
     * Nothing to undo, because OSGi unregisters a bundle's services when it stops.
     */
    public void stop(BundleContext context) throws Exception {
    }

}
