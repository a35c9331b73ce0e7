/*
 * Lets a TemporaryStorageManager subclass choose which StorageNamespace and UniqueResource classes
 * it makes, and pass a value of type T on to each new resource.
 */
package COM.elrolix.web.upload.temp;

import java.io.IOException;

/**
 * Makes the namespaces and resources of a {@link TemporaryStorageManager}.
 * @param <T> the type of the value a resource is made with
 */
public interface IFactory<T> {

	UniqueResource<T> createUniqueResource(StorageNamespace<T> namespace, String sName, long nID, T param);

	StorageNamespace<T> createStorageNamespace(TemporaryStorageManager<T> manager, String sName) throws IOException;
}
