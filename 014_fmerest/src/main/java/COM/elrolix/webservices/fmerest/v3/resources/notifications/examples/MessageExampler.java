/*
 * Supplies sample request data for operations that carry a NotificationMessage. createEntity
 * builds a three-entry message only when asked for exactly that type. parameters returns
 * name/value pairs whose content depends on the operation method's own @Consumes annotation.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.NotificationMessage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Consumes;

public class MessageExampler extends AbstractRequestEntityExampleGenerator
{
	@Override
	protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod, final Class<?> cDataType) throws FMEServerException
	{
		// Class.equals is an exact match, so a subclass of NotificationMessage falls through to
		// null.
		if (NotificationMessage.class.equals(cDataType))
		{
			NotificationMessage message = new NotificationMessage();
			message.put("foo", "bar");
			message.put("life","42");
			message.put("test","positive");
			return message;
		}
		return null;
	}

	public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod)
	{
		String[] topic = new String[] { "topic", "SAMPLE_TOPIC" };

		Consumes aConsumes = mOperationMethod.getAnnotation(Consumes.class);
		if (aConsumes != null)
		{
			Set<String> setConsumes = new HashSet<String>(Arrays.asList(aConsumes.value()));
			if (setConsumes.contains("*/*"))
				return new String[][] { topic, new String[] { "body", "The quick brown fox jumped over the lazy dogs" } };
		}
		return new String[][] { topic };
	}
}
