// Stands in for the core server client API interface IFMELicensingManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.licensing;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import java.util.Map;

public interface IFMELicensingManager {
	IFMEDynamicEngineUsageFileInfo generateDynamicEngineUsageFile() throws FMEServerException;
	IFMEDynamicEngineConfig getDynamicEngineConfig() throws FMEServerException;
	IFMEDynamicEngineCredit getDynamicEngineCredit() throws FMEServerException;
	Map<String,String> getLicenseFileCapabilities() throws FMEServerException;
	String getLicenseServerJsonRequest(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, String publicIp, IFMEProxyConfig proxyConfig) throws FMEServerException;
	IFMELicenseServerRequestStatus getLicenseServerRefreshStatus() throws FMEServerException;
	IFMELicenseServerRequestStatus getLicenseServerRequestStatus() throws FMEServerException;
	IFMELicenseStatus getLicenseStatus() throws FMEServerException;
	String getMachineKey() throws FMEServerException;
	String getMachineUuid() throws FMEServerException;
	IFMELicenseServerRequestStatus getPAYGRequestStatus() throws FMEServerException;
	IFMELicenseStatus installLicenseFile(String licenseFilePath, IFMELicensingManager.LicenseFileType fileType) throws FMEServerException;
	void installLicenseFileFromLicenseServer(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, String publicIp, IFMEProxyConfig proxyConfig) throws FMEServerException;
	boolean isLicenseManagementEnabled() throws FMEServerException;
	void refreshLicenseFileFromLicenseServer() throws FMEServerException;
	public static enum LicenseFileType {
		fmelic, dynlic
	}
}
