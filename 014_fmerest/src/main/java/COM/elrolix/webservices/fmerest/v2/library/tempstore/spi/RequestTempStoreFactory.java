/*
 * Singleton factory that creates request-scoped temporary store managers, handing itself to each
 * one, and builds plain storage namespaces and unique resources.
 */
package COM.elrolix.webservices.fmerest.v2.library.tempstore.spi;

import COM.elrolix.web.upload.temp.IFactory;
import COM.elrolix.web.upload.temp.StorageNamespace;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;

import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;

@Singleton
public class RequestTempStoreFactory implements IFactory<Object> {	

	/**
	 * When called from TemporaryFileStoreAdapter, sName is the request context path and sID the
	 * subclass's container name.
	 */
	public TemporaryStorageManager<Object> createTemporaryStorageManager (final String sName, final String sID) {
		return new RequestTempStoreManager(this, sName, sID);
	}

	@Override
	public UniqueResource<Object> createUniqueResource(StorageNamespace namespace, String sName, long nID, Object param) {
	    return new UniqueResource(namespace, sName, nID);
	}

	@Override
	public StorageNamespace<Object> createStorageNamespace(TemporaryStorageManager manager, String sName) throws IOException {
		return new StorageNamespace(manager, sName);
	}
}
