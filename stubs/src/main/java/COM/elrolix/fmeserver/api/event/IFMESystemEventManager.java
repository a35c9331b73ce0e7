// Stands in for the core server client API interface IFMESystemEventManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.event;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMESystemEventManager {
	void deleteCompletedEvents(Map<String,String> directives) throws FMEServerException;
	void disableEvent(String eventCode) throws FMEServerException;
	void enableEvent(String eventCode) throws FMEServerException;
	List<IFMESystemEventInfo> getCompletedEvents(Map<String,String> directives) throws FMEServerException;
	IFMESystemEventConfigParameterSchema getConfigParameterSchema(String schemaName) throws FMEServerException;
	List<IFMESystemEventConfigParameterSchema> getConfigParameterSchemas(Map<String,String> directives) throws FMEServerException;
	IFMESystemEventConfig getEventConfig(String eventConfigName) throws FMEServerException;
	List<IFMESystemEventConfig> getEventConfigs(Map<String,String> directives) throws FMEServerException;
	IFMESystemEventMessageSchema getEventSchema(String eventCode) throws FMEServerException;
	List<IFMESystemEventMessageSchema> getEventSchemas(Map<String,String> directives) throws FMEServerException;
	long getNumCompletedEvents(Map<String,String> directives) throws FMEServerException;
	long getNumConfigParameterSchemas(Map<String,String> directives) throws FMEServerException;
	long getNumEventConfigs(Map<String,String> directives) throws FMEServerException;
	long getNumEventSchemas(Map<String,String> directives) throws FMEServerException;
	void updateEventConfig(IFMESystemEventConfig eventConfig) throws FMEServerException;
}
