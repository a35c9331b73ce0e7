// Stands in for the core server's security constants (COM.elrolix.fmeserver.security.IFMEInternalSecurityConstants).
package COM.elrolix.fmeserver.security;

import java.util.UUID;

/**
 * The ids of the built-in security records of the server database (see the schema's seed data).
 */
public interface IFMEInternalSecurityConstants {
	/** The role that holds every permission. */
	UUID kFMESuperUserRoleID = UUID.fromString("6e5d4f4c-7a1b-4b7e-9c1d-000000000002");

	/** The server's own account, which cannot sign in. */
	UUID kFMEInternalSuperUserAccountID = UUID.fromString("6e5d4f4c-7a1b-4b7e-9c1d-000000000001");
}
