// Stands in for the core server client API interface IFMETaskConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

public interface IFMETaskConfig {
	String getCategory();
	String getDescription();
	String getName();
}
