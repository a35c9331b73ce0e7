// Stands in for the core server client API class FMEParameter: one published parameter of a workspace.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;

/**
 * A published parameter. Its options are one string whose items are separated by '%'
 * (for the lookup types: display alias, value, display alias, value, ...).
 */
public class FMEParameter implements IFMEParameter {
	/** Separates the items of an options string. */
	public static final String OPTIONS_SEPARATOR = "%";

	private final String name_;
	private final String type_;
	private final String defaultValue_;
	private final String description_;
	private final String optionsType_;
	private final String options_;
	private final boolean hasInternalRepresentation_;
	private final boolean isOptional_;

	public FMEParameter(String name, String type, String defaultValue, String description, String optionsType, String options, boolean hasInternalRepresentation, boolean isOptional) {
		name_ = name;
		type_ = type;
		defaultValue_ = defaultValue;
		description_ = description;
		optionsType_ = optionsType;
		options_ = options;
		hasInternalRepresentation_ = hasInternalRepresentation;
		isOptional_ = isOptional;
	}

	public String getName() {
		return name_;
	}

	public String getType() {
		return type_;
	}

	public String getDefaultValue() {
		return defaultValue_;
	}

	public String getDescription() {
		return description_;
	}

	public String getOptionsType() {
		return optionsType_;
	}

	public String getOptions() {
		return options_;
	}

	public ArrayList<String> getOptionsList() {
		ArrayList<String> list = new ArrayList<String>();
		if (options_ != null && !options_.isEmpty()) {
			for (String option : options_.split(OPTIONS_SEPARATOR, -1)) {
				list.add(option);
			}
		}
		return list;
	}

	/** The value as the engine receives it (the default value), or null when the parameter keeps none. */
	public String getNullableInternalRepresentation() {
		return hasInternalRepresentation_ ? defaultValue_ : null;
	}

	public boolean isOptional() {
		return isOptional_;
	}
}
