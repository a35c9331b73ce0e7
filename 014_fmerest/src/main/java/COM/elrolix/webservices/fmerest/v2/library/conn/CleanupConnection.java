/*
 * Exposes a session's cleanup manager as a connection object. The constructor fetches the manager
 * from the session once, and most methods forward their arguments to it unchanged. The two task
 * factories also set the enabled flag on the new task before returning it.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.util.List;

/**
 * Connection setup for cleanup management
 */
public class CleanupConnection extends AbstractConnection {

	/**
	 * Fetched once from the constructor's session; every method in this class goes through it.
	 */
	private final IFMECleanupManager manager;

	public CleanupConnection(IFMEServerSession session) {
		super(session);
		this.manager = session.getCleanupManager();
	}

	// Pass through for certain IFMECleanupManager methods
	public IFMEDeleteFileTask createDeleteFileTask(String category, String name, String description,
			IFMELocation source, String fileFilter, long maxFileAge, boolean enabled) {
		// The manager's factory has no enabled parameter, so the flag is applied to the returned
		// task afterwards.
		IFMEDeleteFileTask task = manager.createDeleteFileTask(category, name, description, source, fileFilter,
				maxFileAge);
		task.setIsEnabled(enabled);
		return task;
	}

	public List<IFMECleanupTask> getTasks() throws FMEServerException {
		return manager.getTasks();
	}

	public IFMECleanupTask getTask(String category, String name) throws FMEServerException {
		return manager.getTask(category, name);
	}

	/**
	 * The category and name pair identifies a task here, as it does in getTask and removeTask.
	 */
	public boolean taskExists(String category, String name) throws FMEServerException {
		return manager.taskExists(category, name);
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

	public IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String name, String description,
			long maxJobAge, boolean enabled) {
		// As with delete-file tasks, enabled is set on the created task because the manager's
		// factory does not accept it.
		IFMEDeleteJobHistoryTask task = manager.createJobHistoryTask(category, name, description, maxJobAge);
		task.setIsEnabled(enabled);
		return task;
	}

	/**
	 * Produces the IFMELocation type that createDeleteFileTask takes as its source argument.
	 */
	public IFMELocation createSpecificLocation(String fullPath) {
		return manager.createSpecificLocation(fullPath);
	}

}
