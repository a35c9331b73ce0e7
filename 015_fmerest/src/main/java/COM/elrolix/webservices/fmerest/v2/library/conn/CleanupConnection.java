/*
 * Gives REST resources one object for cleanup work on a server session. It creates delete and
 * archive tasks for files and job history, reads, counts, adds, updates and removes tasks by
 * category and name, lists file systems, and starts a cleanup run. Each call forwards to the
 * cleanup manager fetched once in the constructor, so manager exceptions reach the caller
 * unchanged. The create methods return task objects, and addTask and updateTask are the calls that
 * hand a task back to the manager.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.cleanup.IFMEArchiveFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEArchiveJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEFileSystemInfo;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

public class CleanupConnection extends AbstractConnection {
    private final IFMECleanupManager manager;

    public CleanupConnection(IFMEServerSession session) {
        super(session);
        manager = session.getCleanupManager();
    }

    /**
     * The enabled flag is applied after the manager builds the task, because the manager call here
     * takes no such argument.
     */
    public IFMEDeleteFileTask createDeleteFileTask(String category, String name, String description,
        IFMELocation source, String fileFilter, long maxFileAge, boolean enabled)
    {
        IFMEDeleteFileTask task = manager.createDeleteFileTask(category, name, description, source, fileFilter, maxFileAge);
        task.setIsEnabled(enabled);
        return task;
    }

    /**
     * Passes null as the directives map, unlike getNumTasks and getFileSystems, which forward the
     * caller's map.
     */
    public List<IFMECleanupTask> getTasks() throws FMEServerException {
        return manager.getTasks(null);
    }

    public IFMECleanupTask getTask(String category, String name) throws FMEServerException {
        return manager.getTask(category, name);
    }

    public boolean taskExists(String category, String name) throws FMEServerException {
        return manager.taskExists(category, name);
    }

    public long getNumTasks(Map<String, String> directives) throws FMEServerException {
        return manager.getNumTasks(directives);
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

    public boolean removeTask(String category, String name) throws FMEServerException {
        return manager.removeTask(category, name);
    }

    /**
     * Follows the same pattern as createDeleteFileTask: the manager builds the job-history task
     * and the enabled flag is set afterwards.
     */
    public IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String name, String description,
        long maxJobAge, boolean enabled)
    {
        IFMEDeleteJobHistoryTask task = manager.createJobHistoryTask(category, name, description, maxJobAge);
        task.setIsEnabled(enabled);
        return task;
    }

    public List<IFMEFileSystemInfo> getFileSystems(Map<String, String> directives) throws FMEServerException {
        return manager.getFileSystems(directives);
    }


    /**
     * Unlike the delete factories, the archive factories set no enabled flag, leaving whatever
     * state the manager gives the new task.
     */
    public IFMEArchiveFileTask createArchiveFileTask(String category, String name, String description,
        IFMELocation source, List<IFMELocation> destinations, boolean compressFiles, String fileFilter, long maxFileAge)
    {
        return manager.createArchiveFileTask(category, name, description, source, destinations, compressFiles, fileFilter, maxFileAge);
    }


    public IFMEArchiveJobHistoryTask createArchiveJobHistoryTask(String category, String name, String description,
        List<IFMELocation> destinations, boolean compressFiles, long maxJobAge)
    {
        return manager.createArchiveJobHistoryTask(category, name, description, destinations, compressFiles, maxJobAge);
    }

    /**
     * Wraps a full path as an IFMELocation, the type the task factories above take for sources and
     * destinations.
     */
    public IFMELocation createSpecificLocation(String fullPath) {
        return manager.createSpecificLocation(fullPath);
    }
}
