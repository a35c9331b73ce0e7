/*
 * Concrete Object-parameterised storage manager; its protected constructor lets the same-package
 * RequestTempStoreFactory create instances.
 */
package COM.elrolix.webservices.fmerest.v2.library.tempstore.spi;

import COM.elrolix.web.upload.temp.TemporaryStorageManager;

public class RequestTempStoreManager extends TemporaryStorageManager<Object> {

	protected RequestTempStoreManager (final RequestTempStoreFactory factory, final String sContextName, final String id) {
		super(factory, sContextName, id);
	}

}
