/*
 * Supplies sample subscription request data. createEntity matches the requested data type exactly
 * against Subscription, OptionalSubscription or IProperty, and returns null for anything else. The
 * Subscription sample needs the injected TempStoreManager for its constructor and is filled
 * through setters. OptionalSubscription holds the same name, subscriber, topics and four
 * properties in directly assigned fields. parameters returns values that point back at those
 * samples.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.ws.rs.core.Context;

public class SubscriptionExampler extends AbstractRequestEntityExampleGenerator
{
	@Context
	private TempStoreManager storeman; 
    
	@Override
	protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod, final Class<?> cDataType) throws FMEServerException
	{
		if (Subscription.class.equals(cDataType))
		{
			Subscription subscription = new Subscription(storeman);
			subscription.setSubscriberName("email");
			subscription.setName("My Sample Subscription");
			subscription.setTopics(Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE"));
			subscription.setProperty("SMTP_SERVER", "emailServer1");
			subscription.setProperty("SMTP_SERVER_PORT", "25");
			subscription.setProperty("SMTP_SERVER_SECURITY", "None");
			subscription.setProperty("EMAIL_SUBJECT", "testSubject");
			return subscription;
		}
		else if (OptionalSubscription.class.equals(cDataType))
		{
			OptionalSubscription subscription = new OptionalSubscription();
			subscription.subscriberName = "email";
			subscription.name = "My Sample Subscription";
			// Arrays.asList gives a fixed-size list, so code receiving these topics cannot add or
			// remove entries.
			subscription.topics = Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE");
			// Properties go into a HashSet, whose iteration order is unrelated to the order of the
			// add calls.
			Collection<IProperty> props = new HashSet<IProperty>();
			props.add(new StringProperty("SMTP_SERVER", "emailServer1"));
			props.add(new StringProperty("SMTP_SERVER_PORT", "25"));
			props.add(new StringProperty("SMTP_SERVER_SECURITY", "None"));
			props.add(new StringProperty("EMAIL_SUBJECT", "testSubject"));
			subscription.properties = props;
			return subscription;
		}
		else if (IProperty.class.equals(cDataType))
		{
			StringProperty property = new StringProperty();
			property.setName("SMTP_SERVER_PORT");
			property.setValue("25");
			return property;
		}
		return null;
	}

	public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod)
	{
		// The subscription name and SMTP_SERVER_PORT repeat values from the samples above; keep
		// them in step if those change.
		return new String[][] { 
			{ "subscription", "My Sample Subscription" },
			{ "property", "SMTP_SERVER_PORT" } 
		};
	}
}
