/*
 * MountsExampler supplies sample data for the mounts endpoints. createEntity picks a request body
 * by the requested data type: a NETWORK Resource with one DIR property, or a FileUrlDefinition
 * whose parameter list depends on the operation's name. Any other type gives null. parameters
 * returns one fixed table of sample path and header values that ignores its arguments.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlDefinition;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.SimpleParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MountsExampler extends AbstractRequestEntityExampleGenerator
{
    @Override
    protected Object createEntity(Class<?> resourceClass, Method operationMethod, Class<?> dataType)
            throws FMEServerException
    {
        // isAssignableFrom also matches subclasses of Resource.
        if (Resource.class.isAssignableFrom(dataType))
        {
            Resource resource = new Resource();
            resource.setName("FME_SHAREDRESOURCE_TEST");
            resource.setType(ResourceConstants.ResourceType.NETWORK);
            resource.setDescription("test description");
            resource.setDisplayName("FME_SHAREDRESOURCE_TEST");
            // Uses the boolean overload, which stores "false" as text.
            resource.setIsMigratable(false);
            
            Collection<SimpleProperty> props = resource.getProperties();
            // Adds to the list returned by getProperties, which is the bean's own list, so the
            // property ends up in the returned resource.
            props.add(new SimpleProperty("DIR", "//test/file/directory"));
            
            return resource;
        } 
        else if (FileUrlDefinition.class.isAssignableFrom(dataType)) 
        {
            FileUrlDefinition urlDef = new FileUrlDefinition();
            List<SimpleParameter> params = new ArrayList<SimpleParameter>();
            SimpleParameter expiryParam = new SimpleParameter();
            expiryParam.setName("expiry");
            // Expiry is given as text, and every FileUrlDefinition example carries it.
            expiryParam.setValue("3600");
            params.add(expiryParam);
            
            // The name match ignores case, so "generateUploadLink" gets two parameters (expiry and
            // contentType); any other operation gets only expiry.
            if (operationMethod.getName().equalsIgnoreCase("generateUploadLink")) 
            {
    	        SimpleParameter contentTpeParam = new SimpleParameter();
             	contentTpeParam.setName("contentType");
             	contentTpeParam.setValue("image/png");
             	params.add(contentTpeParam);	
            }
            
            urlDef.setParameters(params);
            return urlDef;
        }		
        else
        {
            return null;
        }
    }
    
    public String[][] parameters(Class<?> resourceClass, Method operationMethod)
    {
        // Each row is a name/value pair.
        return new String[][]
               {
                {"resource", "FME_SHAREDRESOURCE_TEMP"},
                {"path", "/foo/bar"},
                {"srcpath", "/foo/bar"},
                {"destpath", "/bar"},
                {"directoryname", "testdir"},
                {"Content-Disposition", "attachment; filename=\"uploadtest.txt\""}
            };
    }    
}
