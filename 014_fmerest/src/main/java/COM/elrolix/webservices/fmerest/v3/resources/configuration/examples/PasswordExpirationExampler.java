/*
 * Supplies a sample request body for password expiration: createEntity builds a
 * PasswordExpirationConfig enabled with a 90-day window, and parameters returns an empty table.
 * All createEntity arguments are ignored, so every call returns an equal entity.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.PasswordExpirationConfig;

import java.lang.reflect.Method;

public class PasswordExpirationExampler extends AbstractRequestEntityExampleGenerator
{
    public PasswordExpirationExampler() { }


    @Override
    protected Object createEntity(
            Class<?> cResourceClass,
            Method mOperationMethod,
            Class<?> cDataType
    )
            throws FMEServerException
    {
        PasswordExpirationConfig config = new PasswordExpirationConfig();
        config.setEnabled(true);
        // The int literal 90 widens to the long parameter.
        config.setDaysUntilExpiration(90);
        return config;
    }

    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
    {
        // This zero-by-zero array gives callers no parameter rows to iterate.
        return new String[0][0];
    }

}
