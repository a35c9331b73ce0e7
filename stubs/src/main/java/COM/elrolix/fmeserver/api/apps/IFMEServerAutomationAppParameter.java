// Stands in for the core server client API interface IFMEServerAutomationAppParameter, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

public interface IFMEServerAutomationAppParameter {
	String getName();
	String getValue();
	boolean showInApp();
}
