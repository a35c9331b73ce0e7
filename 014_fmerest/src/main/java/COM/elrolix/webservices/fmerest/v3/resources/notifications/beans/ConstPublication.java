/*
 * Builds a publication bean that also exposes the owner and shareable flag, both read from the
 * wrapped server publication. The static factory returns beans whose password properties have
 * already been blanked against the publisher schema of their type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="publication")
public class ConstPublication extends Publication
{
	protected ConstPublication(TempStoreManager storeman, IFMEPublication config)
	{
		super(storeman, config);
	}
	
	@ApiModelProperty(value="Owner of the publication",
			required=true)
	public String getOwner()
	{
		// The owner is read from the wrapped configuration on each call, not copied when the bean
		// is built.
		return original.getOwner();
	}
	
	@ApiModelProperty(value="Whether the publication is sharable or not", required=true)
	public boolean getSharable()
	{
		return original.isShareable();
	}
	
	/**
	 * A null configuration gives null. Otherwise, password-typed properties are set to empty
	 * strings before the bean is returned, so callers never see the stored secrets.
	 */
	public static ConstPublication cloaked(TempStoreManager storeman, RelayerConnection manager, IFMEPublication config) throws FMEServerException
	{
		if (config != null)
		{
			ConstPublication publication = new ConstPublication(storeman, config);
			publication.cloakPasswords(manager);
			return publication;
		}
		else
			return null;
	}
}
