// Stand-in for the maker's utility library: COM.elrolix.utility.gui.IGUIType.
package COM.elrolix.utility.gui;

/** The kinds of input a property's "gui_type" attribute names. */
public interface IGUIType {

	/** The kinds the services tell apart. */
	enum TypeName {
		PASSWORD,
		LISTBOX,
		LOOKUP_LISTBOX,
		FILENAME,
		FILENAME_MUSTEXIST,
		FILE_OR_URL,
		FILE_UPLOAD,
		DIRNAME_SRC,
		MULTIFILE,
		MULTIDIR,
		SOURCEDATASET_GENERIC
	}
}
