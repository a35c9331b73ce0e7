/*
 * Supplies example request parameters for enabling or disabling a cleanup task: the name and
 * category pairs inherited from TaskDetailExampler, plus a "value" pair set to false.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.examples;

import COM.elrolix.web.util.Util;

import java.lang.reflect.Method;

public class EnableTaskExampler extends TaskDetailExampler {

    public EnableTaskExampler() {
        super();
    }

    @Override
    public String[][] parameters(final Class<?> cResourceClass, final Method mOperationMethod) {
        return Util.glue((new String[][][] {
                super.parameters(cResourceClass, mOperationMethod), {
                        { "value", "false" }
                },
        }));
    }
}
