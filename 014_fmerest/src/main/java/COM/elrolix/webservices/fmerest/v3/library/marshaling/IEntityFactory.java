package COM.elrolix.webservices.fmerest.v3.library.marshaling;

import java.lang.reflect.InvocationTargetException;

/**
 * Custom object factory interface
 */
public interface IEntityFactory {
	/**
	 * Examines the given type to see if we know how to make it
	 * 
	 * @param type
	 *            the type to examine
	 * @return whether this factory can create the given type
	 */
	public <T> boolean isSupported(Class<T> type);

	/**
	 * Instantiates the given class, using the raw request as clue to any
	 * relevant sub-class
	 * 
	 * @param type
	 *            the type to create
	 * @param rawrequest
	 *            the raw request entity
	 * @return an instance of the given class
	 * @throws InvocationTargetException
	 *             if creating the instance fails
	 */
	public <T> T create(Class<T> type, Object rawrequest)
			throws InvocationTargetException;
}
