/*
 * Supplies sample values for the API documentation of migration operations: no example request
 * body, and a fixed table of parameter names with example values for the export and import package
 * paths and a shared resource name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class MigrationExampler extends AbstractRequestEntityExampleGenerator {
   
   @Override
   protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
      return null;
   }
   
   /**
    * Each inner array is a pair: the parameter name first, then its example value.
    */
   public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
      return new String[][] {
            {"exportPackageName", "ServerConfigPackage.fsconfig"},
            {"resourceName", "FME_SHAREDRESOURCE_BACKUP"},
            {"exportPackage", "/ServerConfigPackage.fsconfig"},
            {"importPackage", "/ServerConfigPackage.fsconfig"}};
   }
}
