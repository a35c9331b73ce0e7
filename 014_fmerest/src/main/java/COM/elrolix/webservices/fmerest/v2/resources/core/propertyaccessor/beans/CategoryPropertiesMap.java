/*
 * Plain HashMap from property names to values, marshaled under the name properties.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.HashMap;

@Marshal (name = "properties")
public class CategoryPropertiesMap extends HashMap<String, String> {}
