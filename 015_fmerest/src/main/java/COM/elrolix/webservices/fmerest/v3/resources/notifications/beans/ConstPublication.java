/*
 * Read-only publication bean that adds the owner and the sharable flag of the wrapped server
 * publication to what Publication exposes. Its only constructor passes config to the Publication
 * constructor that sets original, so both getters can read it. cloaked creates the bean and blanks
 * password-typed properties, using the publisher schema for the bean's type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Represents a publication in read-only form.
 */
@Marshal(name = "publication")
public class ConstPublication extends Publication {

	protected ConstPublication(TTLTempStoreManager storeman, IFMEPublication config) {
		super(storeman, config);
	}
	
	@ApiModelProperty(value = "Owner of the publication", required = true)
	public String getOwner() {
		return(original.getOwner());
	}

	@ApiModelProperty(value = "Whether the publication is sharable or not", required = true)
	public boolean getSharable() {
		return(original.isShareable());
	}

	/**
	 * A null config gives null rather than an empty bean.
	 */
	public static ConstPublication cloaked(TTLTempStoreManager storeman, RelayerConnection manager, IFMEPublication config) throws FMEServerException {
	   if (config != null) {
    		ConstPublication publication = new ConstPublication(storeman, config);
    		publication.cloakPasswords(manager);
    		return publication;
	   }
	   else {
	       return null;
	   }
	}
}
// vim: set ts=3 sts=0:
