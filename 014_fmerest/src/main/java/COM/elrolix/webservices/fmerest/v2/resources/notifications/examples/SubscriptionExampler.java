/*
 * Produces sample request data for subscription operations. For the Subscription type it builds a
 * subscription through the injected factory and fills in a subscriber name, a name, two topics and
 * three properties. The single parameter example reuses that same subscription name, so both
 * examples refer to one sample subscription.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.EntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.ws.rs.core.Context;

public class SubscriptionExampler extends AbstractRequestEntityExampleGenerator {
	@Context
	private NotifierConnection conn;
	@Context
	private EntityFactory	factory;

	@Override
	protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
		if (Subscription.class.equals(cDataType)) {
			try {
				// The factory can fail with InvocationTargetException, which is wrapped in a
				// RuntimeException below because this method declares only FMEServerException.
				Subscription subscription	= factory.create(Subscription.class, null);
				subscription.setSubscriberName("jms");
				subscription.setName("My Sample Subscription");
				subscription.setTopics( Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE") );
				// These keys and values are sample strings; nothing here checks them against the
				// subscriber's known properties.
				subscription.setProperty("JMS_CONNECTION_FACTORY", "plainsocket@router1");
				subscription.setProperty("JMS_DESTINATIONS", "queue1");
				subscription.setProperty("JMS_URL", "tcp:\\\\jms_host:3035");
				return subscription;
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
		// Any other data type gets no example entity.
		return null;
	}

	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		return new String[][] { 
				// @todo: this should be a named constant
				{ "subscription", "My Sample Subscription" } 
			};
	}
}
