/*
 * Supplies sample request bodies and parameter values for documenting the repository endpoints.
 * createEntity reads a real workspace from the server's "Samples" repository through the injected
 * connection. It returns an example body only for the mutable property accessor resource.
 * parameters returns a fixed name/value table whose item, category, property and attribute entries
 * match that lookup.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.MutablePropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.AttributesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.CategoryPropertiesMap;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.TreeProperty;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.RepositoryResource;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.ResourceResource;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Workspace;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.core.Context;

/**
 * Provides examples for repository management entities.
 */
public class RepositoryExampler extends AbstractRequestEntityExampleGenerator {
	
	/**
	 * Injected by the container; createEntity uses it without a null check, so it must be set
	 * before any example is generated.
	 */
	@Context
	private CoreConnection conn;
	
	public RepositoryExampler() {
		super();
	}

	@Override
	protected Object createEntity(Class<?> cResourceClass,
			Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
		
		/*
		 * Fetch some example properties
		 */
		
		final ConstRepository repository = ConstRepository.create(conn.getRepository("Samples"));
		// Rewraps the item found in the repository together with the repository's own underlying
		// object; the cast assumes the named item is a workspace.
		final Workspace workspace = Workspace.create(((Workspace)repository.item("austinDownload.fmw")).original, repository.original);
		
		// Only property accessor requests get an example body; every other resource class, and any
		// other data type for this class, falls through to null.
		if (MutablePropertyAccessorResource.class.equals(cResourceClass)) {
			final PropertyAccessor bean = workspace.getProperties();
			if (AttributesMap.class.equals(cDataType)) {
				// Uses the same category and property that parameters advertises, then adds the
				// foo attribute that the attribute parameter names, so the documented path and
				// body agree.
				final TreeProperty property = (TreeProperty)bean.lookup("fmecatalog_FMEUSERTYPE", "MAXX");
				final AttributesMap attributes = property.getAttributes();
				attributes.put("foo", "42");
				attributes.put("bar", "test");
				return attributes;
			}
			else if (CategoryPropertiesMap.class.equals(cDataType)) {
				final Map<String,String> map = new CategoryPropertiesMap();
				map.put("New_Test_Property", "Test");
				map.put("Another1", "Test value 2");
				return map;
			}
		}
		
		return null;
	}
	
	/**
	 * Each row is a parameter name and its example value. Only Content-Disposition depends on the
	 * resource class: for RepositoryResource it becomes attachment; filename="uploadtest.fmw", for
	 * ResourceResource filename="resource.txt", and for any other class filename="test.file".
	 */
	public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
		return new String[][] {
				{"repository","Samples"},
				{"name","MyTest"},
				{"description", "This is part of the REST example suite"},
				{"item","austinDownload.fmw"},
				{"category","fmecatalog_FMEUSERTYPE"},
				{"property","MAXX"},
				{"attribute","foo"},
				{"resource","railroad.avl"},
				{"pubparam","THEMES"},
				{"service","fmejobsubmitter"},
				{"dtype","source"},
				{"dataset","SHAPE_1"},
				{"feature","airports"},
				{"value","New Value"},
				{"Content-Disposition", MessageFormat.format("attachment; filename=\"{0}\"",
						RepositoryResource.class.equals(cResourceClass) ? "uploadtest.fmw" : 
							ResourceResource.class.equals(cResourceClass)? "resource.txt" : "test.file")}
			};
	}
}
