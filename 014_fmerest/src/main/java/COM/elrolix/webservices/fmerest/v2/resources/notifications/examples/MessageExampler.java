/*
 * Builds sample request data for notification message operations. For the NotificationMessage type
 * it returns a message filled with fixed key/value pairs. For parameters it always offers a topic,
 * adding a free-text body only when the operation method accepts any media type.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.NotificationMessage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Consumes;

public class MessageExampler extends AbstractRequestEntityExampleGenerator {
	@Override
	protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
		if (NotificationMessage.class.equals(cDataType)) {
			NotificationMessage message = new NotificationMessage();
			message.put("foo", "bar");
			message.put("life", "42");
			message.put("test", "positive");
			return message;
		}
		// Any other data type gets no example entity.
		return null;
	}
	
	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		String[]	topic = {"topic", "SAMPLE_TOPIC"};
		Consumes	aConsumes	= mOperationMethod.getAnnotation(Consumes.class);
		if (aConsumes != null) {
			Set<String>	setConsumes	= new HashSet<String>(Arrays.asList(aConsumes.value()));
			// A method with no @Consumes annotation, or one listing only specific media types,
			// falls through and gets just the topic parameter.
			if (setConsumes.contains("*/*")) {
				return new String[][] {
						topic, 
						{"body", "The quick brown fox jumped over the lazy dogs"}
					};
			}
		}
		return new String[][] {topic};

	}
}
