/*
 * Builds the beans into which request entities for process configurations are read, so that a
 * posted ProcessConfig, ProcessExecParams or ProcessMonitorParams starts from a template for the
 * chosen process type. The caller must set type and conn before the entity is read. All three bean
 * types are taken from one cached ProcessConfig. Jersey creates one instance per request, so that
 * cache lasts only for a single request.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessExecParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessMonitorParams;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessExecParams;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessMonitorParams;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessType;

import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

@PerRequest
public class EntityFactory implements IEntityFactory {
	/**
	 * Chooses which node template is requested; it is set by the resource before the entity is
	 * read.
	 */
	public ProcessType type;
	public NodeConnection conn;
	/**
	 * Filled on the first create call and reused after that, so exec and monitor params come from
	 * the same config.
	 */
	private ProcessConfig config = null;
	
	@Override
	public <T> boolean isSupported(Class<T> type) {
		return ProcessConfig.class.isAssignableFrom(type)
			|| ProcessExecParams.class.isAssignableFrom(type)
			|| ProcessMonitorParams.class.isAssignableFrom(type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T create(
		Class<T> type, 
		Object raws
	) throws InvocationTargetException {
		try {
			if (type.equals(ProcessConfig.class)) {
				return (T)acquireConfigTemplate();
			} else if (type.equals(ProcessExecParams.class)) {
				return (T)acquireConfigTemplate().getExecparams();
			} else if (type.equals(ProcessMonitorParams.class)) {
				return (T)acquireConfigTemplate().getMonitorparams();
			}
		} catch (FMEServerException e) {
		  // Wraps server failures because create may only declare InvocationTargetException.
		  throw new InvocationTargetException(e);
		}

	  // A subclass passes isSupported but fails the exact equals checks above, so it gets null
	  // here.
	  return null;
	}
	
	@SuppressWarnings("boxing")
	private ProcessConfig acquireConfigTemplate() throws FMEServerException {
		if (config == null) {
		  if (type != null) {
		    IFMEProcessConfig processConfigTemplate = conn.getProcessConfigTemplate(type.toFMEType());
		    config = ProcessConfig.create(processConfigTemplate);
		  }
			// Used when the node returns no template; ProcessConfig.create then yields null.
			if (config == null) {
				// The following hard-coded objects make up an internal template in case the node
				//   doesn't provide one.
				config = ProcessConfig.create(new FMEProcessConfig(
						"",
						"",
						type.toFMEType(),
						new FMEProcessExecParams(new Hashtable<String,String>(), new Hashtable<String,String>()),
						new FMEProcessMonitorParams(false, 0, 0, 0, 0, 0))
						);
			}
		}
		return config;
	}
}
