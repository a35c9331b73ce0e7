// Stands in for the core server client API interface IFMETransformationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IFMETransformationManager {
	void abortJob(long jobID) throws FMEServerException;
	void abortJobs(Map<String,String> directives) throws FMEServerException;
	void deleteCompletedJobs(Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getCompletedJobs(Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getCompletedJobs(String user, Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEEngine> getFMEEngines(Map<String,String> directives) throws FMEServerException;
	IFMEJob getJob(long jobID) throws FMEServerException;
	IFMEJobMetrics getJobMetrics() throws FMEServerException;
	boolean getJobResult(long jobID, IFMETransformationResult result) throws FMEServerException;
	boolean getLogFile(long jobID, String logFilePath) throws FMEServerException;
	IFMELogFileInfo getLogFileInfo(long jobID) throws FMEServerException;
	long getNumCompletedJobs(Map<String,String> directives) throws FMEServerException;
	long getNumCompletedJobs(String user, Map<String,String> directives) throws FMEServerException;
	long getNumFMEEngines(Map<String,String> directives) throws FMEServerException;
	long getNumQueuedJobs(Map<String,String> directives) throws FMEServerException;
	long getNumQueuedJobs(String user, Map<String,String> directives) throws FMEServerException;
	long getNumRunningJobs(Map<String,String> directives) throws FMEServerException;
	long getNumRunningJobs(String user, Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getQueuedJobs(Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getQueuedJobs(String user, Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getRunningJobs(Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMEJob> getRunningJobs(String user, Map<String,String> directives) throws FMEServerException;
	boolean isPaused() throws FMEServerException;
	boolean logFileExists(long jobID) throws FMEServerException;
	void pause(boolean pause) throws FMEServerException;
	void refreshFMEEngines(Map<String,String> directives) throws FMEServerException;
	void restartFMEEngines(Map<String,String> directives) throws FMEServerException;
	long submitJob(IFMETransformationRequest request) throws FMEServerException;
	long submitJob(IFMETransformationRequest request, String sourceType, String sourceID, String runtimeUserName, UUID runtimeUserID) throws FMEServerException;
	long submitJob(IFMETransformationRequest request, UUID id) throws FMEServerException;
	List<Object> submitJobs(List<IFMETransformationRequest> requests) throws FMEServerException;
	IFMETransformationResult transactJob(IFMETransformationRequest request) throws FMEServerException;
	IFMETransformationResult transactJob(IFMETransformationRequest request, String sourceType, String sourceID, String runtimeUserName, UUID runtimeUserID) throws FMEServerException;
	IFMETransformationResult transactJob(IFMETransformationRequest request, int longPollInterval, UUID id) throws FMEServerException;
	List<Object> transactJobs(List<IFMETransformationRequest> requests) throws FMEServerException;
	IFMETransformationResult waitForJob(long jobid, int longPollInterval) throws FMEServerException;
}
