package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractGenericConnection;

import java.util.List;

/**
 * Adapts the FME Server based IFMEServerNodeSession.
 */
public class NodeConnection extends AbstractGenericConnection<IFMEServerNodeSession> {

	/**
	 * Wraps one node session and delegates every method to it; INodeConnectionFactory
	 * implementations return instances of this class.
	 */
	public NodeConnection(IFMEServerNodeSession session) {
		super(session);
	}

	/**
	 * Disconnects the current session.
	 */
	public void disconnect() throws FMEServerException {
		// No disconnected flag is kept, so methods called after this still go to the same session
		// object.
		getSession().disconnect();
	}

	/**
	 * Obtains the process configuration template of the specified process type.
	 * 
	 * @param processType
	 * @return The template for the specified process type
	 * @throws FMEServerException
	 */
	public IFMEProcessConfig getProcessConfigTemplate(FMEProcessType processType) throws FMEServerException {
		// Returns a template for a process type, not a stored configuration; templates and stored
		// configurations come from separate session calls.
		return getSession().getProcessConfigTemplate(processType);
	}

	/**
	 * Obtains the process configuration templates for all available process
	 * types.
	 * 
	 * @return A List of process configuration template objects
	 * @throws FMEServerException
	 */
	public List<IFMEProcessConfig> getProcessConfigTemplates() throws FMEServerException {
		return getSession().getProcessConfigTemplates();
	}

	/**
	 * Tests for the existence of a process configuration by name.
	 * 
	 * @param name
	 * @return True if the process configuration exists
	 * @throws FMEServerException
	 */
	public boolean processConfigExists(String name) throws FMEServerException {
		return getSession().processConfigExists(name);
	}

	/**
	 * Adds the specified process configuration
	 * 
	 * @param processConfig
	 * @throws FMEServerException
	 */
	public void addProcessConfig(IFMEProcessConfig processConfig) throws FMEServerException {
		// The object is passed through without first checking processConfigExists; any handling of
		// a duplicate name is left to the session.
		getSession().addProcessConfig(processConfig);
	}

	/**
	 * Removes the specified process configuration
	 * 
	 * @param name
	 * @return True if removed
	 * @throws FMEServerException
	 */
	public boolean removeProcessConfig(String name) throws FMEServerException {
		// Removal comes in three scopes: one name here, one type in removeProcessConfigsByType,
		// and everything in removeProcessConfigs.
		return getSession().removeProcessConfig(name);
	}

	/**
	 * Removes all process configurations of the specified type.
	 * 
	 * @param processType
	 * @throws FMEServerException
	 */
	public void removeProcessConfigsByType(FMEProcessType processType) throws FMEServerException {
		getSession().removeProcessConfigsByType(processType);
	}

	/**
	 * Removes all process configurations.
	 * 
	 * @throws FMEServerException
	 */
	public void removeProcessConfigs() throws FMEServerException {
		// Takes no filter, so every stored process configuration is affected regardless of type.
		getSession().removeProcessConfigs();
	}

	/**
	 * Obtains the process configuration for the named process.
	 * 
	 * @param name
	 * @return the process configuration for the named process
	 * @throws FMEServerException
	 */
	public IFMEProcessConfig getProcessConfig(String name) throws FMEServerException {
		return getSession().getProcessConfig(name);
	}

	/**
	 * Obtains all process configurations of the specified type.
	 * 
	 * @param processType
	 * @return All process configurations of the specified type
	 * @throws FMEServerException
	 */
	public List<IFMEProcessConfig> getProcessConfigsByType(FMEProcessType processType) throws FMEServerException {
		return getSession().getProcessConfigsByType(processType);
	}

	/**
	 * Obtains all process configurations.
	 * 
	 * @return List IFMEProcessConfig
	 * @throws FMEServerException
	 */
	public List<IFMEProcessConfig> getProcessConfigs() throws FMEServerException {
		return getSession().getProcessConfigs();
	}

	/**
	 * Starts the named process.
	 * 
	 * @param name
	 * @throws FMEServerException
	 */
	public void startProcess(String name) throws FMEServerException {
		// Start and stop each come in the same three scopes: by name, by process type, and all
		// processes.
		getSession().startProcess(name);
	}

	/**
	 * Starts all FME Server processes of the specified type.
	 * 
	 * @param processType
	 * @throws FMEServerException
	 */
	public void startProcessesByType(FMEProcessType processType) throws FMEServerException {
		getSession().startProcessesByType(processType);
	}

	/**
	 * Starts all processes.
	 * 
	 * @throws FMEServerException
	 */
	public void startProcesses() throws FMEServerException {
		// No type or name is given, so this reaches every process the session starts.
		getSession().startProcesses();
	}

	/**
	 * Stops the named FME Server process.
	 * 
	 * @param name
	 * @throws FMEServerException
	 */
	public void stopProcess(String name) throws FMEServerException {
		getSession().stopProcess(name);
	}

	/**
	 * Stops all FME Server processes of the specified type.
	 * 
	 * @param processType
	 * @throws FMEServerException
	 */
	public void stopProcessesByType(FMEProcessType processType) throws FMEServerException {
		getSession().stopProcessesByType(processType);
	}

	/**
	 * Stops all processes.
	 * 
	 * @throws FMEServerException
	 */
	public void stopProcesses() throws FMEServerException {
		// Like startProcesses, applies to all processes with no filter.
		getSession().stopProcesses();
	}

	/**
	 * Obtains process information for the named FME Server process.
	 * 
	 * @param name
	 * @return process information for the named FME Server process
	 * @throws FMEServerException
	 */
	public IFMEProcessInfo getProcessInfo(String name) throws FMEServerException {
		// Process information is fetched in the same three scopes of name, type and all.
		return getSession().getProcessInfo(name);
	}

	/**
	 * Obtains process information for all FME Server processes of the specified
	 * type.
	 * 
	 * @param processType
	 * @return process information for all FME Server processes of the specified
	 *         type
	 * @throws FMEServerException
	 */
	public List<IFMEProcessInfo> getProcessInfosByType(FMEProcessType processType) throws FMEServerException {
		return getSession().getProcessInfosByType(processType);
	}

	/**
	 * Obtains process information for all FME Server processes.
	 * 
	 * @return process information for all FME Server processes
	 * @throws FMEServerException
	 */
	public List<IFMEProcessInfo> getProcessInfos() throws FMEServerException {
		return getSession().getProcessInfos();
	}

}
