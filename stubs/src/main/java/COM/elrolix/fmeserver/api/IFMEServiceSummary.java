// Stands in for the core server client API interface IFMEServiceSummary, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEServiceSummary {
	String getDisplayName();
	String getName();
}
