/*
 * Adds nothing to TemporaryStorageManager; its protected constructor limits creation to this
 * package, where RequestTempStoreFactory passes itself in.
 */
package COM.elrolix.webservices.fmerest.v3.library.tempstore.spi;

import COM.elrolix.web.upload.temp.TemporaryStorageManager;

public class RequestTempStoreManager extends TemporaryStorageManager<Object> {
    
    protected RequestTempStoreManager( RequestTempStoreFactory factory, String sContextName, String id ) {
        super( factory, sContextName, id );
    }    
}
