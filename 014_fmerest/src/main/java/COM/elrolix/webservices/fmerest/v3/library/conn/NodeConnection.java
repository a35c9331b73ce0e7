/*
 * Exposes the process-configuration and process-control operations of a node session to the REST
 * layer. The session goes to a generic base typed on IFMEServerNodeSession, and every method
 * fetches it through getSession() and forwards its arguments unchanged. The class keeps no state
 * of its own. Most operations come in three mirrored scopes: one process by ID, every process of
 * one FMEProcessType, or all processes.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractGenericConnection;

import java.util.List;

/**
 * An FME Node Connection
 */
public class NodeConnection extends AbstractGenericConnection<IFMEServerNodeSession> 
{
    /**
     * @param session
     */
    public NodeConnection(IFMEServerNodeSession session) 
    {
        super(session);
    }
    
    public void disconnect() throws FMEServerException
    {
        // Disconnects through the session. This class records no flag, so nothing here stops later
        // calls on the same instance after disconnecting.
        getSession().disconnect();
    }

    /**
     * Templates are fetched per process type or all at once, separately from the stored configs
     * that getProcessConfig and getProcessConfigs return.
     */
    public IFMEProcessConfig getProcessConfigTemplate(FMEProcessType processType) throws FMEServerException
    {
        return getSession().getProcessConfigTemplate(processType);
    }

    public List<IFMEProcessConfig> getProcessConfigTemplates() throws FMEServerException
    {
        return getSession().getProcessConfigTemplates();
    }

    public boolean processConfigExists(String processConfigID) throws FMEServerException
    {
        return getSession().processConfigExists(processConfigID);
    }

    public void addProcessConfig(IFMEProcessConfig config) throws FMEServerException
    {
        getSession().addProcessConfig(config);
    }

    /**
     * The single-ID removal reports a boolean. The by-type and remove-all variants below return
     * void.
     */
    public boolean removeProcessConfig(String processId) throws FMEServerException 
    {
        return getSession().removeProcessConfig(processId);
    }

    public void removeProcessConfigsByType(FMEProcessType type) throws FMEServerException 
    {
        getSession().removeProcessConfigsByType(type);
    }

    public void removeProcessConfigs() throws FMEServerException 
    {
        getSession().removeProcessConfigs();
    }

    public IFMEProcessConfig getProcessConfig(String processId) throws FMEServerException 
    {
        return getSession().getProcessConfig(processId);
    }

    public List<IFMEProcessConfig> getProcessConfigsByType(FMEProcessType type) throws FMEServerException 
    {
        return getSession().getProcessConfigsByType(type);
    }

    public List<IFMEProcessConfig> getProcessConfigs() throws FMEServerException 
    {
        return getSession().getProcessConfigs();
    }

    /**
     * Start and stop use the same process ID as the config methods. The ByType and no-argument
     * variants widen the scope to one type or to every process.
     */
    public void startProcess(String processId) throws FMEServerException 
    {
        getSession().startProcess(processId);
    }

    public void startProcessesByType(FMEProcessType type) throws FMEServerException 
    {
        getSession().startProcessesByType(type);
    }

    public void startProcesses() throws FMEServerException 
    {
        getSession().startProcesses();
    }

    public void stopProcess(String processId) throws FMEServerException 
    {
        getSession().stopProcess(processId);
    }

    public void stopProcessesByType(FMEProcessType type) throws FMEServerException 
    {
        getSession().stopProcessesByType(type);
    }

    public void stopProcesses() throws FMEServerException 
    {
        getSession().stopProcesses();
    }

    /**
     * Returns runtime information per process ID rather than the stored config, in the same three
     * scopes as the other operations.
     */
    public IFMEProcessInfo getProcessInfo(String processId) throws FMEServerException 
    {
        return getSession().getProcessInfo(processId);
    }

    public List<IFMEProcessInfo> getProcessInfosByType(FMEProcessType type) throws FMEServerException 
    {
        return getSession().getProcessInfosByType(type);
    }

    public List<IFMEProcessInfo> getProcessInfos() throws FMEServerException 
    {
        return getSession().getProcessInfos();
    }
}
