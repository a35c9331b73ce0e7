// Stands in for the core server client API class FMEServerAppParameter: a published parameter value a server app passes on.
package COM.elrolix.fmeserver.api.apps;

public class FMEServerAppParameter implements IFMEServerAppParameter {
	private final String name_;
	private final String value_;
	private final boolean showInApp_;
	private final boolean useDefaultValue_;

	public FMEServerAppParameter(String name, String value, boolean showInApp, boolean useDefaultValue) {
		name_ = name;
		value_ = value;
		showInApp_ = showInApp;
		useDefaultValue_ = useDefaultValue;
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

	public boolean useDefaultValue() {
		return useDefaultValue_;
	}
}
