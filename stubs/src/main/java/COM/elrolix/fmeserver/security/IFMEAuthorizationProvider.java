// Stands in for the core server's authorization interface (COM.elrolix.fmeserver.security.IFMEAuthorizationProvider).
package COM.elrolix.fmeserver.security;

import java.util.List;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;

/** Answers whether an identity may do something. */
public interface IFMEAuthorizationProvider {
	/**
	 * @param resource the resource key and name, e.g. ["category", "Jobs"] or ["repository", "Samples"]
	 * @param actions the permissions asked for, all of which must be held
	 */
	boolean isPermitted(IFMEIdentity identity, List<String> resource, List<String> actions)
		throws FMEServerAuthorizationException;

	/** Whether the user holds any permission of the category. */
	boolean isCategoryPermitted(String userName, String category) throws FMEServerException;

	boolean isSuperUser(IFMEIdentity identity);
}
