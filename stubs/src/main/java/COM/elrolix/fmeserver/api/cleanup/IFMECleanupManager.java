// Stands in for the core server client API interface IFMECleanupManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMECleanupManager {
	void addTask(IFMECleanupTask task) throws FMEServerException;
	IFMECleanupConfig createCleanupConfig(long watchInterval, long taskInterval, String warningNotificationTopic, long warningMinDiskSizeGigabyte, long warningMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp warningOp, String criticalNotificationTopic, long criticalMinDiskSizeGigabyte, long criticalMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp criticalOp);
	IFMEDeleteFileTask createDeleteFileTask(String category, String name, String description, IFMELocation source, String fileFilter, long maxFileAge);
	IFMEDeleteExpiredTokenTask createExpiredTokenTask(String category, String name, String description, long maxAge);
	IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String name, String description, long maxJobAge);
	IFMELocation createSpecificLocation(String fullPath);
	IFMEDeleteSystemEventHistoryTask createSystemEventTask(String category, String name, String description, long maxAge);
	IFMECleanupConfig getCleanupConfig() throws FMEServerException;
	IFMECleanupTask getTask(String category, String name) throws FMEServerException;
	List<IFMECleanupTask> getTasks() throws FMEServerException;
	List<IFMECleanupTask> getTasks(IFMECleanupTask.Type type) throws FMEServerException;
	boolean removeTask(String category, String name) throws FMEServerException;
	void resetCleanupConfig() throws FMEServerException;
	boolean taskExists(String category, String name) throws FMEServerException;
	void updateCleanupConfig(IFMECleanupConfig config) throws FMEServerException;
	void updateTask(IFMECleanupTask task) throws FMEServerException;
}
