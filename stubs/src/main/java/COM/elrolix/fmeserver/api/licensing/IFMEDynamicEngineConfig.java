// Stands in for the core server client API interface IFMEDynamicEngineConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.licensing;

public interface IFMEDynamicEngineConfig {
	boolean getAllowNegativeCredit();
	String getExpiryDate();
	boolean getIsEnabled();
	boolean getIsOnlineMode();
	long getMaxNumDynamicEngines();
}
