package COM.elrolix.webservices.fmerest.v2.library.marshaling;

import java.lang.reflect.InvocationTargetException;

/**
 * An interface indicating how factories should be able to instantiate objects for support by the 
 * infrastructure for entity generation via reflection.
 */
public interface IEntityFactory
{
    /**
     * Tells the caller whether this factory supports creating instances of the specified concrete class.
     * 
     * @param cType The concrete target type
     * @return true if can create it, false otherwise
     */
    public abstract <T> boolean isSupported(Class<T> cType);
    
    /**
     * Performs the instantiation of the requested class, using the specified object
     * as its input parameter.
     * 
     * @param cType The concrete target type
     * @param oArg The input argument
     * @return The instantiated object
     * @throws InvocationTargetException Throws if the instantiation fails; caller should check
     * {@link #isSupported(Class)} before passing it in
     */
    public abstract <T> T create(Class<T> cType, Object oArg) throws InvocationTargetException;
}
