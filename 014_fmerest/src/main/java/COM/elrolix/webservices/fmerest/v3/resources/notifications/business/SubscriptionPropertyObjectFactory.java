/*
 * Chooses the concrete IProperty class for each property entry while a request body is
 * unmarshalled, but only when the entry sits inside a subscription or publication, optional or
 * not. The choice rests first on the entry's name and then on the JSON shape of its value, and
 * array reading is declined. A PublishedParameterProperty created here becomes the container that
 * ParameterInstanceObjectFactory checks for when it builds the parameter instances inside it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.ListProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalPublication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublishedParameterProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TMDirectivesProperty;

import org.json.JSONArray;

/**
 * Instantiates the right type of IProperty subclass based on the property name.
 *
 */
@EntityFactory(classes=IProperty.class)
public class SubscriptionPropertyObjectFactory
	implements IObjectFactory
{	
	@Override
	public boolean isInstantiable( Class<?> type, Object container, IObjectReader objr )
	{
		// Both conditions must hold, so a property type read at top level or inside any other
		// container is not claimed here.
		return ((container instanceof Subscription || container instanceof OptionalSubscription ||
				container instanceof Publication  || container instanceof OptionalPublication) &&
				IProperty.class.isAssignableFrom(type));
	}
	
	@Override
    public Object createObject( Class<?> type, Object container, IObjectReader objr ) throws InstantiationException, IllegalAccessException
	{
		// Names are matched case-insensitively, so "pub_params" and "PUB_PARAMS" both yield a
		// PublishedParameterProperty.
		String propertyName = objr.getValueAs("name", String.class);
		
		// Check property name and return appropriate IProperty instance
		if (propertyName.equalsIgnoreCase("PUB_PARAMS")) {
			return new PublishedParameterProperty();
		} else if (propertyName.equalsIgnoreCase("TM_DIRECTIVES")) {
			return new TMDirectivesProperty();
		}
		else {
			// If the value is a list, create a ListProperty to go with it;
			// otherwise create a StringProperty.
			Object valueObject = objr.getValueAs("value", Object.class);
			// Only a JSON array counts as a list: a value of ["a","b"] gives a ListProperty, while
			// a string, number or JSON object all fall through to StringProperty.
			if (valueObject instanceof JSONArray) {
				return new ListProperty();
			} else {
				return new StringProperty();
			}
		}
	}

	@Override
	public boolean isInstantiable( Class<?> type, Object container, IArrayReader arrr ) {
		return false;
	}
	
	@Override
	public Object createArray( Class<?> type, Object container, IArrayReader arrr ) throws InstantiationException, IllegalAccessException {
		return null; // Arrays are not created by this factory.
	}
}
