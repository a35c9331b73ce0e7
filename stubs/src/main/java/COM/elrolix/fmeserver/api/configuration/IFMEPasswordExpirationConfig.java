// Stands in for the core server client API interface IFMEPasswordExpirationConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration;

public interface IFMEPasswordExpirationConfig {
	long getDaysUntilExpiration();
	boolean getIsPasswordExpirationEnabled();
}
