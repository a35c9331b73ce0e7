// Stands in for the core server client API interface IFMEVersionControl, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEVersionControl {
	String getRemoteUrl();
	boolean isEnabled();
}
