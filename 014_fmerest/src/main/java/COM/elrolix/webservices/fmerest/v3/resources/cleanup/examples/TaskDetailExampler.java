/*
 * Supplies the base example parameters for a cleanup task: a name pair and a category pair. It
 * returns no entity object, because createEntity returns null. EnableTaskExampler extends this
 * class and adds its own pair.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class TaskDetailExampler extends AbstractRequestEntityExampleGenerator {

    public TaskDetailExampler() {
        super();
    }

    @Override
    protected Object createEntity(final Class<?> cResourceClass, final Method mOperationMethod,
            final Class<?> cDataType) throws FMEServerException {
        return null;
    }

    /**
     * EnableTaskExampler builds on this result, so any pair added here also shows up in the enable
     * example.
     */
    public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod) {
        return new String[][] {
                {
                        "name", "FooBar"
                }, {
                        "category", "Examples"
                }
        };
    }

}
