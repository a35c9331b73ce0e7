/*
 * Supplies sample parameters for creating a cleanup task that deletes job history records, given
 * as seven name-value pairs. It mirrors the file-task example, except that a single "destinations"
 * path replaces the source and filter pairs. createEntity offers no entity object and always
 * returns null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class NewJobTaskExampler extends AbstractRequestEntityExampleGenerator {

    public NewJobTaskExampler() {
        super();
    }

    @Override
    protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod,
            final Class<?> cDataType) throws FMEServerException {
        return null;
    }

    /**
     * Age is the string "60", which the description reads as seconds; every value, including the
     * enabled flag, is passed as text.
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
                        "This is a sample task that deletes job history records older than 60 seconds"
                }, {
                        "mode", "delete"
                }, {
                        "destinations", "/var/tmp/bar/one"
                }, {
                        "enabled", "true"
                }
        };
    }

}
