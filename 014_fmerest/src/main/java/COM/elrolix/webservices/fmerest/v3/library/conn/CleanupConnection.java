/*
 * Forwards cleanup task and cleanup configuration calls to the session's cleanup manager. The
 * create methods build a task object and, where needed, set its enabled flag before returning it.
 * Adding, updating and removing tasks are separate calls. createDeleteAutomationLogsTask builds
 * its task directly rather than through the manager, and createCleanupConfig translates the bean's
 * operation enums into the manager's by name.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.FMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.CleanupConfig;

import java.util.List;

public class CleanupConnection
	extends AbstractConnection
{
	private final IFMECleanupManager manager;
	
	public CleanupConnection( final IFMEServerSession session )
	{
		super( session );
		manager = session.getCleanupManager();
	}
	
	/**
	 * The manager's factory takes no enabled flag, so the flag is set on the returned task
	 * afterward.
	 */
	public IFMEDeleteFileTask createDeleteFileTask( final String category, final String name, final String description, final IFMELocation source, final String fileFilter, final long maxFileAge, final boolean enabled )
	{
		final IFMEDeleteFileTask task = manager.createDeleteFileTask( category, name, description, source, fileFilter, maxFileAge );
		task.setIsEnabled( enabled );
		return task;
	}
	
	/**
	 * Without a type every task is returned; the overload below lets the manager filter by type.
	 */
	public List<IFMECleanupTask> getTasks() throws FMEServerException {
		return manager.getTasks();
	}

	public List<IFMECleanupTask> getTasks(IFMECleanupTask.Type type) throws FMEServerException {
		return manager.getTasks(type);
	}

	/**
	 * Tasks are identified by their category and name pair, here and in removeTask.
	 */
	public IFMECleanupTask getTask(String category, String name) throws FMEServerException {
		return manager.getTask(category, name);
	}

	public void addTask(IFMECleanupTask task) throws FMEServerException {
		manager.addTask(task);
	}

	public void updateTask(IFMECleanupTask task) throws FMEServerException {
		manager.updateTask(task);
	}

	public boolean removeTask(String category, String name) throws FMEServerException {
		return manager.removeTask(category, name);
	}

	/**
	 * Like createDeleteFileTask, the enabled flag is applied after the manager builds the task.
	 */
	public IFMEDeleteJobHistoryTask createJobHistoryTask(final String category, final String name, final String description, final long maxJobAge, final boolean enabled) {
		final IFMEDeleteJobHistoryTask task = manager.createJobHistoryTask(category, name, description, maxJobAge);
		task.setIsEnabled(enabled);
		return task;
	}

	public IFMEDeleteExpiredTokenTask createExpiredTokenTask(final String category, final String name, final String description, final long maxAge, final boolean enabled) {
		final IFMEDeleteExpiredTokenTask task = manager.createExpiredTokenTask(category, name, description, maxAge);
		task.setIsEnabled(enabled);
		return task;
	}

	public IFMEDeleteSystemEventHistoryTask createSystemEventHistoryTask(final String category, final String name, final String description, final long maxAge, final boolean enabled) {
		// Calls the manager's createSystemEventTask, whose name differs from this method's.
		final IFMEDeleteSystemEventHistoryTask task = manager.createSystemEventTask( category, name, description, maxAge );
		task.setIsEnabled( enabled);
		return task;
	}

	/**
	 * Unlike the other create methods, this constructs FMEDeleteAutomationLogsTask itself and
	 * takes isEnabled before maxAge, so its argument order differs from theirs.
	 */
	public IFMEDeleteAutomationLogsTask createDeleteAutomationLogsTask(final String category, final String name,
																   final String description, final boolean isEnabled, final long maxAge) {
		return new FMEDeleteAutomationLogsTask(category, name, description, isEnabled, maxAge);
	}

	/**
	 * Wraps a full path as an IFMELocation, the source type createDeleteFileTask expects.
	 */
	public IFMELocation createSpecificLocation(String fullPath) {
		return manager.createSpecificLocation(fullPath);
	}

	public IFMECleanupConfig createCleanupConfig(final long watchInterval, final long taskInterval,
                 final String warningNotificationTopic, final long warningMinDiskSizeGigabyte, final long warningMinDiskSizePercent,
                 final CleanupConfig.CleanupConfigOperation warningOp,
                 final String criticalNotificationTopic, final long criticalMinDiskSizeGigabyte, final long criticalMinDiskSizePercent,
                 final CleanupConfig.CleanupConfigOperation criticalOp) {
		// Each CleanupConfigOperation is converted by its toString text through valueOf, so the
		// bean enum's constants must match the names in IFMECleanupConfig.CleanupConfigOp; an
		// unmatched name throws IllegalArgumentException and a null operation throws
		// NullPointerException.
		return manager.createCleanupConfig(watchInterval, taskInterval, warningNotificationTopic, warningMinDiskSizeGigabyte, warningMinDiskSizePercent,
						IFMECleanupConfig.CleanupConfigOp.valueOf(warningOp.toString()),
						criticalNotificationTopic, criticalMinDiskSizeGigabyte, criticalMinDiskSizePercent,
						IFMECleanupConfig.CleanupConfigOp.valueOf(criticalOp.toString()));
	}

	public IFMECleanupConfig getCleanupConfig() throws FMEServerException {
		return manager.getCleanupConfig();
	}

	public void updateCleanupConfig(IFMECleanupConfig config) throws FMEServerException {
		manager.updateCleanupConfig(config);
	}

	public void resetCleanupConfig() throws FMEServerException {
		manager.resetCleanupConfig();
	}
}
