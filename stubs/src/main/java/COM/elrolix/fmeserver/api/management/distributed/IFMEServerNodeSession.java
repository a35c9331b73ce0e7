// Stands in for the core server client API interface IFMEServerNodeSession, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMEServerNodeSession extends AutoCloseable {
	void addProcessConfig(IFMEProcessConfig engineConfig) throws FMEServerException;
	void close() throws FMEServerException;
	void disconnect() throws FMEServerException;
	IFMEProcessConfig getProcessConfig(String name) throws FMEServerException;
	IFMEProcessConfig getProcessConfigTemplate(FMEProcessType processType) throws FMEServerException;
	List<IFMEProcessConfig> getProcessConfigTemplates() throws FMEServerException;
	List<IFMEProcessConfig> getProcessConfigs() throws FMEServerException;
	List<IFMEProcessConfig> getProcessConfigsByType(FMEProcessType processType) throws FMEServerException;
	IFMEProcessInfo getProcessInfo(String name) throws FMEServerException;
	List<IFMEProcessInfo> getProcessInfos() throws FMEServerException;
	List<IFMEProcessInfo> getProcessInfosByType(FMEProcessType processType) throws FMEServerException;
	boolean processConfigExists(String name) throws FMEServerException;
	boolean removeProcessConfig(String name) throws FMEServerException;
	void removeProcessConfigs() throws FMEServerException;
	void removeProcessConfigsByType(FMEProcessType processType) throws FMEServerException;
	void startProcess(String name) throws FMEServerException;
	void startProcesses() throws FMEServerException;
	void startProcessesByType(FMEProcessType processType) throws FMEServerException;
	void stopProcess(String name) throws FMEServerException;
	void stopProcesses() throws FMEServerException;
	void stopProcessesByType(FMEProcessType processType) throws FMEServerException;
}
