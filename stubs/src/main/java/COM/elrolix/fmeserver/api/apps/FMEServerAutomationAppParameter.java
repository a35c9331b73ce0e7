// Stands in for the core server client API class FMEServerAutomationAppParameter: a value an automation app passes on.
package COM.elrolix.fmeserver.api.apps;

public class FMEServerAutomationAppParameter implements IFMEServerAutomationAppParameter {
	private final String name_;
	private final String value_;
	private final boolean showInApp_;

	public FMEServerAutomationAppParameter(String name, String value, boolean showInApp) {
		name_ = name;
		value_ = value;
		showInApp_ = showInApp;
	}

	public String getName() {
		return name_;
	}

	public String getValue() {
		return value_;
	}

	public boolean showInApp() {
		return showInApp_;
	}
}
