// Stands in for the core server client API interface IFMELicenseServerRequestStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.licensing;

public interface IFMELicenseServerRequestStatus {
	String getStatusCode();
	String getStatusMsg();
}
