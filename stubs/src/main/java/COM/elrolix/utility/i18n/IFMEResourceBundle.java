// Stand-in for the maker's utility library: COM.elrolix.utility.i18n.IFMEResourceBundle.
package COM.elrolix.utility.i18n;

/**
 * A message bundle: texts keyed by message id.
 */
public interface IFMEResourceBundle {

	/**
	 * The text of message {@code id}, formatted with {@code args} (java.text.MessageFormat
	 * patterns). An id the bundle lacks gives a readable text naming the id, never an exception.
	 */
	String getMessage(int id, Object... args);
}
