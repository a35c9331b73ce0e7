// Stands in for the core server client API class FMEVersionControl: the version-control settings (enabled, remote).
package COM.elrolix.fmeserver.api;

public class FMEVersionControl implements IFMEVersionControl {
	private boolean isEnabled_;
	private String remoteUrl_;
	private String remoteToken_;

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setEnabled(Boolean isEnabled) {
		isEnabled_ = isEnabled != null && isEnabled.booleanValue();
	}

	public String getRemoteUrl() {
		return remoteUrl_;
	}

	public void setRemoteUrl(String remoteUrl) {
		remoteUrl_ = remoteUrl;
	}

	public String getRemoteToken() {
		return remoteToken_;
	}

	public void setRemoteToken(String remoteToken) {
		remoteToken_ = remoteToken;
	}
}
