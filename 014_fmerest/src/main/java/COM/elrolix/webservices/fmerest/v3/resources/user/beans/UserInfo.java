/*
 * Immutable bean, marshalled as info, recording whether a user is a super user; instances come
 * only from create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name = "info")
public class UserInfo {

	public final boolean superUser;
	
	private UserInfo(boolean isSuperUser) {
		this.superUser = isSuperUser;
	}
	
	public static UserInfo create(boolean isSuperUser) {
		return new UserInfo(isSuperUser);
	}

}
