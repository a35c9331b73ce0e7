package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublishedParameterProperty;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.RawInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.RawVectorInstance;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.core.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Types published parameter values from the workspace's parameter definitions, which it finds by
 * reading the enclosing subscription.
 */
@EntityFactory(classes=IInstance.class)
public class ParameterInstanceObjectFactory
	implements IObjectFactory
{
	@Context private CoreConnection conn;
	
	@Override
	public boolean isInstantiable( Class<?> type, Object container, IObjectReader objr )
	{
		// Applies only to values nested inside a PublishedParameterProperty.
		return (container instanceof PublishedParameterProperty && IInstance.class.isAssignableFrom(type));
	}
	
	@Override
    public Object createObject( Class<?> type, Object container, IObjectReader objr ) 
    	throws InstantiationException, IllegalAccessException
	{		
		// Get the workspace and repository from the properties for the properties
		String repositoryName = null;
		String workspaceName = null;
		try
		{
			JSONArray propertiesArray = extractPropertiesFromSubscription(objr);
			// This path never reaches the workspace lookup below.
			if (propertiesArray == null) { 
				// We don't know what kind of property value we have yet at this point. 
				// We've got a parameter name + some Object for the value, which could be
				// a single element or a vector. Pick a raw instance based on the value type.
				String propName = objr.getValueAs("name", String.class);
				Object propValueObj = objr.getValueAs("value", Object.class);
				if (propValueObj instanceof String) {
					return new RawInstance(propName);
				} else {
					return new RawVectorInstance(propName);
				}
			}
			else
			{
				for (int i = 0; i < propertiesArray.length(); i++)
				{
					String propertyName = propertiesArray.getJSONObject(i).getString("name");
					// Names are matched ignoring case. If a name repeats, the last value wins.
					if (propertyName.equalsIgnoreCase("WORKSPACE")) {
						workspaceName = propertiesArray.getJSONObject(i).getString("value");
					}
					if (propertyName.equalsIgnoreCase("REPOSITORY")) {
						repositoryName = propertiesArray.getJSONObject(i).getString("value");
					}
				}
			}
		} 
		catch (JSONException e) {
			// A malformed entry, such as one without a name or value string, is reported as a bad
			// properties parameter.
			throw new IllegalParameterException("Cannot process properties", "properties");
		} 
		 
		// Both WORKSPACE and REPOSITORY must be among the subscription properties.
		if (workspaceName == null || repositoryName == null)
		{
			throw new IllegalParameterException("Unable to look up extract workspace or repository names", "properties");
		}
		
		// grab the parameter information for this workspace.
		List<IFMEParameter> params = WorkspaceSubscriberUtils.getParameterList(conn, repositoryName, workspaceName);
		// Null covers a missing repository, a missing workspace or a failed lookup. See
		// getParameterList.
		if (params == null) {
			throw new IllegalParameterException(MessageFormat.format("Unable to look up published parameter information for workspace \"{0}\" in repository \"{1}\"", 
					workspaceName, repositoryName), "PUB_PARAMS");
		}
		
		// Unlike the property names above, the parameter name must match exactly, including case.
		String propName = objr.getValueAs("name", String.class);
		IFMEParameter paramInfo = WorkspaceSubscriberUtils.lookupParameter(params, propName);
		if (paramInfo == null) {
			throw new IllegalParameterException(MessageFormat.format("Unable to look up published parameter information for parameter \"{0}\"", 
					propName), "PUB_PARAMS");
		}

		return ParameterFactory.createInstance(paramInfo);
    }
	
	@SuppressWarnings("unchecked")
	private JSONArray extractPropertiesFromSubscription( IObjectReader objr ) throws JSONException
	{
		// We know our container must be the serialized object that ends up being a PublishedParameterProperty (the field the IObjectReader
		// is currently parsing). Get the field name from ITS parent, which would be the <pub_params> element, then get that one's parent,
		// which will be the subscription JSON object. The information we need is in there.
		IObjectReader subscriptionReader = objr.parentAs(IObjectReader.class).parentAs(IObjectReader.class);
		// Null sends createObject down the raw instance path.
		if (subscriptionReader == null) { return null; }
		
		Object properties = subscriptionReader.getValueAs("properties", Object.class);
		// Properties may arrive as a bare array or wrapped in an object under "property". A
		// wrapper without that key throws JSONException, and any other shape yields null.
		if (properties instanceof JSONArray) {
			return (JSONArray)properties;
		}
		else if (properties instanceof JSONObject) {
			return ((JSONObject)properties).getJSONArray("property");
		}
		else {
			return null;
		}
	}

	/**
	 * This factory never builds arrays.
	 */
	@Override
    public boolean isInstantiable( Class<?> type, Object container, IArrayReader arrr ) { return false; }

	@Override
    public Object createArray(     Class<?> type, Object container, IArrayReader arrr ) throws InstantiationException, IllegalAccessException { return null; }
}
