// Stands in for the core server client API interface IFMEPasswordResetManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEPasswordResetManager {
	void emailPasswordReset(String username) throws FMEServerException;
	void enablePasswordReset(Boolean enabled) throws FMEServerException;
	IFMEPasswordReset getPasswordReset() throws FMEServerException;
	boolean isPasswordResetEnabled() throws FMEServerException;
	void resetPassword(String newPassword) throws FMEServerException;
	void updatePasswordReset(FMEPasswordReset passwordReset) throws FMEServerException;
}
