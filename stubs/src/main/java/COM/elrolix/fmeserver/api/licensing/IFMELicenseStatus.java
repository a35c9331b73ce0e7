// Stands in for the core server client API interface IFMELicenseStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.licensing;

public interface IFMELicenseStatus {
	String getExpiryDate();
	long getMaximumEngines();
	String getSerialNumber();
	boolean isLicenseExpired();
	boolean isLicensed();
}
