/*
 * Checked exception raised by WebFormatReader when an input value cannot become the declared type.
 * The four public fields let a handler report which value, under which key, of which object
 * failed.
 */
package COM.elrolix.web.marshaling.except;

/**
 * A value of a request entity that does not fit the type of the property it is read into.
 */
public class TypeMismatchException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The object whose property was being read. */
	public final Object container;
	/** The type the property (or its entries) takes. */
	public final Class<?> expected;
	/** The property name, or the entry's position in a list. */
	public final Object index;
	/** The value met. */
	public final Object value;

	public TypeMismatchException(Object container, Class<?> expected, Object index, Object value) {
		// A null container prints as "entity", as for values read with no owning object. The
		// expected type must not be null, since its getName is called here.
		super("Unexpected value \"" + value + "\" for \"" + index + "\" of "
				+ (container == null ? "entity" : container.getClass().getName()) + ", expected " + expected.getName());
		this.container = container;
		this.expected = expected;
		this.index = index;
		this.value = value;
	}
}
