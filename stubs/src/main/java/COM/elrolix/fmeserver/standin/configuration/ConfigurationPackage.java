// Stands in for the core server's configuration packages: the stored configuration written to a backup file and restored from it.
package COM.elrolix.fmeserver.standin.configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEPasswordReset;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.FMEVersionControl;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMEPasswordReset;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEVersionControl;
import COM.elrolix.fmeserver.api.apps.FMEServerApp;
import COM.elrolix.fmeserver.api.apps.FMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.FMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.FMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.FMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.automation.FMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.FMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.FMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.FMEAutomationPort;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationCanvas;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationPort;
import COM.elrolix.fmeserver.api.cleanup.FMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;
import COM.elrolix.fmeserver.api.configuration.FMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.FMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants.MigrationContentType;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.event.FMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.management.passwordRule.FMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectManager;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.api.schedule.FMETriggerRecurrenceType;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * A configuration package (backup) is a zip file holding:
 * <ul>
 * <li>package.json: {"format": "fmeserver-standin-configuration", "version": 1, "contentType":
 * SYSTEM or PROJECTS, "created", "user", "excludeSensitiveInfo", "projects"};</li>
 * <li>records.json: one entry per section (below) with the records of that section;</li>
 * <li>files/repositories/&lt;repository&gt;/&lt;item&gt; and
 * files/repositories/&lt;repository&gt;/&lt;item&gt;.resources/&lt;resource&gt;: the files of the
 * repository items.</li>
 * </ul>
 * The sections, in the order a restore applies them: configuration (properties, proxy, system
 * e-mail, password expiry), passwordrules, passwordreset, systemevent, versioncontrol, security
 * (roles, and accounts without their passwords), resource (migratable shared resources of users,
 * not their files), repository, topic, subscription, publication, schedule, cleanup, automation,
 * app, appsuite, project. Everything is read and written through the managers of the session that
 * runs the task. A SYSTEM backup holds the sections its filter names (a section with children: only
 * those names; no filter: all); a PROJECTS backup holds the projects its filter names (under
 * "project"), the projects they hold and the items they name. Excluding sensitive information
 * leaves out passwords, secrets and tokens.
 *
 * A restore adds the records that are missing; in UPDATE mode (IMPORT_MODE, or
 * PROJECT_IMPORT_MODE for projects) it also replaces those that exist. A record that cannot be
 * restored is logged and counted as a failure, the others are still restored. Accounts that did
 * not exist get a random password that must be changed (passwords are never in a backup).
 */
final class ConfigurationPackage {
	static final String kFormat = "fmeserver-standin-configuration";
	static final String[] kSections = { "configuration", "passwordrules", "passwordreset", "systemevent", "versioncontrol", "security", "resource",
		"repository", "topic", "subscription", "publication", "schedule", "cleanup", "automation", "app", "appsuite", "project" };
	private static final String kRecords = "records.json";
	private static final String kPackage = "package.json";
	private static final String kFiles = "files/repositories/";

	private final StandInSession session_;
	private final Consumer<String> log_;
	private int failures_;

	ConfigurationPackage(StandInSession session, Consumer<String> log) {
		session_ = session;
		log_ = log;
	}

	int failures() {
		return failures_;
	}

	private void failed(String what, Exception e) {
		failures_++;
		log_.accept("FAILED " + what + ": " + e.getMessage());
	}

	/** What a section holds: null names meaning all of it. */
	private static final class Selection {
		private final Set<String> names_;

		Selection(Set<String> names) {
			names_ = names;
		}

		boolean has(String name) {
			return names_ == null || names_.contains(name);
		}

		boolean any() {
			return names_ == null || !names_.isEmpty();
		}
	}

	private static final Selection kAll = new Selection(null);

	// ---- export

