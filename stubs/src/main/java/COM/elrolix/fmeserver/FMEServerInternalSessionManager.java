// Stands in for the core server's FMEServerInternalSessionManager: the trusted sign-in of the server's own web services.
package COM.elrolix.fmeserver;

import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.standin.security.StandInSignIn;

public class FMEServerInternalSessionManager {
	/**
	 * Connection info that signs a session in as the stand-in's trusted internal identity
	 * (fmesystem, a super user). The security cluster names which server's trust is used; the
	 * stand-in is the only one, so any name is accepted. The directives travel with the info.
	 */
	public static IFMEServerConnectionInfo getInternalInfo(String host, int port, String securityClusterName, Map<String, String> directives) {
		return new FMEServerConnectionInfo(host, port, StandInSignIn.internalToken(), directives);
	}
}
