/*
 * Supplies sample request bodies and parameter values for the API documentation of the repository
 * resources. createEntity uses the injected connection to load a fixed workspace from the
 * "Samples" repository. It returns a filled attributes map or category properties map only when
 * the resource class is the mutable property accessor resource and the data type matches one of
 * those two maps, and null in every other case. parameters returns fixed name/value pairs for path
 * and query parameters; the only entry that varies is the Content-Disposition filename, which is
 * chosen by resource class.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.MutablePropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.CategoryPropertiesMap;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.TreeProperty;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.RepositoryResource;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.ResourceResource;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.core.Context;

public class RepositoryExampler extends AbstractRequestEntityExampleGenerator {
	
    /**
     * Set by JAX-RS injection, so createEntity needs the generator to be created through the
     * container and not with new.
     */
    @Context
	private CoreConnection conn;

	@Override
	protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {	

		// The "Samples" repository and the "austinDownload.fmw" item must exist, because the
		// lookups and the cast below assume they do. These are the same repository and item values
		// that parameters() advertises.
		ConstRepository repository = ConstRepository.create(conn.getRepository("Samples"));
		Workspace workspace = Workspace.create(((Workspace)repository.item("austinDownload.fmw")).original, repository.original);
		
		if ( MutablePropertyAccessorResource.class.equals(cResourceClass) ) {
			PropertyAccessor bean = workspace.getProperties();
			
			if ( AttributesMap.class.equals(cDataType) ) {
				// Uses the same category and property pair as parameters(), so the sample body
				// matches the sample path. The cast assumes this lookup returns a TreeProperty.
				TreeProperty property = (TreeProperty)bean.lookup("fmecatalog_FMEUSERTYPE", "MAXX");
				AttributesMap attributes = property.getAttributes();
				// Adds two sample entries to the attributes already stored on the property; "foo"
				// is also the sample attribute name in parameters().
				attributes.put("foo", "42");
				attributes.put("bar", "test");
				return attributes;
			}
			if ( CategoryPropertiesMap.class.equals(cDataType) ) {
				Map<String, String> map = new CategoryPropertiesMap();
				map.put("New_Test_Property", "Test");
				map.put("Another1", "Test value 2");
				return map;
			}
		}
		
		// Reached for any other resource class or data type, including a property accessor request
		// whose type is neither map.
		return null;
	}

	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		return new String[][] {
				{ "repository",	"Samples" }, 
				{ "name", "MyTest" },
				{ "description", "This is part of the REST example suite" },
				{ "item", "austinDownload.fmw" },
				{ "category", "fmecatalog_FMEUSERTYPE" }, 
				{ "property", "MAXX" }, 
				{ "attribute", "foo" }, 
				{ "resource", "railroad.avl" }, 
				{ "pubparam", "THEMES" }, 
				{ "service", "fmejobsubmitter" }, 
				{ "dtype", "source" }, 
				{ "dataset", "SHAPE_1" }, 
				{ "feature", "airports" },
				{ "value", "New Value" },
                { "Content-Disposition", MessageFormat.format("attachment; filename=\"{0}\"", 
                		RepositoryResource.class.equals(cResourceClass) ? "uploadtest.fmw" :
                		ResourceResource.class.equals(cResourceClass) ? "resource.txt" :
                		"test.file" 
                		)
                }
		};
	}	

}
