/*
 * Offers start and stop control over one background folder-scanning thread, and uses the folder
 * plugins when none is given. The constructor only builds the thread; scanning begins when
 * startMonitoring is called. isRunning guards against double starts and stops, and hasStarted
 * marks that the current thread object has already been started.
 */
package COM.elrolix.webservices.ogc.bundles.folderwatcher.service;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCFolderWatcherService;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCGenericService;

public class FolderWatcherImpl implements IFMEServerOGCFolderWatcherService, IFMEServerOGCGenericService, IFMEServerOGCConstants {

	private FolderWatcherThread runner;
	private boolean isRunning;
	private String serviceName;
	private MessageLogger messageLogger;
	private String folderName;
	private boolean hasStarted;
	
	public FolderWatcherImpl(String folderName, MessageLogger messageLogger){
		this.messageLogger = messageLogger;
		this.serviceName = "FolderWatcherService";
		this.isRunning = false;

		if(folderName == null){
			folderName = "plugins";
		}
		this.folderName = folderName;
		
		try{
			this.runner = new FolderWatcherThread(folderName, this.messageLogger);
		}catch(Exception e){
			// isRunning is still false here, so this call only logs that monitoring was not
			// running.
			this.stopMonitoring();
			this.messageLogger.fatal(e.getMessage());
			if (this.runner != null) {
				this.startMonitoring();
			}
			return;
		}
		this.messageLogger.inform(kResFolderWatcherStarted, new Object[0]);
	}
	
	public String getDescription() {
		return FMEServerOGCUtils.getResourceBundle().getMessage(kResOSGiServiceDesc, new Object[0]);
	}

	public String getName() {
		return this.serviceName;
	}

	public void startMonitoring() {
		this.messageLogger.inform(kResStartMonitoring, new Object[0]);
		if (!this.isRunning) {
			// A Java thread can be started only once, so each restart after a stop builds a fresh
			// watcher thread. If the folder is no longer a directory, monitoring stays off.
			if (this.hasStarted) {
				try {
					this.runner = new FolderWatcherThread(this.folderName, this.messageLogger);
				} catch (Exception e) {
					this.messageLogger.fatal(e.getMessage());
					return;
				}
			}
			this.isRunning = true;
			this.runner.start();
			this.hasStarted = true;
			this.messageLogger.inform(kResMonitoringStarted, new Object[0]);
		} else {
			this.messageLogger.inform(kResMonitoringDupStart, new Object[0]);
		}
	}

	public void stopMonitoring() {
		this.messageLogger.inform(kResStopMonitoring, new Object[0]);
		if (this.isRunning) {
			this.isRunning = false;
			this.runner.setRunning(false);
			// Poll until the watcher thread reports that it has stopped.
			while(!this.runner.isStopped()){
			   try{
			      Thread.sleep(100);
			   }catch(InterruptedException ie){
			   }
			}
			this.messageLogger.inform(kResMonitoringStopped, new Object[0]);
		}else {
			this.messageLogger.inform(kResMonitoringDupStop, new Object[0]);
		}
	}
}
