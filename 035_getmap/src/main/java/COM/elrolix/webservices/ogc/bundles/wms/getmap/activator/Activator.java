/*
 * Registers one GetMapImpl with the OSGi framework under the IFMEServerOGCOperationService
 * interface name when the bundle starts; stop does nothing, as OSGi unregisters a bundle's
 * services when it stops.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getmap.activator;

import COM.elrolix.webservices.ogc.bundles.wms.getmap.service.GetMapImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
      
      public void start(BundleContext context) throws Exception
      {   
       	   context.registerService(IFMEServerOGCOperationService.class.getName(), new GetMapImpl(), null); 	         
      }
 

      public void stop(BundleContext context) throws Exception
      {        
      }

}