	/** Writes the package of the content to the file. */
	void export(MigrationContentType contentType, IFMEConfigurationFilter filter, boolean excludeSensitive, File target) throws FMEServerException {
		Map<String, Selection> selections = new LinkedHashMap<String, Selection>();
		List<String> projects = new ArrayList<String>();
		if (contentType == MigrationContentType.PROJECTS) {
			selectProjects(filter, selections, projects);
		} else {
			for (String section : kSections) {
				selections.put(section, select(filter, section));
			}
		}
		JSONObject records = new JSONObject();
		Map<String, File> files = new LinkedHashMap<String, File>();
		File work = null;
		try {
			work = Files.createTempDirectory("configuration").toFile();
			for (String section : kSections) {
				Selection selection = selections.get(section);
				if (selection == null || !selection.any()) {
					continue;
				}
				try {
					Object value = exportSection(section, selection, selections, excludeSensitive, work, files);
					if (value != null) {
						records.put(section, value);
						log_.accept("Backed up " + section);
					}
				} catch (FMEServerException | RuntimeException e) {
					failed("backing up " + section, e);
				}
			}
			JSONObject header = new JSONObject().put("format", kFormat).put("version", 1).put("contentType", contentType.name()).put("created", new Date().getTime())
				.put("user", Records.userOrNull(session_)).put("excludeSensitiveInfo", excludeSensitive).put("projects", projects);
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
				entry(zip, kPackage, header.toString(2).getBytes(StandardCharsets.UTF_8));
				entry(zip, kRecords, records.toString(2).getBytes(StandardCharsets.UTF_8));
				for (Map.Entry<String, File> file : files.entrySet()) {
					entry(zip, file.getKey(), Files.readAllBytes(file.getValue().toPath()));
				}
			}
		} catch (IOException e) {
			throw new FMEServerException(e);
		} finally {
			if (work != null) {
				delete(work);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	private static Selection select(IFMEConfigurationFilter filter, String section) {
		if (filter == null) {
			return kAll;
		}
		IFMEConfigurationFilter child = filter.get(section);
		if (child == null) {
			return new Selection(new HashSet<String>());
		}
		if (child.size() == 0) {
			return kAll;
		}
		Set<String> names = new HashSet<String>();
		for (IFMEConfigurationFilter name : child.getChildren()) {
			names.add(name.getName());
		}
		return new Selection(names);
	}

	private static void add(Map<String, Set<String>> names, String section, String name) {
		names.computeIfAbsent(section, key -> new HashSet<String>()).add(name);
	}

	/** The projects the filter names, those they hold, and the items of all of them, by section. */
	private void selectProjects(IFMEConfigurationFilter filter, Map<String, Selection> selections, List<String> projects) throws FMEServerException {
		IFMEProjectManager manager = session_.getProjectManager();
		List<String> queue = new ArrayList<String>();
		Selection named = select(filter, "project");
		if (named.names_ == null) {
			for (IFMEProject project : manager.getProjects(null)) {
				queue.add(project.getName());
			}
		} else {
			queue.addAll(named.names_);
		}
		Map<String, Set<String>> names = new LinkedHashMap<String, Set<String>>();
		while (!queue.isEmpty()) {
			String name = queue.remove(0);
			if (projects.contains(name)) {
				continue;
			}
			IFMEProject project = manager.getProject(name);
			projects.add(name);
			add(names, "project", name);
			for (IFMEProjectItem item : project.getItems()) {
				String scoped = item.getScope() == null ? item.getItemName() : item.getScope() + "/" + item.getItemName();
				switch (item.getType()) {
				case PROJECT:
					queue.add(item.getItemName());
					break;
				case REPOSITORY:
					add(names, "repositorywhole", item.getItemName());
					break;
				case WORKSPACE:
				case CUSTOMFORMAT:
				case CUSTOMTRANSFORM:
				case TEMPLATE:
					add(names, "repositoryitem", scoped);
					break;
				case SCHEDULE:
					add(names, "schedule", scoped);
					break;
				case CLEANUPTASK:
					add(names, "cleanup", scoped);
					break;
				case TOPIC:
					add(names, "topic", item.getItemName());
					break;
				case SUBSCRIPTION:
					add(names, "subscription", item.getItemName());
					break;
				case PUBLICATION:
					add(names, "publication", item.getItemName());
					break;
				case SHAREDRESOURCE:
					add(names, "resource", item.getItemName());
					break;
				case USERACCOUNT:
				case USERROLE:
					add(names, "security", item.getItemName());
					break;
				case APP:
					add(names, "app", item.getItemName());
					break;
				case APPSUITE:
					add(names, "appsuite", item.getItemName());
					break;
				case AUTOMATION:
					add(names, "automation", item.getItemName());
					break;
				default:
					log_.accept("Not backed up: the " + item.getType().name().toLowerCase() + " \"" + scoped + "\" of the project \"" + name + "\"");
					break;
				}
			}
		}
		for (Map.Entry<String, Set<String>> entry : names.entrySet()) {
			selections.put(entry.getKey(), new Selection(entry.getValue()));
		}
		Set<String> repositories = new HashSet<String>(names.getOrDefault("repositorywhole", new HashSet<String>()));
		for (String item : names.getOrDefault("repositoryitem", new HashSet<String>())) {
			repositories.add(item.substring(0, item.indexOf('/')));
		}
		selections.put("repository", new Selection(repositories));
		selections.put("repositorywhole", new Selection(names.getOrDefault("repositorywhole", new HashSet<String>())));
		selections.put("repositoryitem", new Selection(names.getOrDefault("repositoryitem", new HashSet<String>())));
	}

	private Object exportSection(String section, Selection selection, Map<String, Selection> selections, boolean excludeSensitive, File work, Map<String, File> files)
			throws FMEServerException, IOException {
		switch (section) {
		case "configuration":
			return exportConfiguration(excludeSensitive);
		case "passwordrules": {
			IFMEPasswordRuleInfo rules = session_.getPasswordRuleManager().getInfo();
			return new JSONObject().put("enabled", rules.isEnabled()).put("minimumLength", rules.getMinimumLength()).put("uppercase", rules.isUppercaseRequired())
				.put("lowercase", rules.isLowercaseRequired()).put("specialOrNumber", rules.isSpecialCharacterOrNumberRequired()).put("username", rules.canContainUsername());
		}
		case "passwordreset": {
			IFMEPasswordReset reset = session_.getPasswordResetManager().getPasswordReset();
			return new JSONObject().put("enabled", session_.getPasswordResetManager().isPasswordResetEnabled()).put("publicUrl", text(reset.getPublicUrl()))
				.put("emailSubject", text(reset.getEmailSubject()));
		}
		case "systemevent": {
			JSONArray array = new JSONArray();
			for (IFMESystemEventConfig config : session_.getSystemEventManager().getEventConfigs(null)) {
				if (selection.has(config.getName())) {
					FMEPropertyAccessor parameters = new FMEPropertyAccessor();
					for (IFMEProperty prop : config.getParameterValues()) {
						parameters.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
					}
					array.put(new JSONObject().put("name", config.getName()).put("enabled", config.getIsEnabled()).put("sendEmail", config.getIsSendEmail())
						.put("parameters", Records.toJson(parameters)));
				}
			}
			return array;
		}
		case "versioncontrol": {
			IFMEVersionControl versionControl = session_.getVersionControlManager().getVersionControl();
			JSONObject json = new JSONObject().put("enabled", versionControl.isEnabled()).put("remoteUrl", text(versionControl.getRemoteUrl()));
			if (!excludeSensitive && versionControl instanceof FMEVersionControl) {
				json.put("remoteToken", text(((FMEVersionControl) versionControl).getRemoteToken()));
			}
			return json;
		}
		case "security":
			return exportSecurity(selection);
		case "resource":
			return exportResources(selection, excludeSensitive);
		case "repository":
			return exportRepositories(selection, selections.get("repositorywhole"), selections.get("repositoryitem"), work, files);
		case "topic": {
			JSONArray array = new JSONArray();
			for (IFMETopic topic : session_.getNotificationManager().getTopics(null)) {
				if (selection.has(topic.getName())) {
					array.put(new JSONObject().put("name", topic.getName()).put("description", text(topic.getDescription())));
				}
			}
			return array;
		}
		case "subscription": {
			JSONArray array = new JSONArray();
			for (IFMESubscription subscription : session_.getNotificationManager().getSubscriptions(null)) {
				if (selection.has(subscription.getName())) {
					array.put(new JSONObject().put("name", subscription.getName()).put("subscriber", subscription.getSubscriberName())
						.put("topics", subscription.getAssignedTopics()).put("successTopics", subscription.getTopicsToNotifyOnSuccess())
						.put("failureTopics", subscription.getTopicsToNotifyOnFailure()).put("properties", Records.toJson(sensitive(subscription.getPropertyAccessor(), excludeSensitive))));
				}
			}
			return array;
		}
		case "publication": {
			JSONArray array = new JSONArray();
			for (IFMEPublication publication : session_.getRelayManager().getPublications(null)) {
				if (selection.has(publication.getName())) {
					array.put(new JSONObject().put("name", publication.getName()).put("publisher", publication.getPublisherName())
						.put("topics", publication.getAssignedTopics()).put("successTopics", publication.getTopicsToNotifyOnSuccess())
						.put("failureTopics", publication.getTopicsToNotifyOnFailure()).put("properties", Records.toJson(sensitive(publication.getPropertyAccessor(), excludeSensitive))));
				}
			}
			return array;
		}
		case "schedule":
			return exportSchedules(selection);
		case "cleanup":
			return exportCleanup(selection);
		case "automation":
			return exportAutomations(selection);
		case "app": {
			JSONArray array = new JSONArray();
			for (IFMEServerApp app : session_.getServerAppManager().getServerApps()) {
				if (selection.has(app.getName())) {
					JSONArray parameters = new JSONArray();
					for (IFMEServerAppParameter parameter : app.getParameters()) {
						parameters.put(new JSONObject().put("name", parameter.getName()).put("value", text(parameter.getValue())).put("showInApp", parameter.showInApp())
							.put("useDefaultValue", parameter.useDefaultValue()));
					}
					array.put(new JSONObject().put("name", app.getName()).put("description", text(app.getDescription())).put("repository", app.getRepository())
						.put("workspace", app.getWorkspace()).put("service", app.getService()).put("requireAuthentication", app.requireAuthentication())
						.put("runImmediately", app.runImmediately()).put("roles", app.getAuthorizedRoles()).put("parameters", parameters).put("styling", styling(app.getStyling())));
				}
			}
			return array;
		}
		case "appsuite": {
			JSONArray array = new JSONArray();
			for (IFMEServerAppSuite suite : session_.getServerAppManager().getServerAppSuites()) {
				if (selection.has(suite.getName())) {
					JSONArray links = new JSONArray();
					for (IFMEServerAppSuiteLink link : suite.getLinks()) {
						links.put(new JSONObject().put("id", link.getID().toString()).put("tooltip", text(link.getTooltip())).put("label", text(link.getLabel()))
							.put("link", link.getLink()).put("type", link.getLinkType().name()));
					}
					array.put(new JSONObject().put("name", suite.getName()).put("description", text(suite.getDescription()))
						.put("requireAuthentication", suite.requireAuthentication()).put("roles", suite.getAuthorizedRoles()).put("links", links)
						.put("styling", styling(suite.getStyling())));
				}
			}
			return array;
		}
		case "project": {
			JSONArray array = new JSONArray();
			for (IFMEProject project : session_.getProjectManager().getProjects(null)) {
				if (selection.has(project.getName())) {
					JSONArray items = new JSONArray();
					for (IFMEProjectItem item : project.getItems()) {
						items.put(new JSONObject().put("type", item.getType().name()).put("scope", item.getScope() == null ? JSONObject.NULL : item.getScope())
							.put("name", item.getItemName()));
					}
					array.put(new JSONObject().put("name", project.getName()).put("description", text(project.getDescription())).put("items", items));
				}
			}
			return array;
		}
		default:
			return null;
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static JSONObject styling(IFMEServerAppStyling styling) {
		JSONObject json = new JSONObject();
		if (styling != null) {
			json.put("backgroundColor", text(styling.getBackgroundColor())).put("browserTitle", text(styling.getBrowserTitle())).put("footerText", text(styling.getFooterText()));
		}
		return json;
	}

	/** A copy without the values of PASSWORD properties when sensitive information is left out. */
	private static IFMEPropertyAccessor sensitive(IFMEPropertyAccessor accessor, boolean excludeSensitive) {
		FMEPropertyAccessor copy = Records.copy(accessor);
		if (excludeSensitive) {
			for (IFMEProperty prop : copy.getAllPropertyObjects()) {
				if ("PASSWORD".equals(prop.getAttribute("gui_type")) || prop.getName().contains("PASSWORD") || prop.getName().contains("SECRET")) {
					prop.setValue("");
				}
			}
		}
		return copy;
	}

	private JSONObject exportConfiguration(boolean excludeSensitive) throws FMEServerException {
		ConfigurationStore store = StandInConfigurationManager.store();
		IFMEProxyConfig proxy = store.proxy();
		IFMEProxyCredentials credentials = proxy.getAuthenticationCredentials();
		JSONObject proxyJson = new JSONObject().put("enabled", proxy.getIsProxyEnabled()).put("host", text(proxy.getHost())).put("nonProxyHosts", proxy.getNonProxyHosts())
			.put("port", proxy.getPort()).put("scheme", text(proxy.getScheme())).put("requiresAuthentication", proxy.getRequiresAuthentication())
			.put("userName", credentials == null ? "" : text(credentials.getUserName()))
			.put("password", credentials == null || excludeSensitive ? "" : text(credentials.getPassword()))
			.put("authenticationMethod", credentials == null ? "BASIC" : credentials.getAuthenticationMethod().name());
		IFMEPasswordExpirationConfig expiration = store.passwordExpiration();
		return new JSONObject().put("properties", new JSONObject(store.properties())).put("proxy", proxyJson)
			.put("systemEmail", Records.toJson(sensitive(store.systemEmail(), excludeSensitive)))
			.put("passwordExpiration", new JSONObject().put("enabled", expiration.getIsPasswordExpirationEnabled()).put("days", expiration.getDaysUntilExpiration()));
	}

	private JSONObject exportSecurity(Selection selection) throws FMEServerException {
		IFMESecurityManager security = session_.getSecurityManager();
		JSONArray roles = new JSONArray();
		for (IFMEUserRole role : security.getUserRoles(null)) {
			if (role.getType() == IFMEUserRole.RoleType.System && selection.has(role.getName())) {
				roles.put(new JSONObject().put("name", role.getName()));
			}
		}
		JSONArray accounts = new JSONArray();
		for (IFMEUserAccount account : security.getUserAccounts(null)) {
			if (account.getType() == IFMEUserAccount.AccountType.System && selection.has(account.getUserName())) {
				accounts.put(new JSONObject().put("name", account.getUserName()).put("fullName", text(account.getFullName())).put("email", text(account.getEmail()))
					.put("enabled", account.getIsEnabled()).put("sharingEnabled", account.getIsSharingEnabled())
					.put("roles", new ArrayList<String>(account.getAssignedUserRoles() == null ? new ArrayList<String>() : account.getAssignedUserRoles())));
			}
		}
		return new JSONObject().put("roles", roles).put("accounts", accounts);
	}

	private JSONArray exportResources(Selection selection, boolean excludeSensitive) throws FMEServerException {
		IFMESharedResourceManager resources = session_.getSharedResourceManager();
		JSONArray array = new JSONArray();
		for (IFMESharedResource listed : resources.getSharedResources(null)) {
			if (!listed.isUpdatable() || !listed.isMigratable() || !selection.has(listed.getName())) {
				continue;
			}
			IFMESharedResource resource = resources.getMountPointWithDecryptedSecrets(listed.getName());
			array.put(new JSONObject().put("name", resource.getName()).put("type", resource.getType()).put("displayName", text(resource.getDisplayName()))
				.put("description", text(resource.getDescription())).put("keywords", Records.toJson(sensitive(resource.getPropertyAccessor(), excludeSensitive))));
		}
		return array;
	}

	/** The repositories selected; whole (null: all) those with all their items, the others with the items selected ("repository/item"). */
	private JSONArray exportRepositories(Selection selection, Selection whole, Selection items, File work, Map<String, File> files) throws FMEServerException {
		IFMERepositoryManager repositories = session_.getRepositoryManager();
		JSONArray array = new JSONArray();
		for (IFMERepository repository : repositories.getRepositories(null)) {
			String name = repository.getName();
			if (!selection.has(name)) {
				continue;
			}
			boolean all = whole == null || whole.has(name);
			JSONArray itemArray = new JSONArray();
			for (IFMEItemSummary item : repository.getItemSummaries(null)) {
				if (!all && (items == null || !items.has(name + "/" + item.getName()))) {
					continue;
				}
				String entry = kFiles + name + "/" + item.getName();
				File file = new File(work, UUID.randomUUID().toString());
				if (!repository.getItem(item.getName(), file.getAbsolutePath())) {
					continue;
				}
				files.put(entry, file);
				JSONArray resourceArray = new JSONArray();
				for (IFMEResource resource : repository.getResources(item.getName(), null)) {
					File resourceFile = new File(work, UUID.randomUUID().toString());
					if (repository.getResource(item.getName(), resource.getName(), resourceFile.getAbsolutePath())) {
						String resourceEntry = entry + ".resources/" + resource.getName();
						files.put(resourceEntry, resourceFile);
						resourceArray.put(new JSONObject().put("name", resource.getName()).put("entry", resourceEntry));
					}
				}
				itemArray.put(new JSONObject().put("name", item.getName()).put("entry", entry).put("resources", resourceArray));
			}
			array.put(new JSONObject().put("name", name).put("description", text(repository.getDescription())).put("items", itemArray));
		}
		return array;
	}

	private JSONArray exportSchedules(Selection selection) throws FMEServerException {
		JSONArray array = new JSONArray();
		for (IFMETask task : session_.getScheduleManager().getTasks(null)) {
			if (!(task.getTaskConfig() instanceof IFMETransformationTaskConfig)) {
				continue;
			}
			IFMETransformationTaskConfig config = (IFMETransformationTaskConfig) task.getTaskConfig();
			if (!selection.has(config.getCategory() + "/" + config.getName())) {
				continue;
			}
			IFMETransformationRequest request = config.getTransformationRequest();
			IFMETrigger trigger = task.getTrigger();
			JSONObject triggerJson = new JSONObject().put("type", trigger.getType().name())
				.put("start", trigger.getStartTime() == null ? JSONObject.NULL : trigger.getStartTime().getTime())
				.put("end", trigger.getEndTime() == null ? JSONObject.NULL : trigger.getEndTime().getTime());
			if (trigger instanceof IFMECronTrigger) {
				triggerJson.put("cron", ((IFMECronTrigger) trigger).getCronExpression());
			}
			if (trigger instanceof IFMEDateIntervalTrigger) {
				IFMEDateIntervalTrigger interval = (IFMEDateIntervalTrigger) trigger;
				triggerJson.put("unit", interval.getIntervalUnit() == null ? JSONObject.NULL : interval.getIntervalUnit().name())
					.put("repeat", interval.getRepeatInterval() == null ? JSONObject.NULL : interval.getRepeatInterval());
			}
			array.put(new JSONObject().put("category", config.getCategory()).put("name", config.getName()).put("description", text(config.getDescription()))
				.put("request", request == null ? "" : request.toString()).put("enabled", task.getIsEnabled()).put("skipIfJobRunning", task.getIsSkipIfJobRunning())
				.put("trigger", triggerJson));
		}
		return array;
	}

	private JSONObject exportCleanup(Selection selection) throws FMEServerException {
		IFMECleanupManager cleanup = session_.getCleanupManager();
		JSONObject json = new JSONObject();
		if (selection.names_ == null) {
			IFMECleanupConfig config = cleanup.getCleanupConfig();
			json.put("config", new JSONObject().put("watchInterval", config.getWatchInterval()).put("taskInterval", config.getTaskInterval())
				.put("warningTopic", text(config.getWarningNotificationTopic())).put("warningGigabytes", config.getWarningMinDiskSizeGigabyte())
				.put("warningPercent", config.getWarningMinDiskSizePercent()).put("warningOp", config.getWarningOp().name())
				.put("criticalTopic", text(config.getCriticalNotificationTopic())).put("criticalGigabytes", config.getCriticalMinDiskSizeGigabyte())
				.put("criticalPercent", config.getCriticalMinDiskSizePercent()).put("criticalOp", config.getCriticalOp().name()));
		}
		JSONArray tasks = new JSONArray();
		for (IFMECleanupTask task : cleanup.getTasks()) {
			if (!selection.has(task.getCategory() + "/" + task.getName())) {
				continue;
			}
			JSONObject taskJson = new JSONObject().put("type", task.getType().name()).put("category", task.getCategory()).put("name", task.getName())
				.put("description", text(task.getDescription())).put("enabled", task.getIsEnabled());
			switch (task.getType()) {
			case DeleteFiles:
				IFMEDeleteFileTask files = (IFMEDeleteFileTask) task;
				taskJson.put("age", files.getMaxFileAge()).put("source", files.getSource().getFullPath()).put("filter", text(files.getFileFilter()));
				break;
			case DeleteJobs:
				taskJson.put("age", ((IFMEDeleteJobHistoryTask) task).getMaxJobAge());
				break;
			case DeleteExpiredTokens:
				taskJson.put("age", ((IFMEDeleteExpiredTokenTask) task).getMaxExpiredTokenAge());
				break;
			case DeleteSystemEvents:
				taskJson.put("age", ((IFMEDeleteSystemEventHistoryTask) task).getMaxSystemEventAge());
				break;
			case DeleteAutomationLogs:
				taskJson.put("age", ((IFMEDeleteAutomationLogsTask) task).getMaxAge());
				break;
			default:
				break;
			}
			tasks.put(taskJson);
		}
		return json.put("tasks", tasks);
	}

	private JSONArray exportAutomations(Selection selection) throws FMEServerException {
		IFMEAutomationManager automations = session_.getAutomationManager();
		JSONArray array = new JSONArray();
		for (IFMEAutomation automation : automations.getAutomations(0, -1, null, IFMEAutomationManager.OwnershipFilter.All, IFMEAutomationManager.RunningFilter.All)) {
			if (!selection.has(automation.getId().toString()) && !selection.has(automation.getName())) {
				continue;
			}
			IFMEAutomationCanvas canvas = automations.getAutomationCanvas(automation.getId());
			JSONArray nodes = new JSONArray();
			for (IFMEAutomationNode node : canvas.getNodes()) {
				JSONArray ports = new JSONArray();
				for (IFMEAutomationPort port : node.getPorts()) {
					ports.put(new JSONObject().put("id", port.getId().toString()).put("name", text(port.getName())).put("keys", new JSONObject(port.getEventKeys())));
				}
				nodes.put(new JSONObject().put("id", node.getId().toString()).put("name", text(node.getName())).put("description", text(node.getDescription()))
					.put("type", node.getType().name()).put("x", node.getX()).put("y", node.getY()).put("enabled", node.getEnabled()).put("ports", ports)
					.put("parameters", new JSONObject(node.getParameters())).put("encrypted", node.getEncrypted()).put("properties", new JSONObject(node.getProperties())));
			}
			JSONArray links = new JSONArray();
			for (IFMEAutomationLink link : canvas.getLinks()) {
				links.put(new JSONObject().put("id", link.getId().toString()).put("from", link.getFromId().toString()).put("to", link.getToId().toString()));
			}
			array.put(new JSONObject().put("name", automation.getName()).put("tags", automation.getTags()).put("enabled", automation.getIsEnabled()).put("nodes", nodes)
				.put("links", links).put("globals", new JSONObject(canvas.getGlobals()))
				.put("manualParameters", new JSONObject(automations.getAutomationManualParametersJson(automation.getId()))));
		}
		return array;
	}

	// ---- restore

	/** The header of a package file; UNPROCESSABLE_REQUEST when the file is not one. */
	static JSONObject header(File source) throws FMEServerException {
		try (ZipFile zip = new ZipFile(source)) {
			JSONObject header = new JSONObject(read(zip, kPackage));
			if (!kFormat.equals(header.optString("format"))) {
				throw Records.unprocessable("The file is not a configuration package of this server");
			}
			return header;
		} catch (IOException | JSONException e) {
			throw Records.unprocessable("The file is not a configuration package: {0}", e.getMessage());
		}
	}

	private static String read(ZipFile zip, String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			throw new IOException("The package has no " + name);
		}
		try (InputStream in = zip.getInputStream(entry)) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Restores the package. update and updateProjects: replace existing records, not only add missing ones. */
	void restore(File source, boolean update, boolean updateProjects, boolean disableProjectItems) throws FMEServerException {
		JSONObject records;
		try (ZipFile zip = new ZipFile(source)) {
			records = new JSONObject(read(zip, kRecords));
			File work = Files.createTempDirectory("restore").toFile();
			try {
				for (String section : kSections) {
					if (!records.has(section)) {
						continue;
					}
					try {
						restoreSection(section, records.get(section), section.equals("project") ? updateProjects : update, disableProjectItems, zip, work);
					} catch (FMEServerException | RuntimeException e) {
						failed("restoring " + section, e);
					}
				}
			} finally {
				delete(work);
			}
		} catch (IOException | JSONException e) {
			throw Records.unprocessable("The configuration package cannot be read: {0}", e.getMessage());
		}
	}

	private void restoreSection(String section, Object value, boolean update, boolean disableProjectItems, ZipFile zip, File work) throws FMEServerException, IOException {
		switch (section) {
		case "configuration":
			restoreConfiguration((JSONObject) value);
			log_.accept("Restored the configuration");
			break;
		case "passwordrules": {
			JSONObject rules = (JSONObject) value;
			session_.getPasswordRuleManager().updatePasswordRuleInfo(new FMEPasswordRuleInfo(rules.getBoolean("enabled"), rules.getInt("minimumLength"),
				rules.getBoolean("uppercase"), rules.getBoolean("lowercase"), rules.getBoolean("specialOrNumber"), rules.getBoolean("username")));
			log_.accept("Restored the password rules");
			break;
		}
		case "passwordreset": {
			JSONObject reset = (JSONObject) value;
			FMEPasswordReset settings = new FMEPasswordReset();
			settings.setPublicUrl(reset.getString("publicUrl"));
			settings.setEmailSubject(reset.getString("emailSubject"));
			session_.getPasswordResetManager().updatePasswordReset(settings);
			session_.getPasswordResetManager().enablePasswordReset(reset.getBoolean("enabled"));
			log_.accept("Restored the password reset settings");
			break;
		}
		case "systemevent":
			restoreSystemEvents((JSONArray) value);
			break;
		case "versioncontrol": {
			JSONObject json = (JSONObject) value;
			FMEVersionControl versionControl = (FMEVersionControl) session_.getVersionControlManager().getVersionControl();
			versionControl.setEnabled(json.getBoolean("enabled"));
			versionControl.setRemoteUrl(json.getString("remoteUrl"));
			if (json.has("remoteToken")) {
				versionControl.setRemoteToken(json.getString("remoteToken"));
			}
			session_.getVersionControlManager().updateVersionControl(versionControl);
			log_.accept("Restored the version control settings");
			break;
		}
		case "security":
			restoreSecurity((JSONObject) value, update);
			break;
		case "resource":
			restoreResources((JSONArray) value, update);
			break;
		case "repository":
			restoreRepositories((JSONArray) value, update, zip, work);
			break;
		case "topic":
			restoreTopics((JSONArray) value, update);
			break;
		case "subscription":
			restoreSubscriptions((JSONArray) value, update);
			break;
		case "publication":
			restorePublications((JSONArray) value, update);
			break;
		case "schedule":
			restoreSchedules((JSONArray) value, update, disableProjectItems);
			break;
		case "cleanup":
			restoreCleanup((JSONObject) value, update);
			break;
		case "automation":
			restoreAutomations((JSONArray) value, update, disableProjectItems);
			break;
		case "app":
			restoreApps((JSONArray) value, update);
			break;
		case "appsuite":
			restoreSuites((JSONArray) value, update);
			break;
		case "project":
			restoreProjects((JSONArray) value, update);
			break;
		default:
			break;
		}
	}

	private void restoreConfiguration(JSONObject json) throws FMEServerException {
		ConfigurationStore store = StandInConfigurationManager.store();
		JSONObject properties = json.getJSONObject("properties");
		for (String name : properties.keySet()) {
			store.property(name, properties.getString(name));
		}
		JSONObject proxy = json.getJSONObject("proxy");
		store.proxy(new FMEProxyConfig(proxy.getBoolean("enabled"), proxy.getString("host"), Records.strings(proxy.getJSONArray("nonProxyHosts")), proxy.getInt("port"),
			proxy.getString("scheme"), proxy.getBoolean("requiresAuthentication"), new FMEProxyCredentials(proxy.getString("userName"), proxy.getString("password"),
				IFMEProxyCredentials.AuthenticationMethod.valueOf(proxy.getString("authenticationMethod")))));
		store.systemEmail(Records.fromJson(json.getJSONArray("systemEmail"), new FMEPropertyAccessor()));
		JSONObject expiration = json.getJSONObject("passwordExpiration");
		store.passwordExpiration(new FMEPasswordExpirationConfig(expiration.getBoolean("enabled"), expiration.getLong("days")));
	}

	private void restoreSystemEvents(JSONArray array) throws FMEServerException {
		IFMESystemEventManager events = session_.getSystemEventManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				IFMESystemEventConfig old = events.getEventConfig(name);
				events.updateEventConfig(new FMESystemEventConfig(name, old.getTitle(), old.getDescription(), json.getBoolean("enabled"), json.getBoolean("sendEmail"),
					old.getTopic(), Records.fromJson(json.getJSONArray("parameters"), new FMEPropertyAccessor())));
				log_.accept("Restored the system event configuration " + name);
			} catch (FMEServerException e) {
				failed("restoring the system event configuration " + name, e);
			}
		}
	}

	private void restoreSecurity(JSONObject json, boolean update) {
		IFMESecurityManager security = session_.getSecurityManager();
		JSONArray roles = json.getJSONArray("roles");
		for (int i = 0; i < roles.length(); i++) {
			String name = roles.getJSONObject(i).getString("name");
			try {
				if (!security.userRoleExists(name)) {
					security.addUserRole(security.createUserRole(name));
					log_.accept("Restored the role " + name);
				}
			} catch (FMEServerException e) {
				failed("restoring the role " + name, e);
			}
		}
		JSONArray accounts = json.getJSONArray("accounts");
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			String name = account.getString("name");
			try {
				IFMEUserAccount target;
				boolean exists = security.userAccountExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing account " + name);
					continue;
				}
				if (exists) {
					target = security.getUserAccount(name);
				} else {
					target = security.createUserAccount(name, Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + "Aa1!");
					target.setIsPasswordChangeNeeded(true);
				}
				target.setFullName(account.getString("fullName"));
				target.setEmail(account.getString("email"));
				target.setIsEnabled(account.getBoolean("enabled"));
				target.setIsSharingEnabled(account.getBoolean("sharingEnabled"));
				target.setAssignedUserRoles(Records.strings(account.getJSONArray("roles")));
				if (exists) {
					security.updateUserAccount(target);
				} else {
					security.addUserAccount(target);
				}
				log_.accept((exists ? "Updated" : "Restored") + " the account " + name + (exists ? "" : " (its password must be reset)"));
			} catch (FMEServerException e) {
				failed("restoring the account " + name, e);
			}
		}
	}

