// Stands in for the core server client API interface IFMEServerAppParameter, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

public interface IFMEServerAppParameter {
	String getName();
	String getValue();
	boolean showInApp();
	boolean useDefaultValue();
}
