/*
 * Supplies sample parameters for creating a cleanup task that deletes files, given as eight
 * name-value pairs covering age, naming, description, mode, source path, filter and enabled flag.
 * createEntity offers no entity object and always returns null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class NewFileTaskExampler extends AbstractRequestEntityExampleGenerator {

    public NewFileTaskExampler() {
        super();
    }

    @Override
    protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod,
            final Class<?> cDataType) throws FMEServerException {
        return null;
    }

    /**
     * Each inner array is one name-value pair. The age of "60" matches the description's "older
     * than 60 seconds", so the example treats age as seconds.
     */
    public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod) {
        return new String[][] {
                {
                        "age", "60"
                }, {
                        "name", "FooBar"
                }, {
                        "category", "Examples"
                }, {
                        "description",
                        "This is a sample task that deletes files older than 60 seconds"
                }, {
                        "mode", "delete"
                }, {
                        "source", "/var/tmp/bar"
                }, {
                        "filter", "ALL"
                }, {
                        "enabled", "true"
                }
        };
    }

}
