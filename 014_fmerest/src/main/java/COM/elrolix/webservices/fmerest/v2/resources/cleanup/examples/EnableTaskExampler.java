/*
 * Extends the task-detail example with a "value" of "false" for enabling or disabling a task.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.examples;

import COM.elrolix.web.util.Util;

import java.lang.reflect.Method;

public class EnableTaskExampler extends TaskDetailExampler {
    @Override
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        // The result is the inherited name and category pairs followed by the value pair.
        return Util.glue(super.parameters(
                cResourceClass, mOperationMethod), new String[][]{
                    { "value", "false" }
                });
    }
}
