/*
 * Supplies sample publication request data. createEntity picks one of three shapes by exact class
 * of the requested data type, and any other type yields null. The Publication sample needs the
 * injected TempStoreManager for its constructor and is filled through setters. The
 * OptionalPublication sample carries the same content, assembled by assigning its fields directly.
 * An IProperty request gets a single StringProperty, and parameters returns fixed values that
 * refer back to these samples.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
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
	@Context
	private TempStoreManager storeman; 
    
	@Override
	protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod, final Class<?> cDataType) throws FMEServerException
	{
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
		}
		else if (OptionalPublication.class.equals(cDataType))
		{
			OptionalPublication publication = new OptionalPublication();
			publication.publisherName = "imap";
			publication.name = "My Sample Publication";
			publication.topics = Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE");
			// A HashSet does not keep insertion order, so the four properties may serialize in any
			// order.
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
			StringProperty property = new StringProperty();
			property.setName("JMS_URL");
			property.setValue("udp:\\\\jms_udp_host:9939");
			return property;
		}
		return null;
	}

	public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod)
	{
		// These values mirror the samples above: the publication name equals their name and
		// IMAP_SERVER is one of their property keys, so change them together.
		return new String[][] { 
			{ "publication", "My Sample Publication" },
			{ "property", "IMAP_SERVER" } 
		};
	}
}