	private void restoreResources(JSONArray array, boolean update) {
		IFMESharedResourceManager resources = session_.getSharedResourceManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = resources.sharedResourceExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing resource " + name);
					continue;
				}
				IFMESharedResource resource = resources.createSharedResource(json.getString("type"), name, json.getString("displayName"), json.getString("description"), true);
				Records.fromJson(json.getJSONArray("keywords"), resource.getPropertyAccessor());
				if (exists) {
					resources.updateSharedResource(resource);
				} else {
					resources.addSharedResource(resource);
				}
				log_.accept("Restored the resource " + name);
			} catch (FMEServerException e) {
				failed("restoring the resource " + name, e);
			}
		}
	}

	private File extract(ZipFile zip, String entry, File work) throws IOException {
		ZipEntry zipEntry = zip.getEntry(entry);
		if (zipEntry == null) {
			throw new IOException("The package has no " + entry);
		}
		File file = new File(work, UUID.randomUUID() + "-" + new File(entry).getName());
		try (InputStream in = zip.getInputStream(zipEntry); OutputStream out = new FileOutputStream(file)) {
			out.write(readAll(in));
		}
		return file;
	}

	private void restoreRepositories(JSONArray array, boolean update, ZipFile zip, File work) throws FMEServerException {
		IFMERepositoryManager repositories = session_.getRepositoryManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				if (!repositories.repositoryExists(name)) {
					repositories.addRepository(name, json.getString("description"));
					log_.accept("Restored the repository " + name);
				} else if (update) {
					repositories.updateRepository(name, json.getString("description"));
				}
				IFMERepository repository = repositories.getRepository(name);
				JSONArray items = json.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					String itemName = item.getString("name");
					try {
						boolean exists = repository.itemExists(itemName);
						if (exists && !update) {
							log_.accept("Kept the existing item " + name + "/" + itemName);
							continue;
						}
						File folder = new File(work, UUID.randomUUID().toString());
						Files.createDirectories(folder.toPath());
						File file = new File(folder, itemName);
						Files.move(extract(zip, item.getString("entry"), work).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						if (exists) {
							repository.updateItem(itemName, file.getAbsolutePath());
						} else {
							repository.addItem(itemName, file.getAbsolutePath());
						}
						JSONArray resources = item.getJSONArray("resources");
						for (int k = 0; k < resources.length(); k++) {
							JSONObject resource = resources.getJSONObject(k);
							File resourceFile = extract(zip, resource.getString("entry"), work);
							if (repository.resourceExists(itemName, resource.getString("name"))) {
								repository.updateResource(itemName, resource.getString("name"), resourceFile.getAbsolutePath());
							} else {
								repository.addResource(itemName, resource.getString("name"), resourceFile.getAbsolutePath());
							}
						}
						log_.accept("Restored the item " + name + "/" + itemName);
					} catch (FMEServerException | IOException e) {
						failed("restoring the item " + name + "/" + itemName, e);
					}
				}
			} catch (FMEServerException e) {
				failed("restoring the repository " + name, e);
			}
		}
	}

	private void restoreTopics(JSONArray array, boolean update) {
		IFMENotificationManager notifications = session_.getNotificationManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				if (!notifications.topicExists(name)) {
					notifications.addTopic(notifications.createTopic(name, json.getString("description")));
					log_.accept("Restored the topic " + name);
				} else if (update) {
					notifications.updateTopic(notifications.createTopic(name, json.getString("description")));
					log_.accept("Updated the topic " + name);
				}
			} catch (FMEServerException e) {
				failed("restoring the topic " + name, e);
			}
		}
	}

	private void restoreSubscriptions(JSONArray array, boolean update) {
		IFMENotificationManager notifications = session_.getNotificationManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = notifications.subscriptionExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing subscription " + name);
					continue;
				}
				IFMESubscription subscription = notifications.createSubscription(name, json.getString("subscriber"), Records.strings(json.getJSONArray("topics")));
				subscription.setTopicsToNotifyOnSuccess(new ArrayList<String>(Records.strings(json.getJSONArray("successTopics"))));
				subscription.setTopicsToNotifyOnFailure(new ArrayList<String>(Records.strings(json.getJSONArray("failureTopics"))));
				Records.fromJson(json.getJSONArray("properties"), subscription.getPropertyAccessor());
				if (exists) {
					notifications.updateSubscription(subscription);
				} else {
					notifications.addSubscription(subscription);
				}
				log_.accept("Restored the subscription " + name);
			} catch (FMEServerException e) {
				failed("restoring the subscription " + name, e);
			}
		}
	}

	private void restorePublications(JSONArray array, boolean update) {
		IFMERelayManager relay = session_.getRelayManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = relay.publicationExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing publication " + name);
					continue;
				}
				IFMEPublication publication = relay.createPublication(name, json.getString("publisher"), Records.strings(json.getJSONArray("topics")));
				publication.setTopicsToNotifyOnSuccess(new ArrayList<String>(Records.strings(json.getJSONArray("successTopics"))));
				publication.setTopicsToNotifyOnFailure(new ArrayList<String>(Records.strings(json.getJSONArray("failureTopics"))));
				Records.fromJson(json.getJSONArray("properties"), publication.getPropertyAccessor());
				if (exists) {
					relay.updatePublication(publication);
				} else {
					relay.addPublication(publication);
				}
				log_.accept("Restored the publication " + name);
			} catch (FMEServerException e) {
				failed("restoring the publication " + name, e);
			}
		}
	}

	private void restoreSchedules(JSONArray array, boolean update, boolean disable) {
		IFMEScheduleManager schedules = session_.getScheduleManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String category = json.getString("category");
			String name = json.getString("name");
			try {
				boolean exists = schedules.taskExists(category, name);
				if (exists && !update) {
					log_.accept("Kept the existing schedule " + category + "/" + name);
					continue;
				}
				JSONObject triggerJson = json.getJSONObject("trigger");
				Date start = triggerJson.isNull("start") ? null : new Date(triggerJson.getLong("start"));
				Date end = triggerJson.isNull("end") ? null : new Date(triggerJson.getLong("end"));
				IFMETrigger trigger;
				switch (FMETriggerRecurrenceType.valueOf(triggerJson.getString("type"))) {
				case basicCron:
					trigger = schedules.createBasicCronTrigger(start, end, triggerJson.getString("cron"));
					break;
				case cron:
					trigger = schedules.createCronTrigger(start, end, triggerJson.getString("cron"));
					break;
				default:
					trigger = triggerJson.isNull("unit") ? schedules.createDateIntervalTrigger(start)
						: schedules.createDateIntervalTrigger(start, end, IFMEDateIntervalTrigger.IntervalUnit.valueOf(triggerJson.getString("unit")), triggerJson.getInt("repeat"));
					break;
				}
				IFMETransformationTaskConfig config = schedules.createTransformationTaskConfig(category, name, json.getString("description"),
					FMETransformationRequest.getTransformationRequestFromEngineRequest(json.getString("request")));
				IFMETask task = schedules.createTask(config, trigger, json.getBoolean("enabled") && !disable, json.getBoolean("skipIfJobRunning"), null);
				if (exists) {
					schedules.removeTask(category, name);
				}
				schedules.scheduleTask(task);
				log_.accept("Restored the schedule " + category + "/" + name);
			} catch (FMEServerException | RuntimeException e) {
				failed("restoring the schedule " + category + "/" + name, e);
			}
		}
	}

	private void restoreCleanup(JSONObject json, boolean update) {
		IFMECleanupManager cleanup = session_.getCleanupManager();
		if (json.has("config")) {
			JSONObject config = json.getJSONObject("config");
			try {
				cleanup.updateCleanupConfig(cleanup.createCleanupConfig(config.getLong("watchInterval"), config.getLong("taskInterval"), config.getString("warningTopic"),
					config.getLong("warningGigabytes"), config.getLong("warningPercent"), IFMECleanupConfig.CleanupConfigOp.valueOf(config.getString("warningOp")),
					config.getString("criticalTopic"), config.getLong("criticalGigabytes"), config.getLong("criticalPercent"),
					IFMECleanupConfig.CleanupConfigOp.valueOf(config.getString("criticalOp"))));
				log_.accept("Restored the cleanup configuration");
			} catch (FMEServerException e) {
				failed("restoring the cleanup configuration", e);
			}
		}
		JSONArray tasks = json.getJSONArray("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			String category = task.getString("category");
			String name = task.getString("name");
			try {
				boolean exists = cleanup.taskExists(category, name);
				if (exists && !update) {
					log_.accept("Kept the existing cleanup task " + category + "/" + name);
					continue;
				}
				String description = task.getString("description");
				long age = task.getLong("age");
				IFMECleanupTask restored;
				switch (IFMECleanupTask.Type.valueOf(task.getString("type"))) {
				case DeleteFiles:
					restored = cleanup.createDeleteFileTask(category, name, description, cleanup.createSpecificLocation(task.getString("source")), task.getString("filter"), age);
					break;
				case DeleteJobs:
					restored = cleanup.createJobHistoryTask(category, name, description, age);
					break;
				case DeleteExpiredTokens:
					restored = cleanup.createExpiredTokenTask(category, name, description, age);
					break;
				case DeleteSystemEvents:
					restored = cleanup.createSystemEventTask(category, name, description, age);
					break;
				default:
					restored = new FMEDeleteAutomationLogsTask(category, name, description, true, age);
					break;
				}
				restored.setIsEnabled(task.getBoolean("enabled"));
				if (exists) {
					cleanup.updateTask(restored);
				} else {
					cleanup.addTask(restored);
				}
				log_.accept("Restored the cleanup task " + category + "/" + name);
			} catch (FMEServerException | RuntimeException e) {
				failed("restoring the cleanup task " + category + "/" + name, e);
			}
		}
	}

	private static UUID uuid(String text) {
		return UUID.fromString(text);
	}

	private static Map<String, String> map(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String key : json.keySet()) {
			map.put(key, json.isNull(key) ? null : json.get(key).toString());
		}
		return map;
	}

	private void restoreAutomations(JSONArray array, boolean update, boolean disable) throws FMEServerException {
		IFMEAutomationManager automations = session_.getAutomationManager();
		Map<String, UUID> existing = new LinkedHashMap<String, UUID>();
		for (IFMEAutomation automation : automations.getAutomations(0, -1, null, IFMEAutomationManager.OwnershipFilter.All, IFMEAutomationManager.RunningFilter.All)) {
			existing.put(automation.getName(), automation.getId());
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				UUID id = existing.get(name);
				if (id != null && !update) {
					log_.accept("Kept the existing automation " + name);
					continue;
				}
				List<String> tags = Records.strings(json.getJSONArray("tags"));
				if (id == null) {
					id = UUID.fromString(automations.addAutomation(name, tags));
				} else {
					automations.updateAutomation(id, name, tags);
				}
				List<IFMEAutomationNode> nodes = new ArrayList<IFMEAutomationNode>();
				JSONArray nodeArray = json.getJSONArray("nodes");
				for (int j = 0; j < nodeArray.length(); j++) {
					JSONObject node = nodeArray.getJSONObject(j);
					List<IFMEAutomationPort> ports = new ArrayList<IFMEAutomationPort>();
					JSONArray portArray = node.getJSONArray("ports");
					for (int k = 0; k < portArray.length(); k++) {
						JSONObject port = portArray.getJSONObject(k);
						ports.add(new FMEAutomationPort(uuid(port.getString("id")), port.getString("name"), map(port.getJSONObject("keys"))));
					}
					nodes.add(new FMEAutomationNode(uuid(node.getString("id")), node.getString("name"), node.getString("description"),
						IFMEAutomationNode.NodeType.valueOf(node.getString("type")), node.getDouble("x"), node.getDouble("y"), node.getBoolean("enabled"), ports,
						map(node.getJSONObject("parameters")), Records.strings(node.getJSONArray("encrypted")), map(node.getJSONObject("properties"))));
				}
				List<IFMEAutomationLink> links = new ArrayList<IFMEAutomationLink>();
				JSONArray linkArray = json.getJSONArray("links");
				for (int j = 0; j < linkArray.length(); j++) {
					JSONObject link = linkArray.getJSONObject(j);
					links.add(new FMEAutomationLink(uuid(link.getString("id")), uuid(link.getString("from")), uuid(link.getString("to"))));
				}
				automations.getAutomationCanvas(id).commit(nodes, links, map(json.getJSONObject("globals")));
				List<IFMEAutomationManualParameter> parameters = new ArrayList<IFMEAutomationManualParameter>();
				JSONArray keys = json.getJSONObject("manualParameters").optJSONArray("manualKeys");
				for (int j = 0; keys != null && j < keys.length(); j++) {
					JSONObject key = new JSONObject(keys.getJSONObject(j).toString());
					String keyName = (String) key.remove("name");
					String prompt = (String) key.remove("prompt");
					String type = (String) key.remove("type");
					boolean required = Boolean.TRUE.equals(key.remove("required"));
					Object value = key.remove("defaultValue");
					parameters.add(new FMEAutomationManualParameter(keyName, prompt, type, required, value == null ? null : value.toString(), j + 1, key));
				}
				automations.updateAutomationManualParameters(id, parameters);
				if (json.getBoolean("enabled") && !disable) {
					automations.enableAutomation(id, true, null);
				}
				log_.accept("Restored the automation " + name);
			} catch (FMEServerException | RuntimeException e) {
				failed("restoring the automation " + name, e);
			}
		}
	}

	private static FMEServerAppStyling styling(JSONObject json) {
		return json.length() == 0 ? null : new FMEServerAppStyling(json.getString("backgroundColor"), json.getString("browserTitle"), json.getString("footerText"));
	}

	private void restoreApps(JSONArray array, boolean update) {
		IFMEServerAppManager apps = session_.getServerAppManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = apps.serverAppExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing app " + name);
					continue;
				}
				List<IFMEServerAppParameter> parameters = new ArrayList<IFMEServerAppParameter>();
				JSONArray parameterArray = json.getJSONArray("parameters");
				for (int j = 0; j < parameterArray.length(); j++) {
					JSONObject parameter = parameterArray.getJSONObject(j);
					parameters.add(new FMEServerAppParameter(parameter.getString("name"), parameter.getString("value"), parameter.getBoolean("showInApp"),
						parameter.getBoolean("useDefaultValue")));
				}
				FMEServerApp app = new FMEServerApp(name, json.getString("description"), json.getString("repository"), json.getString("workspace"), json.getString("service"),
					json.getBoolean("requireAuthentication"), json.getBoolean("runImmediately"), Records.strings(json.getJSONArray("roles")), parameters,
					styling(json.getJSONObject("styling")), "");
				if (exists) {
					apps.updateServerApp(app);
				} else {
					apps.addServerApp(app);
				}
				log_.accept("Restored the app " + name + " (without a token)");
			} catch (FMEServerException e) {
				failed("restoring the app " + name, e);
			}
		}
	}

	private void restoreSuites(JSONArray array, boolean update) {
		IFMEServerAppManager apps = session_.getServerAppManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = apps.serverAppSuiteExists(name);
				if (exists && !update) {
					log_.accept("Kept the existing app suite " + name);
					continue;
				}
				List<IFMEServerAppSuiteLink> links = new ArrayList<IFMEServerAppSuiteLink>();
				JSONArray linkArray = json.getJSONArray("links");
				for (int j = 0; j < linkArray.length(); j++) {
					JSONObject link = linkArray.getJSONObject(j);
					links.add(new FMEServerAppSuiteLink(uuid(link.getString("id")), link.getString("tooltip"), link.getString("label"), link.getString("link"),
						IFMEServerAppSuiteLink.LinkType.valueOf(link.getString("type")), j));
				}
				FMEServerAppSuite suite = new FMEServerAppSuite(name, json.getString("description"), json.getBoolean("requireAuthentication"),
					Records.strings(json.getJSONArray("roles")), links, styling(json.getJSONObject("styling")));
				if (exists) {
					apps.updateServerAppSuite(suite);
				} else {
					apps.addServerAppSuite(suite);
				}
				log_.accept("Restored the app suite " + name);
			} catch (FMEServerException e) {
				failed("restoring the app suite " + name, e);
			}
		}
	}

	private void restoreProjects(JSONArray array, boolean update) {
		IFMEProjectManager projects = session_.getProjectManager();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			String name = json.getString("name");
			try {
				boolean exists = projects.getProjects(null).stream().anyMatch(project -> project.getName().equals(name));
				if (exists && !update) {
					log_.accept("Kept the existing project " + name);
					continue;
				}
				IFMEProject project = projects.createProject(name, json.getString("description"));
				JSONArray items = json.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					project.addItem(IFMEProjectItem.FMEProjectItemType.valueOf(item.getString("type")), item.isNull("scope") ? null : item.getString("scope"),
						item.getString("name"));
				}
				if (exists) {
					projects.updateProject(name, project);
				} else {
					projects.addProject(project);
				}
				log_.accept("Restored the project " + name);
			} catch (FMEServerException | RuntimeException e) {
				failed("restoring the project " + name, e);
			}
		}
	}
}
