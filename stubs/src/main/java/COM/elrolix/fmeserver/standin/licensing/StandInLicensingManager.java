// Stands in for the core server: licensing, which always refuses.
package COM.elrolix.fmeserver.standin.licensing;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineConfig;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineCredit;
import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineUsageFileInfo;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseServerRequestStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicenseStatus;
import COM.elrolix.fmeserver.api.licensing.IFMELicensingManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * This server cannot be licensed: the status is always unlicensed, and every call that would
 * install, request or refresh a licence, or use pay-as-you-go or dynamic engines, raises
 * FMEServerException. No key, file or setting changes that. The machine key and UUID only name
 * this machine.
 */
public class StandInLicensingManager implements IFMELicensingManager {
	private static final String kRefused = "This server cannot be licensed: no licence can be installed, requested or refreshed";
	private static final String kNoRequest = "UNINITIALIZED";

	private final StandInSession session_;

	public StandInLicensingManager(StandInSession session) {
		session_ = session;
	}

	private FMEServerException refused() throws FMEServerException {
		Records.user(session_);
		return Records.unprocessable(kRefused);
	}

	public IFMEDynamicEngineUsageFileInfo generateDynamicEngineUsageFile() throws FMEServerException {
		throw refused();
	}

	public IFMEDynamicEngineConfig getDynamicEngineConfig() throws FMEServerException {
		throw refused();
	}

	public IFMEDynamicEngineCredit getDynamicEngineCredit() throws FMEServerException {
		throw refused();
	}

	/** No licence file is installed, so it grants nothing. */
	public Map<String,String> getLicenseFileCapabilities() throws FMEServerException {
		return new LinkedHashMap<String, String>();
	}

	public String getLicenseServerJsonRequest(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, String publicIp, IFMEProxyConfig proxyConfig) throws FMEServerException {
		throw refused();
	}

	public IFMELicenseServerRequestStatus getLicenseServerRefreshStatus() throws FMEServerException {
		return new RequestStatus("No licence refresh has been made: this server cannot be licensed");
	}

	public IFMELicenseServerRequestStatus getLicenseServerRequestStatus() throws FMEServerException {
		return new RequestStatus("No licence request has been made: this server cannot be licensed");
	}

	public IFMELicenseStatus getLicenseStatus() throws FMEServerException {
		return new Unlicensed();
	}

	public String getMachineKey() throws FMEServerException {
		return Long.toString(machineUuid().getMostSignificantBits() & Long.MAX_VALUE);
	}

	public String getMachineUuid() throws FMEServerException {
		return machineUuid().toString();
	}

	private static UUID machineUuid() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			host = "localhost";
		}
		return UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8));
	}

	public IFMELicenseServerRequestStatus getPAYGRequestStatus() throws FMEServerException {
		throw refused();
	}

	public IFMELicenseStatus installLicenseFile(String licenseFilePath, IFMELicensingManager.LicenseFileType fileType) throws FMEServerException {
		throw refused();
	}

	public void installLicenseFileFromLicenseServer(String category, String salesSource, String firstName, String lastName, String email, String serialNumber, String fmeServerUri, String publicIp, IFMEProxyConfig proxyConfig) throws FMEServerException {
		throw refused();
	}

	/** Licences cannot be managed on this server. */
	public boolean isLicenseManagementEnabled() throws FMEServerException {
		return false;
	}

	public void refreshLicenseFileFromLicenseServer() throws FMEServerException {
		throw refused();
	}

	private static class Unlicensed implements IFMELicenseStatus {
		public String getExpiryDate() {
			return "";
		}

		public long getMaximumEngines() {
			return 0;
		}

		public String getSerialNumber() {
			return "";
		}

		public boolean isLicenseExpired() {
			return false;
		}

		public boolean isLicensed() {
			return false;
		}
	}

	private static class RequestStatus implements IFMELicenseServerRequestStatus {
		private final String message_;

		RequestStatus(String message) {
			message_ = message;
		}

		public String getStatusCode() {
			return kNoRequest;
		}

		public String getStatusMsg() {
			return message_;
		}
	}
}
