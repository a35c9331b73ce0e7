/*
 * Supplies example values for the migration resource's documentation. It gives no example request
 * entity, only a table of parameter names with sample values.
 */
package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;

import java.lang.reflect.Method;

public class MigrationExampler extends AbstractRequestEntityExampleGenerator {

	@Override
	protected Object createEntity (Class<?> cResourceClass,
								   Method mOperationMethod,
								   Class<?> cDataType) throws FMEServerException {
		return null;
	}
	
	public String [] [] parameters (Class<?> cResourceClass,
									Method mOperationMethod) {
		// Each row pairs a parameter name with its sample value. The import and export package
		// samples are paths with a leading slash, unlike the bare exportPackageName.
		return new String[][] { 
				{ "exportPackageName", "ServerConfigPackage.fsconfig" },
				{ "resourceName", "FME_SHAREDRESOURCE_BACKUP" },
				{ "exportPackage", "/ServerConfigPackage.fsconfig" },
				{ "importPackage", "/ServerConfigPackage.fsconfig" } };
	} /* parameters */

} /* class MigrationExampler */
