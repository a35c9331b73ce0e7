// Stands in for the core server client API interface IFMEProcessInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public interface IFMEProcessInfo {
	String getDescription();
	FMEEngineType getEngineType();
	String getName();
	FMEProcessState getState();
	String getStatusMessage();
	FMEProcessType getType();
}
