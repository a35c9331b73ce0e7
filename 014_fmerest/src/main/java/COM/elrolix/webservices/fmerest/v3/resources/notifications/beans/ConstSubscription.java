/*
 * Read-only subscription bean that adds the owner and the sharable flag of the wrapped server
 * subscription to what its parent exposes. The cloaked factory builds the bean and then blanks
 * password-typed properties, using the subscriber schema that the notifier connection reports for
 * the bean's type, so the values handed back to clients carry no stored passwords.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Represents a subscription in read-only form.
 */
@Marshal(name = "subscription")
public class ConstSubscription extends Subscription {

	protected ConstSubscription(CoreConnection coreConn, TempStoreManager storeman, IFMESubscription config) {
		super(coreConn, storeman, config);
	}

	@ApiModelProperty(value = "Owner of the subscription", required = true)
	public String getOwner() {
		return(original.getOwner());
	}

	@ApiModelProperty(value = "Whether the subscription is sharable or not", required = true)
	public boolean getSharable() {
		return(original.isShareable());
	}
	
	/**
	 * A null config gives null, so callers can pass a lookup result straight through; otherwise
	 * cloaking runs before the bean is returned.
	 */
	public static ConstSubscription cloaked(CoreConnection coreConn, TempStoreManager storeman, NotifierConnection manager, IFMESubscription config) throws FMEServerException {
	   if (config != null) {
    		ConstSubscription subscr = new ConstSubscription(coreConn, storeman, config);
    		subscr.cloakPasswords(manager);
    		return subscr;
	   }
	   else {
	       return null;
	   }
	}
}
// vim: set ts=3 sts=0:
