package COM.elrolix.webservices.fmerest.v2.library.marshaling;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.def.AccessType;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.webservices.fmerest.v2.JAXRSWebApp;

import com.wordnik.swagger.interfaces.ExampleInfo;
import com.wordnik.swagger.interfaces.IRequestEntityExampleGenerator;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import org.json.JSONException;

/**
 * Base example generator of request entities for Swagger definitions; specifically, an object is constructed,
 * rendered at high detail in JSON and XML using {@link SerializationPropsReaderWriter}, and presented to the
 * user according to Swagger's design.  The abstract method <code>createEntity</code> permits an 
 * instance of the specified class to be created according to whatever business rules might benefit users of
 * this particular API instantiation.
 */
public abstract class AbstractRequestEntityExampleGenerator
    implements IRequestEntityExampleGenerator
{
    @Override
    public final ExampleInfo[] entity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType)
    {
        final DetailLevelRequested dlr = JAXRSWebApp.acquireResource(DetailLevelRequested.class);
        // DetailLevelRequested is per request, so forcing high here affects only this request.
        // Examples then show every property rather than the low default.
        dlr.level = DetailLevel.high;
        try
        {
            Object obj = createEntity(cResourceClass, mOperationMethod, cDataType);
            SerializationPropsReaderWriter serjson;
            SerializationPropsReaderWriter serxml;
            // Only SerializationPropsReaderWriter offers marshal to a String. Any other writer
            // fails the cast, is logged as severe, and surfaces as a WebApplicationException.
            try
            {
                serjson =
                    (SerializationPropsReaderWriter) JAXRSWebApp.acquireWriter(obj,
                        MediaType.APPLICATION_JSON_TYPE);
                serxml =
                    (SerializationPropsReaderWriter) JAXRSWebApp.acquireWriter(obj,
                        MediaType.APPLICATION_XML_TYPE);
            }
            catch (ClassCastException e)
            {
                Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).severe(
                    MessageFormat.format("Cannot use this MessageBodyWriter to generate examples, requires a {0} instance",
                        SerializationPropsReaderWriter.class));
                throw new WebApplicationException(e);
            }
            // Both formats render the same object with the same access type, so the JSON and XML
            // examples describe the same entity.
            final String json = serjson.marshal(obj, MediaType.APPLICATION_JSON_TYPE, AccessType.Writable);
            final String xml = serxml.marshal(obj, MediaType.APPLICATION_XML_TYPE, AccessType.Writable);
            // JSON is listed first, then XML. Each example is tagged with the media type it was
            // marshaled for.
            return new ExampleInfo[] { new ExampleInfo(MediaType.APPLICATION_JSON, json),
                    new ExampleInfo(MediaType.APPLICATION_XML, xml) };
        }
        catch (FMEServerException exc)
        {
            // Checked failures are logged only at FINE and rethrown wrapped, so the Swagger caller
            // always receives an unchecked WebApplicationException.
            Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(Level.FINE,
                "FME Server error while attempting to generate example", exc);
            throw new WebApplicationException(exc);
        }
        catch (SerializeException exc)
        {
            Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(
                Level.FINE, "Failed to marshal example", exc);
            throw new WebApplicationException(exc);
        }
        catch (JSONException exc)
        {
            Logger.getLogger(AbstractRequestEntityExampleGenerator.class.getName()).log(
                Level.FINE, "Failed to marshal example", exc);
            throw new WebApplicationException(exc);
        }
    }

    /**
     * A subclass must provide a mechanism that will instantiate an object and populate its properties, such that
     * the example generator can render an example for Swagger documentation.  Checked failures should be
     * reported as {@link FMEServerException}.
     * 
     * @param cResourceClass
     *            The resource class of current interest
     * @param mOperationMethod
     *            The operation method of current interest
     * @param cDataType
     *            The data type of current interest
     * @return Instance to pass on to an example generator for desired purpose
     */
    protected abstract Object createEntity(Class<?> cResourceClass, Method mOperationMethod,
            Class<?> cDataType)
        throws FMEServerException;
}
