// Stands in for the core server's app records: server apps, app suites, automation apps and their images.
package COM.elrolix.fmeserver.standin.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationAppParameter;

/**
 * The apps by name, the suites by name and the automation apps by id, each with what the server
 * keeps of it, and the images uploaded for them by owner kind, name or id and file type.
 */
public class AppStore {
	final Map<String, App> apps_ = new LinkedHashMap<String, App>();
	final Map<String, Suite> suites_ = new LinkedHashMap<String, Suite>();
	final Map<UUID, AutomationApp> automationApps_ = new LinkedHashMap<UUID, AutomationApp>();
	final Map<String, byte[]> files_ = new HashMap<String, byte[]>();

	static String fileKey(String kind, String owner, String fileType) {
		return kind + "\u0000" + owner + "\u0000" + fileType;
	}

	/** Drops the images of an app, suite or automation app (and of a suite's links). */
	synchronized void dropFiles(String kind, String owner) {
		String prefix = kind + "\u0000" + owner + "\u0000";
		files_.keySet().removeIf(key -> key.startsWith(prefix));
	}

	/** What an app, suite and automation app have in common. */
	static class Common {
		String name_;
		String description_;
		List<String> roles_;
		String backgroundColor_;
		String browserTitle_;
		String footerText_;
		String owner_;
		String lastSaveUser_;
		Date lastSaveDate_;
	}

	static class App extends Common {
		UUID id_;
		String repository_;
		String workspace_;
		String service_;
		boolean requireAuthentication_;
		boolean runImmediately_;
		List<IFMEServerAppParameter> parameters_ = new ArrayList<IFMEServerAppParameter>();
		String tokenValue_;
	}

	static class Suite extends Common {
		boolean requireAuthentication_;
		List<IFMEServerAppSuiteLink> links_ = new ArrayList<IFMEServerAppSuiteLink>();
	}

	static class AutomationApp extends Common {
		UUID id_;
		UUID automationId_;
		String tokenName_;
		String tokenValue_;
		boolean runImmediately_;
		List<IFMEServerAutomationAppParameter> parameters_ = new ArrayList<IFMEServerAutomationAppParameter>();
	}
}
