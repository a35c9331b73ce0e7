/*
 * WebFormatReader consults the registered factories in order, calling isInstantiable first and
 * then the matching create method. The first non-null result wins. A false check or a null result
 * passes on to the next factory or to default construction. The two overloads keep objects and
 * collections apart.
 */
package COM.elrolix.web.marshaling.reader;

/**
 * Makes the objects that request input is read into, where a plain no-argument constructor
 * won't do. Registered for types with {@link COM.elrolix.web.marshaling.annotation.EntityFactory}.
 */
public interface IObjectFactory {

	/**
	 * @param type the declared type of the property (or list entry) being read
	 * @param container the object owning the property
	 * @param reader the input object to be read into the new object
	 */
	boolean isInstantiable(Class<?> type, Object container, IObjectReader reader);

	/**
	 * The reader wraps an InstantiationException thrown here in an InvocationTargetException.
	 */
	Object createObject(Class<?> type, Object container, IObjectReader reader)
			throws InstantiationException, IllegalAccessException;

	/**
	 * @param type the declared collection or array type of the property being read
	 */
	boolean isInstantiable(Class<?> type, Object container, IArrayReader reader);

	Object createArray(Class<?> type, Object container, IArrayReader reader)
			throws InstantiationException, IllegalAccessException;
}
