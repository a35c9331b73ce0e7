/*
 * Supplies the temporary-storage objects required by the upload framework's IFactory contract:
 * managers built here carry this factory and a name and ID, and namespaces and unique resources
 * are created on request. The class has no fields, so the single @Singleton instance can be
 * shared.
 */
package COM.elrolix.webservices.fmerest.v3.library.tempstore.spi;

import COM.elrolix.web.upload.temp.IFactory;
import COM.elrolix.web.upload.temp.StorageNamespace;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;

import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;

@Singleton
public class RequestTempStoreFactory implements IFactory<Object> {

    public TemporaryStorageManager<Object> createTemporaryStorageManager ( String sName, String sID )
    {
        return new RequestTempStoreManager( this, sName, sID );
    }

    /**
     * The param argument is ignored; the resource is built from namespace, name and ID only.
     */
    public UniqueResource<Object> createUniqueResource( StorageNamespace namespace, String sName, long nID, Object param )  
    {
        return new UniqueResource<Object>( namespace, sName, nID );
    }

    public StorageNamespace<Object> createStorageNamespace( TemporaryStorageManager manager, String sName ) throws IOException
    {
        return new StorageNamespace<>( manager, sName );
    }
}
