/*
 * Supplies example request bodies for subscription operations in generated API docs, chosen by
 * exact match on the requested data type. Subscription is populated through setters using the
 * injected TTLTempStoreManager. OptionalSubscription gets its public fields assigned directly.
 * IProperty gets a single StringProperty. parameters returns fixed sample path values consistent
 * with those entities.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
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

  /**
   * Passed to the Subscription constructor, which takes the store manager.
   */
  @Context private TTLTempStoreManager storeman;
  
  @SuppressWarnings("deprecation")
  @Override
  protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException
  {
    // Class.equals comparison: subclasses of these types do not match and receive null.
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
    } else if (OptionalSubscription.class.equals(cDataType))
    {
      OptionalSubscription subscription = new OptionalSubscription();
      subscription.subscriberName = "email";
      subscription.name = "My Sample Subscription";
      subscription.topics = Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE");
      // A HashSet does not keep insertion order, so serialized property order can vary.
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
      // A standalone property sample, reusing the port setting from the subscription samples.
      StringProperty property = new StringProperty();
      property.setName("SMTP_SERVER_PORT");
      property.setValue("25");
      return property;
    }
    // Types other than the three handled return no example.
    return null;
  }
  
  /**
   * Same pairs for every resource and method. The values match the sample subscription's name and
   * its SMTP_SERVER_PORT property.
   */
  public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
  {
    return new String[][] { {"subscription", "My Sample Subscription"}, {"property", "SMTP_SERVER_PORT"} };
  }
}
