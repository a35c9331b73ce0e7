/*
 * Gives the name and category pair that identifies a task in example requests; EnableTaskExampler
 * builds on it.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class TaskDetailExampler extends AbstractRequestEntityExampleGenerator {
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
        // No entity is produced; only parameters describe the request.
        return null;
    }

    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        // Subclasses glue their own pairs after these two.
        return new String[][]{
            { "name", "FooBar" }, 
            { "category", "Examples" }, 
        };
    }
}
