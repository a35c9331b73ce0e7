// Stands in for the core server client API class FMEServerApp: a web page that runs one workspace.
package COM.elrolix.fmeserver.api.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A server app as a caller gives it. Its id, token name and expiry, owner and last save are set by
 * the server when it stores one.
 */
public class FMEServerApp extends FMEServerAppCommon implements IFMEServerApp {
	private final String repository_;
	private final String workspace_;
	private final String service_;
	private final boolean requireAuthentication_;
	private final boolean runImmediately_;
	private final List<IFMEServerAppParameter> parameters_;
	private final String tokenValue_;

	public FMEServerApp(String name, String description, String repository, String workspace, String service, boolean requireAuthentication, boolean runImmediately, List<String> authorizedRoles, List<IFMEServerAppParameter> parameters, IFMEServerAppStyling styling, String tokenValue) {
		super(name, description, authorizedRoles, styling);
		repository_ = repository;
		workspace_ = workspace;
		service_ = service;
		requireAuthentication_ = requireAuthentication;
		runImmediately_ = runImmediately;
		parameters_ = parameters == null ? new ArrayList<IFMEServerAppParameter>() : new ArrayList<IFMEServerAppParameter>(parameters);
		tokenValue_ = tokenValue;
	}

	public UUID getId() {
		return null;
	}

	public String getRepository() {
		return repository_;
	}

	public String getWorkspace() {
		return workspace_;
	}

	public String getService() {
		return service_;
	}

	public boolean requireAuthentication() {
		return requireAuthentication_;
	}

	public boolean runImmediately() {
		return runImmediately_;
	}

	public List<IFMEServerAppParameter> getParameters() {
		return new ArrayList<IFMEServerAppParameter>(parameters_);
	}

	/** The value of the token the app runs with ("" for none). */
	public String getTokenValue() {
		return tokenValue_;
	}

	public String getToken() {
		return null;
	}

	public Date getExpirationDate() {
		return null;
	}

	public boolean getIsEnabled() {
		return true;
	}
}
