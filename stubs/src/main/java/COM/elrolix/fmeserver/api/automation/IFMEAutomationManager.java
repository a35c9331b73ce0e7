// Stands in for the core server client API interface IFMEAutomationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IFMEAutomationManager {
	String addAutomation(String name, List<String> tags) throws FMEServerException;
	void addAutomationTag(String tag) throws FMEServerException;
	void clearAutomationLog(UUID id) throws FMEServerException;
	IFMEAutomationStatus enableAutomation(UUID id, boolean enabled, FMEAutomationLoggingMode loggingMode) throws FMEServerException;
	IFMEAutomationLogFileInfo generateAutomationLogFile(UUID id, boolean logAction, boolean error, boolean warning, boolean inform, String sort) throws FMEServerException;
	IFMEAutomation getAutomation(UUID id) throws FMEServerException;
	IFMEAutomationCanvas getAutomationCanvas(UUID id) throws FMEServerException;
	List<IFMEAutomationEventId> getAutomationEventIds(UUID id) throws FMEServerException;
	IFMEAutomationLog getAutomationLog(UUID id, String eventId, boolean logAction, boolean error, boolean warning, boolean inform, String sort, int offset, int limit) throws FMEServerException;
	String getAutomationManualParametersJson(UUID id) throws FMEServerException;
	SchemaProperties getAutomationMessageKeys() throws FMEServerException;
	SchemaProperties getAutomationMessageKeys(String repositoryName, String workspaceName) throws FMEServerException;
	List<IFMEAutomationMetrics> getAutomationMetrics(UUID id) throws FMEServerException;
	IFMEAutomationLogStatus getAutomationStatus(UUID id) throws FMEServerException;
	List<String> getAutomationTags() throws FMEServerException;
	String getAutomationThumbnail(UUID id) throws FMEServerException;
	List<IFMEAutomation> getAutomations(int offset, int limit, String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException;
	int getNumAutomations(String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException;
	long getNumRecentAutomations(String userName) throws FMEServerException;
	List<IFMEAutomation> getRecentAutomations(String userName, int offset, int limit) throws FMEServerException;
	List<IFMEAutomationNode> getUniqueAutomationWorkspaceNodes(UUID id) throws FMEServerException;
	void isPermittedTriggerWebhook(UUID id) throws FMEServerException;
	void removeAutomation(UUID id) throws FMEServerException;
	void removeAutomationTag(String tag) throws FMEServerException;
	void triggerManual(UUID id, Map<String,String> message) throws FMEServerException;
	void triggerManualApp(UUID id, UUID automationAppId, String automationAppName, String token, Map<String,String> message) throws FMEServerException;
	void triggerSchedule(UUID id, UUID scheduleId) throws FMEServerException;
	void triggerWebhook(UUID automationId, UUID webhookId, Map<String,String> message) throws FMEServerException;
	void updateAutomation(UUID id, String name, List<String> tags) throws FMEServerException;
	void updateAutomationHasJsonPrompt(UUID id, Boolean hasJsonPrompt) throws FMEServerException;
	void updateAutomationManualParameters(UUID id, List<IFMEAutomationManualParameter> parameters) throws FMEServerException;
	void updateAutomationThumbnail(UUID id, String thumbnail) throws FMEServerException;
	IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String,String> globals) throws FMEServerException;
	IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String,String> globals, UUID id, String name) throws FMEServerException;
	boolean webhookRequiresAuth(UUID automationId, UUID webhookId) throws FMEServerException;
	public static enum OwnershipFilter {
		All, OnlyOwned, OnlyShared
	}
	public static enum RunningFilter {
		All, OnlyRunning, OnlyStopped
	}
}
