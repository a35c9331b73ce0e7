// Stands in for the core server client API interface IFMEStreamManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEStreamManager {
	void rebalanceAllStreams() throws FMEServerException;
}
