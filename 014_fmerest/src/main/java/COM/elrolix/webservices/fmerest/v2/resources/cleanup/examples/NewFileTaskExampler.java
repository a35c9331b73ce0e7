/*
 * Supplies example form parameters for creating a file cleanup task, with no entity object.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class NewFileTaskExampler extends AbstractRequestEntityExampleGenerator {
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
        // No entity example; the sample is given only through the parameter pairs.
        return null;
    }

    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        // The age of 60 matches the description's "older than 60 seconds", and "source" names the
        // directory the sample task works on.
        return new String[][]{
            { "age", "60" },
            { "name", "FooBar" }, 
            { "category", "Examples" }, 
            { "description", "This is a sample task that deletes files older than 60 seconds" },
            { "mode", "delete" }, 
            { "source", "/var/tmp/bar" }, 
            { "filter", "ALL" }, 
            { "enabled", "true" }, 
            { "detail", "high" }
        };
    }
}
