/*
 * Builds sample request bodies for publication operations in generated API documentation, choosing
 * the sample by the exact requested data type. Publication is filled through setters and an
 * injected TTLTempStoreManager. OptionalPublication has its public fields set directly. IProperty
 * yields one standalone StringProperty. parameters supplies sample path values that line up with
 * the sample publication name and one of its property names.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalPublication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.ws.rs.core.Context;

public class PublicationExampler extends AbstractRequestEntityExampleGenerator
{ 

  /**
   * Injected store manager needed by the Publication constructor.
   */
  @Context private TTLTempStoreManager storeman;
  
  @SuppressWarnings("deprecation")
  @Override
  protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException
  {
    // Matching uses Class.equals, so a subclass of any listed type gets no sample and falls
    // through to null.
    if (Publication.class.equals(cDataType))
    {
    	Publication publication = new Publication(storeman);    	
      publication.setPublisherName("imap");
      publication.setName("My Sample Publication");
      publication.setTopics(Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE"));
      publication.setProperty("IMAP_SERVER", "imap.gmail.com");
      publication.setProperty("IMAP_ACCOUNT", "testAccount");
      publication.setProperty("IMAP_PASSWORD", "testPassword");
      publication.setProperty("SUBJECT_FILTER", "testFilter");

      return publication;
    } else if (OptionalPublication.class.equals(cDataType))
    {
    	OptionalPublication publication = new OptionalPublication();    	
      publication.publisherName = "imap";
      publication.name = "My Sample Publication";
      publication.topics = Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE");
      // Held in a HashSet, so the sample's properties may appear in any order rather than
      // insertion order.
      Collection<IProperty> props = new HashSet<IProperty>();
      props.add(new StringProperty("IMAP_SERVER", "imap.gmail.com"));
      props.add(new StringProperty("IMAP_ACCOUNT", "testAccount"));
      props.add(new StringProperty("IMAP_PASSWORD", "testPassword"));
      props.add(new StringProperty("SUBJECT_FILTER", "testFilter"));
      publication.properties = props;
      return publication;
    }
    else if (IProperty.class.equals(cDataType))
    {
      // The standalone property sample differs from the four attached to the publications.
      StringProperty property = new StringProperty();
      property.setName("JMS_URL");
      property.setValue("udp:\\\\jms_udp_host:9939");
      return property;
    }
    // Any other requested type has no example.
    return null;
  }
  
  /**
   * Ignores both arguments and returns the same name/value pairs for every operation. "My Sample
   * Publication" matches the sample name, and IMAP_SERVER matches a sample property.
   */
  public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
  {
    return new String[][] { {"publication", "My Sample Publication"}, {"property", "IMAP_SERVER"} };
  }
}
