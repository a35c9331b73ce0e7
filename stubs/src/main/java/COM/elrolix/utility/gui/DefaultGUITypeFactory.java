// Stand-in for the maker's utility library: COM.elrolix.utility.gui.DefaultGUITypeFactory.
package COM.elrolix.utility.gui;

/** Reads the kind of input from a "gui_type" attribute. */
public final class DefaultGUITypeFactory {

	private DefaultGUITypeFactory() {
	}

	/**
	 * The kind a gui_type names: its first word, the rest being the kind's settings (e.g.
	 * "LISTBOX a b c" is LISTBOX). Null for null, blank or a kind not in IGUIType.TypeName.
	 */
	public static IGUIType.TypeName determineType(String guiType) {
		if (guiType == null || guiType.trim().isEmpty()) {
			return null;
		}
		String name = guiType.trim().split("\\s+", 2)[0];
		try {
			return IGUIType.TypeName.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
