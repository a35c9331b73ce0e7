// Stands in for the core server client API interface IFMEProperty, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;

public interface IFMEProperty {
	ArrayList<String> getAllAttributeNames();
	String getAttribute(String key);
	String getCategory();
	String getName();
	String getValue();
	boolean removeAttribute(String key);
	void setAttribute(String key, String value);
	void setCategory(String propertyCategory);
	void setName(String propertyName);
	void setValue(String propertyValue);
}
