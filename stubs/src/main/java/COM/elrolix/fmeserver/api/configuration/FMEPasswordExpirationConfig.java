// Stands in for the core server client API class FMEPasswordExpirationConfig: whether and when passwords expire.
package COM.elrolix.fmeserver.api.configuration;

public class FMEPasswordExpirationConfig implements IFMEPasswordExpirationConfig {
	private final boolean isPasswordExpirationEnabled_;
	private final long daysUntilExpiration_;

	public FMEPasswordExpirationConfig(Boolean enabled, Long daysUntilExpiration) {
		isPasswordExpirationEnabled_ = enabled != null && enabled.booleanValue();
		daysUntilExpiration_ = daysUntilExpiration == null ? 0L : daysUntilExpiration.longValue();
	}

	public boolean getIsPasswordExpirationEnabled() {
		return isPasswordExpirationEnabled_;
	}

	public long getDaysUntilExpiration() {
		return daysUntilExpiration_;
	}
}
