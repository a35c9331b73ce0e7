// Stands in for the core server client API interface IFMEPropertyAccessor, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface IFMEPropertyAccessor {
	ArrayList<String> getAllProperties(String category);
	ArrayList<String> getAllPropertyCategories();
	Set<String> getAllPropertyNames(String category);
	List<IFMEProperty> getAllPropertyObjects();
	ArrayList<IFMEProperty> getAllPropertyObjects(String category);
	String getProperty(String category, String name);
	IFMEProperty getPropertyObject(String category, String name);
	boolean hasProperty(String category, String name);
	boolean removeProperty(String category, String property);
	boolean removePropertyCategory(String category);
	void setProperty(String category, String name, String value);
}
