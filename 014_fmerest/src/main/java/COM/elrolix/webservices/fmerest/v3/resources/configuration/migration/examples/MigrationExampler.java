/*
 * Supplies example inputs for the migration resource: parameters returns fixed name-value pairs
 * for package names, the resource, package paths and a Content-Disposition header, while
 * createEntity builds no example entity.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

/**
 * Helper class that generates examples for input parameters of the migration resource.
 */
public class MigrationExampler extends AbstractRequestEntityExampleGenerator
{
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method m, Class<?> cDataType) throws FMEServerException
    {
        // Returns null for every resource class, method and data type, so no request-body example
        // object is produced.
        return null;
    }

    public String[][] parameters(Class<?> cResourceClass, Method m)
    {
        // Each inner array is a parameter name followed by its example value; the class and method
        // arguments are ignored, so every method gets the same pairs.
        return new String[][] {
            { "exportPackageName", "ServerConfigPackage.fsconfig" },
            { "resourceName", "FME_SHAREDRESOURCE_BACKUP" },
            { "exportPackage", "/ServerConfigPackage.fsconfig" },
            { "importPackage", "/ServerConfigPackage.fsconfig" },
            { "Content-Disposition", "attachment; filename=\"ServerConfigPackage.fsconfig\"" }
        };
    }

}
