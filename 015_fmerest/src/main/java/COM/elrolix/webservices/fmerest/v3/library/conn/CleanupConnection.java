/*
 * Wraps a server session's cleanup manager so REST resources can create, list, add, update and
 * remove cleanup tasks, run cleanup, and read, update or reset the cleanup configuration. The
 * manager is fetched once in the constructor and every method forwards to it. The only extra work
 * is setting the enabled flag on two task builders and converting enums for configuration
 * operations. Exceptions from the manager pass through unchanged.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.IFMEArchiveFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEArchiveJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEFileSystemInfo;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.CleanupConfig;

import java.util.List;
import java.util.Map;

public class CleanupConnection extends AbstractConnection {

	/**
	 * Taken from the session once; final, so every call on this connection goes to the same
	 * manager instance.
	 */
	private final IFMECleanupManager manager;
	
	public CleanupConnection(IFMEServerSession session){
		
		super(session);
		manager = session.getCleanupManager();
	}
	
	
	/**
	 * Builds the task through the manager, then sets its enabled flag; the task is only returned,
	 * since this method does not call addTask, so callers register it separately.
	 */
	public IFMEDeleteFileTask createDeleteFileTask(String category, String taskName, String description,
			IFMELocation location, String fileFilter, long maxFileAge, boolean enabled) {
		IFMEDeleteFileTask deleteFileTask = manager.createDeleteFileTask(category,
				taskName, description, location, fileFilter, maxFileAge);
		deleteFileTask.setIsEnabled(enabled);
		return deleteFileTask;
	}
	
	public List<IFMECleanupTask> getTasks() throws FMEServerException {
		// Passes null as the directives map, unlike getNumTasks and getFileSystems, which forward
		// the caller's map.
		return manager.getTasks(null);
	}

	public IFMECleanupTask getTask(String category, String taskName) throws FMEServerException {
		return manager.getTask(category, taskName);
	}

	public boolean taskExists(String category, String taskName) throws FMEServerException {
		return manager.taskExists(category, taskName);
	}
	
	public long getNumTasks(Map<String, String> nmDirectives) throws FMEServerException {
		return manager.getNumTasks(nmDirectives);
	}
	
	public void addTask(IFMECleanupTask task) throws FMEServerException {
		manager.addTask(task);
	}
	
	public void doCleanup() throws FMEServerException {
		manager.doCleanup();
	}
	
	public void updateTask(IFMECleanupTask task) throws FMEServerException {
		manager.updateTask(task);
	}

	public boolean removeTask(String category, String taskName) throws FMEServerException {
		return manager.removeTask(category, taskName);
	}
	
	/**
	 * Same pattern as createDeleteFileTask: build through the manager, set enabled, return without
	 * adding.
	 */
	public IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String taskName,
			String description, long maxJobAge, boolean enabled) {
		IFMEDeleteJobHistoryTask jobHistoryTask =  manager.createJobHistoryTask(category, taskName, description, maxJobAge);
		jobHistoryTask.setIsEnabled(enabled);
		return jobHistoryTask;
	}

	public List<IFMEFileSystemInfo> getFileSystems(Map<String, String> nmDirectives) throws FMEServerException {
		return manager.getFileSystems(nmDirectives);
	}

	/**
	 * Unlike the delete and job-history builders, the archive builders take no enabled flag and
	 * set none here.
	 */
	public IFMEArchiveFileTask createArchiveFileTask(String category,
			String taskName, String description, IFMELocation sourceLocation,
			List<IFMELocation> destinationLocations, boolean compressed,
			String fileFilter, long maxFileAge) {
		return manager.createArchiveFileTask(category, taskName, description,
				sourceLocation, destinationLocations, compressed, fileFilter,
				maxFileAge);
	}
	
	public IFMEArchiveJobHistoryTask createArchiveJobHistoryTask(
			String category, String taskName, String description,
			List<IFMELocation> destinationLocations, boolean compressed,
			long maxJobAge) {
		return manager.createArchiveJobHistoryTask(category, taskName,
				description, destinationLocations, compressed, maxJobAge);
	}
	
	public IFMELocation createSpecificLocation(String fullPath) {
		return manager.createSpecificLocation(fullPath);
	}

	public IFMECleanupConfig createCleanupConfig(long watchInterval,
			long taskInterval, String warningNotificationTopic,
			long warningMinDiskSizeGigabyte, long warningMinDiskSizePercent,
			CleanupConfig.CleanupConfigOperation warningConfigOp,
			String criticalNotificationTopic, long criticalMinDiskSizeGigabyte,
			long criticalMinDiskSizePercent,
			CleanupConfig.CleanupConfigOperation criticalConfigOp) {
		
		// Maps each CleanupConfigOperation to IFMECleanupConfig.CleanupConfigOp by the string its
		// toString returns, so both must use the same constant names. A name with no match makes
		// valueOf throw IllegalArgumentException, and a null operation throws NullPointerException
		// before the manager is called.
		return manager.createCleanupConfig(watchInterval, taskInterval, 
				warningNotificationTopic, warningMinDiskSizeGigabyte, warningMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp.valueOf(warningConfigOp.toString()),
				criticalNotificationTopic, criticalMinDiskSizeGigabyte, criticalMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp.valueOf(criticalConfigOp.toString()));
	}
	
	public IFMECleanupConfig getCleanupConfig() throws FMEServerException {
		return manager.getCleanupConfig();
	}

	public void updateCleanupConfig(IFMECleanupConfig iConfig) throws FMEServerException {
		manager.updateCleanupConfig(iConfig);
	}

	public void resetCleanupConfig() throws FMEServerException {
		manager.resetCleanupConfig();
	}

	/**
	 * Running migration jobs are read here from the cleanup manager, not from the configuration
	 * migration manager.
	 */
	public List<IFMEConfigurationMigrationJob> getRunningMigrationJobs() throws FMEServerException { 
		return manager.getRunningMigrationJobs();
	}
}
