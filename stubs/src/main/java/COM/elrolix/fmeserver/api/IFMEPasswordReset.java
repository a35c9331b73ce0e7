// Stands in for the core server client API interface IFMEPasswordReset, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEPasswordReset {
	String getEmailSubject() throws FMEServerException;
	String getPublicUrl() throws FMEServerException;
}
