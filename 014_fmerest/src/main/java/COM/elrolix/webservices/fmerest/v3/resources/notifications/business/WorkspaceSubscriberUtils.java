/*
 * Static helpers for a workspace's published parameters: getParameterList fetches the parameter
 * metadata from the core connection, and lookupParameter picks one entry by name.
 * createParameterInstance builds a typed instance from that metadata and fills it with a raw
 * value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ScalarBoundInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.VectorBoundInstance;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

public class WorkspaceSubscriberUtils
{
	/**
	 * Returns null in three cases alike: no repository, no workspace, or an FMEServerException;
	 * ParameterInstanceObjectFactory turns that null into an IllegalParameterException naming the
	 * workspace and repository.
	 */
	public static List<IFMEParameter> getParameterList(CoreConnection coreConn, String repositoryName, String workspaceName)
	{
		try {
			IFMERepository repo = coreConn.getRepository(repositoryName);
		    if (repo == null) {
		        return null;
		    }			
			IFMEWorkspace workspace = repo.getWorkspace(workspaceName);
			if (workspace == null) {
				return null;
			}
			return workspace.getParameters();
			
		} catch (FMEServerException e) {
			// A lookup failure is reported the same way as a missing repository or workspace.
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static IInstance createParameterInstance(String name, Object value, IFMEParameter meta)
	{
		IInstance pubParamInstance = ParameterFactory.createInstance(meta);
		// The instance kind comes from the parameter metadata, not from the value, so a vector
		// parameter expects a collection and a scalar one a String; other kinds are rejected with
		// an IllegalParameterException.
		if (pubParamInstance instanceof VectorBoundInstance)
		{
			// A non-collection value results in a ClassCastException here.
			((VectorBoundInstance)pubParamInstance).setValue((Collection<CharSequence>)value);
		}
		else if (pubParamInstance instanceof ScalarBoundInstance)
		{
			((ScalarBoundInstance)pubParamInstance).setValue((String)value);
		}
		else 
		{
			throw new IllegalParameterException(MessageFormat.format("Don't know how to handle published parameter type for \"{0}\"", name), "PUB_PARAMS");
		}
		return pubParamInstance;
	}
	
	public static IFMEParameter lookupParameter(Collection<IFMEParameter> params, String propertyName)
	{
		if (propertyName != null)
		{
			for ( IFMEParameter param : params )
			{
				// Comparison is exact and case-sensitive and the first match wins: with parameters
				// DEST and SRC, "src" finds nothing and null is returned.
				if ( param.getName().equals( propertyName ))
				{
					return param; // Early exit
				}
			}
		}
		return null;
	}
}
