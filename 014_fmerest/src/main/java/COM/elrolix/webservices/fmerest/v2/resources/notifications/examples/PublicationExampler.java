/*
 * Produces sample request data for publication operations. For the Publication type it builds a
 * publication through the injected factory and fills in a publisher name, a name, two topics and
 * three properties. The single parameter example reuses that same publication name, so both
 * examples refer to one sample publication.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.EntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.ws.rs.core.Context;

public class PublicationExampler extends AbstractRequestEntityExampleGenerator {
	@Context
	private RelayerConnection conn;
	@Context
	private EntityFactory	factory;

	@Override
	protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
		if (Publication.class.equals(cDataType)) {
			try {
				// The factory can fail with InvocationTargetException, which is wrapped in a
				// RuntimeException below because this method declares only FMEServerException.
				Publication publication	= factory.create(Publication.class, null);
				publication.setPublisherName("jms");
				publication.setName("My Sample Publication");
				publication.setTopics( Arrays.asList("SAMPLE_TOPIC", "DATADOWNLOAD_ASYNC_JOB_FAILURE") );
				// These keys and values are sample strings; nothing here checks them against the
				// publisher's known properties.
				publication.setProperty("JMS_CONNECTION_FACTORY", "plainsocket@router1");
				publication.setProperty("JMS_DESTINATIONS", "queue1");
				publication.setProperty("JMS_URL", "tcp:\\\\jms_host:3035");
				return publication;
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
		// Any other data type gets no example entity.
		return null;
	}

	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		return new String[][]{ 
			// @todo: this should be a named constant
			{ "publication", "My Sample Publication" }
		};

	}

}
