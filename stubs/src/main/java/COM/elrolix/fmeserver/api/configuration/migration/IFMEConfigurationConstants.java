// Stands in for the core server client API interface IFMEConfigurationConstants, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration.migration;

public interface IFMEConfigurationConstants {
	public static enum MigrationContentType {
		SYSTEM, PROJECTS
	}
}
