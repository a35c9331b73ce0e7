/*
 * Supplies the starting objects that the marshaling layer fills when it reads process
 * configuration bodies: a ProcessConfig, or the exec or monitor parameters inside it. The caller
 * must set type and conn before reading the body. A single template is fetched lazily from the
 * node and then cached for the rest of the request, so all three kinds share that one
 * ProcessConfig.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessExecParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessMonitorParams;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessExecParams;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessMonitorParams;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessType;

import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

@PerRequest
public class EntityFactory
        implements IEntityFactory
{
    /**
     * Public so the requesting resource can set them after injection; both are read only by
     * acquireConfigTemplate.
     */
    public ProcessType type;
    public NodeConnection conn;
    private ProcessConfig config = null;

    @Override
    public <T> boolean isSupported(Class<T> type)
    {
        // Matches the three bean classes and any subclass of them.
        return // These are the types we support here
                ProcessConfig.class.isAssignableFrom(type) || ProcessExecParams.class.isAssignableFrom(type)
                        || ProcessMonitorParams.class.isAssignableFrom(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException
    {
        try
        {
            // Exec and monitor params are taken from the cached config, so filling them fills
            // parts of the same template object.
            if (type.equals(ProcessConfig.class))
                return (T) acquireConfigTemplate();
            else if (type.equals(ProcessExecParams.class))
                return (T) acquireConfigTemplate().getExecparams();
            else if (type.equals(ProcessMonitorParams.class))
                return (T) acquireConfigTemplate().getMonitorparams();
            else
                return null;
        }
        catch (FMEServerException e)
        {
            // The checked server exception is wrapped because the interface only allows
            // InvocationTargetException to escape.
            throw new InvocationTargetException(e);
        }
    }

    private ProcessConfig acquireConfigTemplate() throws FMEServerException
    {
        // If the configuration hasn't been acquired, do so here:
        if (config == null)
        {
            // With no type set, no template is requested and only the blank fallback below is
            // built.
            if (type != null)
            {
                IFMEProcessConfig processConfigTemplate = conn.getProcessConfigTemplate(type.toFMEType());
                config = ProcessConfig.create(processConfigTemplate);
            }

            // If it doesn't have a template yet, ie. if its null, make a blank
            // one:
            if (config == null)
                config = ProcessConfig.create(new FMEProcessConfig("", //$NON-NLS-1$
                        "", //$NON-NLS-1$
                        type.toFMEType(), new FMEProcessExecParams(new Hashtable<String, String>(),
                                new Hashtable<String, String>()), new FMEProcessMonitorParams(false, 0, 0, 0, 0, 0)));
        }

        return config;
    }
}
