// Stands in for the core server client API interface IFMEParameter, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;

public interface IFMEParameter {
	String getDefaultValue();
	String getDescription();
	String getName();
	String getNullableInternalRepresentation();
	String getOptions();
	ArrayList<String> getOptionsList();
	String getOptionsType();
	String getType();
	boolean isOptional();
}
