// Stands in for the core server client API class FMEItem: the repository item type a file name stands for.
package COM.elrolix.fmeserver.api;

import java.util.Locale;

public class FMEItem {
	/** By extension: .fmw workspace, .fds custom format, .fmx custom transformer, .fmwt template. */
	public static IFMEItem.ItemType getItemType(String fileName) {
		if (fileName == null) {
			return IFMEItem.ItemType.UNKNOWN;
		}
		String name = fileName.toLowerCase(Locale.ROOT);
		if (name.endsWith(".fmw") && name.length() > 4) {
			return IFMEItem.ItemType.WORKSPACE;
		} else if (name.endsWith(".fds") && name.length() > 4) {
			return IFMEItem.ItemType.CUSTOMFORMAT;
		} else if (name.endsWith(".fmx") && name.length() > 4) {
			return IFMEItem.ItemType.CUSTOMTRANSFORM;
		} else if (name.endsWith(".fmwt") && name.length() > 5) {
			return IFMEItem.ItemType.TEMPLATE;
		}
		return IFMEItem.ItemType.UNKNOWN;
	}
}
