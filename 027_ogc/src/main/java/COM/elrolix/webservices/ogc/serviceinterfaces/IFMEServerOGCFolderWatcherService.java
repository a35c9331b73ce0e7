package COM.elrolix.webservices.ogc.serviceinterfaces;

/**
 * This interface is used to to identify the FME Server Folder watcher service. When the service is detected
 * by the OSGi bundle, the bundle passes requests that require the folder monitoring service to the implementor of the service
 */
public interface IFMEServerOGCFolderWatcherService extends IFMEServerOGCGenericService
{
    
    /**
     * Starts the Folder Watcher Service.
     */
    public abstract void startMonitoring ();

    
    /**
     * Stops the FolderWatcher Service
     */
    public abstract void stopMonitoring ();
  
}
