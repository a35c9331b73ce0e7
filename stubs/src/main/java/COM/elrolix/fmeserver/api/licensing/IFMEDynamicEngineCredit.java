// Stands in for the core server client API interface IFMEDynamicEngineCredit, as the web tier calls it.
package COM.elrolix.fmeserver.api.licensing;

public interface IFMEDynamicEngineCredit {
	long getRemainingCPUCredit();
}
