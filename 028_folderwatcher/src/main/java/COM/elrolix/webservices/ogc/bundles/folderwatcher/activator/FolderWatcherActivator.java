/*
 * Creates a folder-watching service when the bundle starts and registers it with the OSGi
 * framework under the folder watcher interface name, with empty service properties. The bundle
 * context is kept in a static field so that deployed-file objects can read it later through
 * getContext.
 */
package COM.elrolix.webservices.ogc.bundles.folderwatcher.activator;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.bundles.folderwatcher.service.FolderWatcherImpl;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCFolderWatcherService;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class FolderWatcherActivator implements BundleActivator {

	private static BundleContext context = null;
	private String directory;
	private IFMEServerOGCFolderWatcherService impl;
	private MessageLogger messageLogger;
	
	public FolderWatcherActivator(String directory, MessageLogger messageLogger){
		this.messageLogger = messageLogger;
		this.directory = directory;
	}
	
	public void start(BundleContext context) throws Exception {
		
		impl = new FolderWatcherImpl(directory, messageLogger);
		// Must be set before any FolderWatcherDeployedFile is created, since each one copies this
		// context when it is constructed.
		FolderWatcherActivator.context = context;
		FolderWatcherActivator.context.registerService(IFMEServerOGCFolderWatcherService.class.getName(), impl, new Hashtable<String, String>());
	}

	public void stop(BundleContext context) throws Exception {
	      
	}

	public static BundleContext getContext(){
		return context;
	}	

}
