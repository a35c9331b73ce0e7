// Stands in for the core server client API interface IFMESingleSignOnIdentity, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMESingleSignOnIdentity extends IFMEIdentity {
	IFMESingleSignOnIdentity.AuthenticationState getAuthenticationState();
	String takeAuthData();
	public static enum AuthenticationState {
		FAILED, IN_PROGRESS, SUCCEEDED
	}
}
