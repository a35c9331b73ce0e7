package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.HashMap;

/**
 * Wrapper for a simple HashMap mapping property names to values.
 *
 * This is primarily for distinguishing the properties map from the attributes map on the marshalling end.
 *
 */
@Marshal(name = "properties")
public class CategoryPropertiesMap extends HashMap<String, String> { }
