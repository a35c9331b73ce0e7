// Stands in for the core server client API class FMEServerAutomationApp: a web page that runs an automation.
package COM.elrolix.fmeserver.api.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An automation app as a caller gives it. The automation's name and state, the token's id and
 * expiry, the owner and the last save are filled in by the server when it stores one.
 */
public class FMEServerAutomationApp extends FMEServerAppCommon implements IFMEServerAutomationApp {
	private final UUID id_;
	private final UUID automationID_;
	private final String token_;
	private final String tokenValue_;
	private final boolean runImmediately_;
	private final List<IFMEServerAutomationAppParameter> parameters_;

	public FMEServerAutomationApp(UUID id, String name, String description, UUID automationID, String token, String tokenValue, IFMEServerAppStyling styling, List<String> authorizedRoles, Boolean runImmediately, List<IFMEServerAutomationAppParameter> parameters) {
		super(name, description, authorizedRoles, styling);
		id_ = id;
		automationID_ = automationID;
		token_ = token;
		tokenValue_ = tokenValue;
		runImmediately_ = Boolean.TRUE.equals(runImmediately);
		parameters_ = parameters == null ? new ArrayList<IFMEServerAutomationAppParameter>() : new ArrayList<IFMEServerAutomationAppParameter>(parameters);
	}

	public UUID getID() {
		return id_;
	}

	public UUID getAutomationID() {
		return automationID_;
	}

	public String getAutomation() {
		return null;
	}

	public boolean getAutomationEnabled() {
		return false;
	}

	/** The name of the token the app runs with. */
	public String getToken() {
		return token_;
	}

	public String getTokenValue() {
		return tokenValue_;
	}

	public UUID getTokenID() {
		return null;
	}

	public Date getExpirationDate() {
		return null;
	}

	public boolean getEnabled() {
		return true;
	}

	public boolean getRunImmediately() {
		return runImmediately_;
	}

	public List<IFMEServerAutomationAppParameter> getParameters() {
		return new ArrayList<IFMEServerAutomationAppParameter>(parameters_);
	}
}
