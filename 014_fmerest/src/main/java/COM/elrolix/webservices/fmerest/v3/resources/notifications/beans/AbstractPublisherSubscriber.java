/*
 * Declares the accessors every publisher or subscriber description must supply: a name, a display
 * name, its parameters and its property names.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractPublisherSubscriber 
{
	public abstract String getName();
	public abstract String getDisplayName();
	public abstract Collection<IParameter> getParameters();
	public abstract Set<String> propertyNames(); 
}
