/*
 * Supplies example form parameters for creating a job-history cleanup task, with no entity object.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class NewJobTaskExampler extends AbstractRequestEntityExampleGenerator {
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
        // No entity example; the sample is given only through the parameter pairs.
        return null;
    }

    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        // Unlike the file example, this one has "destinations" in place of "source" and no
        // "filter"; the age of 60 matches the description's 60 seconds.
        return new String[][]{
            { "age", "60" },
            { "name", "FooBar" }, 
            { "category", "Examples" }, 
            { "description", "This is a sample task that deletes job history records older than 60 seconds" },
            { "mode", "delete" }, 
            { "destinations", "/var/tmp/bar/one" }, 
            { "enabled", "true" }, 
            { "detail", "high" }
        };
    }
}
