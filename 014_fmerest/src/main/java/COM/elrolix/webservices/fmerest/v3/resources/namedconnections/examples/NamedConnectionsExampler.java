/*
 * Supplies sample request data for documenting the named connections resource. createEntity builds
 * a filled-in PostgreSQL database connection whenever the requested data type implements
 * INamedConnection, and returns null for every other type. parameters returns one query pair whose
 * connection name matches that sample, so the body and query examples describe the same
 * connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.DatabaseNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.INamedConnection;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Body parameters example generator for named connections resource.
 */
public class NamedConnectionsExampler extends AbstractRequestEntityExampleGenerator {

    /**
     * Chooses by data type rather than by resource or operation; the first two arguments are not
     * consulted.
     */
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType)
            throws FMEServerException {

        // create entity for "NamedConnection"
        if (INamedConnection.class.isAssignableFrom(cDataType)) {

            final DatabaseNamedConnection conn;
            conn = new DatabaseNamedConnection();
            conn.setName("FME_NAMEDCONNECTION_TEST");
            conn.setCategory(NamedConnectionConstants.NamedConnectionType.DATABASE);
            conn.setType("PostgreSQL");

            // Sample connection settings are appended as name and value pairs, with the port given
            // as text.
            Collection<SimpleProperty> props = conn.getParameters();
            props.add(new SimpleProperty("HOST", "testHost"));
            props.add(new SimpleProperty("PORT", "7082"));
            props.add(new SimpleProperty("DATASET", "testDataset"));
            props.add(new SimpleProperty("USER_NAME", "testUser"));
            props.add(new SimpleProperty("PASSWORD", "testPassword"));

            return conn;
        }
        // Null tells the caller there is no body example for this type.
        return null;
    }

    /**
     * Query string parameters example generator for named connections resource.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {

        // create parameters for "NamedConnection"
        return new String[][] { new String[] {"connection", "FME_NAMEDCONNECTION_TEST"} };
    }
}
