// Stands in for the core server client API class FMEParameterOptionsParser: reads the options of a parameter.
package COM.elrolix.fmeserver.api;

import java.util.Locale;

/**
 * Reads the options of a colour parameter. Its options (items separated by '%') are
 * name=value pairs: colorspace (RGB, HSV, HSL, CMYK), alpha (true/false), type (the component
 * value type: H hexadecimal, F float, I integer) and format (the text of a value, e.g.
 * "r,g,b"). Items that are not pairs and unknown names are ignored; a missing item stays unset.
 */
public class FMEParameterOptionsParser {
	public static ColorOptions parseColorOptions(IFMEParameter parameter) {
		ColorOptions options = new ColorOptions();
		if (parameter == null) {
			return options;
		}
		for (String item : parameter.getOptionsList()) {
			int eq = item.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = item.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			String value = item.substring(eq + 1).trim();
			switch (name) {
			case "colorspace":
				options.colorSpace = value.toUpperCase(Locale.ROOT);
				break;
			case "alpha":
				options.alpha = Boolean.parseBoolean(value);
				break;
			case "type":
				options.componentValueType = value.toUpperCase(Locale.ROOT);
				break;
			case "format":
				options.valueFormat = value;
				break;
			default:
				break;
			}
		}
		return options;
	}

	/** The options of a colour parameter. */
	public static class ColorOptions {
		public boolean alpha;
		public String colorSpace;
		public String componentValueType;
		public String valueFormat;
	}
}
