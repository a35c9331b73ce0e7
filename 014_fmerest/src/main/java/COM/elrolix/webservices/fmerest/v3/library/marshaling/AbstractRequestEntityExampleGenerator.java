/*
 * Builds a JSON example of a request body for the Swagger generator. A subclass supplies the
 * example object through createEntity. The JSON writer that the web app picks for that object must
 * be a SerializationPropsReaderWriter, and that writer turns the object into the example text. The
 * checked failures from building or marshaling the object are logged at FINE and rethrown as
 * WebApplicationException.
 */
package COM.elrolix.webservices.fmerest.v3.library.marshaling;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.webservices.fmerest.v3.JAXRSWebApp;

import com.wordnik.swagger.interfaces.ExampleInfo;
import com.wordnik.swagger.interfaces.IRequestEntityExampleGenerator;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import org.json.JSONException;

public abstract class AbstractRequestEntityExampleGenerator implements
		IRequestEntityExampleGenerator {

	public final ExampleInfo[] entity(Class<?> cResourceClass,
			Method mOperationMethod, Class<?> cDataType) {
		try {
			Object obj = createEntity(cResourceClass, mOperationMethod,
					cDataType);
			SerializationPropsReaderWriter serjson;
			try {
				// The cast fails when some other MessageBodyWriter is registered for JSON, because
				// only SerializationPropsReaderWriter exposes marshal with access-type filtering.
				serjson = (SerializationPropsReaderWriter) JAXRSWebApp
						.acquireWriter(obj, MediaType.APPLICATION_JSON_TYPE);
			} catch (ClassCastException e) {
				Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName())
						.severe(MessageFormat
								.format("Cannot use this MessageBodyWriter to generate examples, requires a {0} instance",
										SerializationPropsReaderWriter.class));
				throw new WebApplicationException(e);
			}

			// Writable selects the properties a client may send, which suits a request body, while
			// writeTo marshals responses with Readable.
			String json = serjson.marshal(obj, MediaType.APPLICATION_JSON_TYPE, AccessType.Writable);
			return new ExampleInfo[] { new ExampleInfo("application/json",
					json) };
		} catch (FMEServerException e) {
			Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(
					Level.FINE,
					"FME Server error while attempting to generate example", e);
			throw new WebApplicationException(e);
		} catch (SerializeException e) {
			Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(
					Level.FINE, "Failed to marshal example", e);
			throw new WebApplicationException(e);
		} catch (JSONException e) {
			Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(
					Level.FINE, "Failed to marshal example", e);
			throw new WebApplicationException(e);
		}
	}

	/**
	 * Called once per entity call; a returned null is still passed on to acquireWriter and
	 * marshal.
	 */
	protected abstract Object createEntity(Class<?> cResourceClass,
			Method mOperationMethod, Class<?> cDataType)
			throws FMEServerException;
}
