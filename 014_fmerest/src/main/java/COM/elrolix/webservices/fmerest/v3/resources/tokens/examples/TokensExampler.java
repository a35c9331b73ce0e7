/*
 * Produces sample token request bodies and parameter values. createEntity picks a bean according
 * to the requested data type, and parameters returns fixed name/value pairs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.AddToken;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.UpdateToken;

import java.lang.reflect.Method;

public class TokensExampler extends AbstractRequestEntityExampleGenerator
{
	public TokensExampler()
	{
		
	}
	
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException
    {
    	// AddToken is tested first. A data type that matches neither bean gets null, meaning no
    	// sample body is produced.
    	if (AddToken.class.isAssignableFrom(cDataType))
    		return new AddToken("admin", "apiTestToken", "test token from REST API documentation", true, true, 3600);
    	else if (UpdateToken.class.isAssignableFrom(cDataType))
    			return new UpdateToken("test token from REST API documentation", true, true, 3600);

        return null;
    }
    
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
    {
    	// Each inner array is a name/value pair. Restricted has no entry here, and 3600 is the
    	// timeout in seconds, which is one hour.
    	return new String[][] {
    		{ "user", "admin" },
    		{ "name", "apiTestToken" },
    		{ "description", "test token from REST API documentation" },
    		{ "enabled", "true" },
    		{ "expirationTimeout", "3600" },
    	};
    }
}
