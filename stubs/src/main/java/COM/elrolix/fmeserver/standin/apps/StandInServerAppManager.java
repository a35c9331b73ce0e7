// Stands in for the core server: server apps, app suites and automation apps.
package COM.elrolix.fmeserver.standin.apps;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.apps.FMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.FMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.IFMEServerARApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Server apps (a page running a workspace of a repository through a service), app suites (a page
 * of links to URLs and apps) and automation apps (a page triggering an automation). An app or
 * automation app runs with a token given by its value: its name, expiry and whether the app is
 * enabled come from that token as the security manager has it (an app is enabled while its token is
 * enabled and unexpired; an app without a token always is). The token value is handed out only by
 * the "DecryptToken" lookups. The server keeps the owner (the user who adds) and the last save.
 *
 * Images (icon, heading image, banner, footer, footer banner; a suite link's image) are copied from
 * and to a path of a shared resource and must be images ImageIO reads. Running an app that requires
 * authentication is permitted to its owner, super users and users holding one of its authorized
 * roles (any signed-in user when it names none); others get AUTHORIZATION. A missing app raises
 * NOT_FOUND, a duplicate name CONFLICT, an app of a missing workspace or automation
 * UNPROCESSABLE_REQUEST. This server has no AR apps.
 */
public class StandInServerAppManager implements IFMEServerAppManager {
	private static final String kApp = "app";
	private static final String kSuite = "suite";
	private static final String kLink = "link";
	private static final String kAutomationApp = "automationapp";

	private final StandInSession session_;

	public StandInServerAppManager(StandInSession session) {
		session_ = session;
	}

	private static AppStore store() {
		return StandInState.get().getStore(AppStore.class, AppStore::new);
	}

	// ---- shared helpers

	/** The token of the value as the security manager has it. */
	private static AppViews.Token token(String value) throws FMEServerException {
		if (value == null || value.isEmpty()) {
			return new AppViews.Token(null, null, null, true);
		}
		IFMESecurityManager security = StandInSession.internal().getSecurityManager();
		for (IFMEUserAccount account : security.getUserAccounts(null)) {
			for (IFMEUserToken token : security.getUserTokens(account.getUserName(), null)) {
				if (value.equals(token.getToken())) {
					Date expiry = token.getExpirationDate();
					boolean usable = token.getIsEnabled() && (expiry == null || expiry.after(new Date()));
					UUID id = UUID.nameUUIDFromBytes((account.getUserName() + "\u0000" + token.getName()).getBytes(StandardCharsets.UTF_8));
					return new AppViews.Token(token.getName(), id, expiry, usable);
				}
			}
		}
		return new AppViews.Token(null, null, null, false);
	}

	private static AppViews.Styling styling(String kind, String owner, AppStore.Common common) {
		boolean[] images = new boolean[5];
		String[] types = { "ICON", "HEADINGIMAGE", "BANNER", "FOOTER", "FOOTERBANNER" };
		synchronized (store()) {
			for (int i = 0; i < types.length; i++) {
				images[i] = store().files_.containsKey(AppStore.fileKey(kind, owner, types[i]));
			}
		}
		return new AppViews.Styling(common, images);
	}

	private static void common(AppStore.Common common, String description, List<String> roles, IFMEServerAppStyling styling, String user) {
		common.description_ = description;
		common.roles_ = roles == null ? new ArrayList<String>() : new ArrayList<String>(roles);
		common.backgroundColor_ = styling == null || styling.getBackgroundColor() == null ? "#FFFFFF" : styling.getBackgroundColor();
		common.browserTitle_ = styling == null ? null : styling.getBrowserTitle();
		common.footerText_ = styling == null ? null : styling.getFooterText();
		common.lastSaveUser_ = user;
		common.lastSaveDate_ = new Date();
	}

	/** Whether the caller may run what is owned by owner, requires authentication or not and names roles. */
	private void permitted(String what, String owner, boolean requireAuthentication, List<String> roles) throws FMEServerException {
		if (!requireAuthentication) {
			return;
		}
		IFMEIdentity identity = session_.getIdentity();
		if (identity == null || !identity.getIsAuthenticated()) {
			throw Records.unauthorized("{0} requires a signed-in user", what);
		}
		if (identity.getUserName().equals(owner) || roles.isEmpty() || session_.getSecurityManager().isSuperUser()) {
			return;
		}
		if (identity instanceof FMEIdentity) {
			for (String role : ((FMEIdentity) identity).getRoles()) {
				if (roles.contains(role)) {
					return;
				}
			}
		}
		throw Records.unauthorized("The user \"{0}\" may not run {1}", identity.getUserName(), what);
	}

	/** The bytes of an image at a path of a shared resource. */
	private static byte[] readImage(String sharedResourceName, IFMEPath path) throws FMEServerException {
		IFMESharedResource resource = StandInSession.internal().getSharedResourceManager().getMountPointWithDecryptedSecrets(sharedResourceName);
		File temp = null;
		try {
			temp = File.createTempFile("appimage", ".tmp");
			resource.download(path, temp);
			byte[] bytes = Files.readAllBytes(temp.toPath());
			FMEImageMetadata.createFromInputStream(new ByteArrayInputStream(bytes));
			return bytes;
		} catch (IOException e) {
			throw Records.unprocessable("The file \"{0}\" is not an image: {1}", path.getAbsolutePath(), e.getMessage());
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
	}

	/** Writes stored image bytes to a path of a shared resource. */
	private static void writeImage(byte[] bytes, String what, String sharedResourceName, IFMEPath path) throws FMEServerException {
		if (bytes == null) {
			throw Records.notFound("{0} has no such image", what);
		}
		IFMESharedResource resource = StandInSession.internal().getSharedResourceManager().getMountPointWithDecryptedSecrets(sharedResourceName);
		File temp = null;
		try {
			temp = File.createTempFile("appimage", ".tmp");
			Files.write(temp.toPath(), bytes);
			resource.upload(temp, path);
		} catch (IOException e) {
			throw new FMEServerException(e);
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
	}

	private static byte[] file(String kind, String owner, String fileType) {
		synchronized (store()) {
			return store().files_.get(AppStore.fileKey(kind, owner, fileType));
		}
	}

	private static void file(String kind, String owner, String fileType, byte[] bytes) {
		synchronized (store()) {
			if (bytes == null) {
				store().files_.remove(AppStore.fileKey(kind, owner, fileType));
			} else {
				store().files_.put(AppStore.fileKey(kind, owner, fileType), bytes);
			}
		}
	}

	private static IFMEImageMetadata iconMetadata(byte[] icon, String what) throws FMEServerException {
		if (icon == null) {
			throw Records.notFound("{0} has no icon", what);
		}
		try {
			return FMEImageMetadata.createFromInputStream(new ByteArrayInputStream(icon));
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	// ---- server apps

	private static AppStore.App app(String name) throws FMEServerException {
		synchronized (store()) {
			AppStore.App app = store().apps_.get(name);
			if (app == null) {
				throw Records.notFound("The app \"{0}\" does not exist", name);
			}
			return app;
		}
	}

	private static IFMEServerApp view(AppStore.App app, boolean withTokenValue) throws FMEServerException {
		return new AppViews.App(app, styling(kApp, app.name_, app), token(app.tokenValue_), withTokenValue);
	}

	private static void checkWorkspace(String repository, String workspace) throws FMEServerException {
		IFMERepositoryManager repositories = StandInSession.internal().getRepositoryManager();
		if (repository == null || !repositories.repositoryExists(repository) || workspace == null || !repositories.getRepository(repository).itemExists(workspace)) {
			throw Records.unprocessable("The workspace \"{0}\" of the repository \"{1}\" does not exist", workspace, repository);
		}
	}

	private static AppStore.App stored(IFMEServerApp app, String user) throws FMEServerException {
		Records.name(app.getName(), "app name");
		Records.name(app.getService(), "service");
		checkWorkspace(app.getRepository(), app.getWorkspace());
		AppStore.App stored = new AppStore.App();
		stored.name_ = app.getName();
		stored.repository_ = app.getRepository();
		stored.workspace_ = app.getWorkspace();
		stored.service_ = app.getService();
		stored.requireAuthentication_ = app.requireAuthentication();
		stored.runImmediately_ = app.runImmediately();
		stored.parameters_ = new ArrayList<>(app.getParameters());
		stored.tokenValue_ = app.getTokenValue();
		common(stored, app.getDescription(), app.getAuthorizedRoles(), app.getStyling(), user);
		return stored;
	}

	public void addServerApp(IFMEServerApp app) throws FMEServerException {
		String user = Records.user(session_);
		AppStore.App stored = stored(app, user);
		synchronized (store()) {
			if (store().apps_.containsKey(stored.name_) || store().suites_.containsKey(stored.name_)) {
				throw Records.conflict("An app or app suite \"{0}\" already exists", stored.name_);
			}
			stored.id_ = UUID.randomUUID();
			stored.owner_ = user;
			store().apps_.put(stored.name_, stored);
		}
	}

	public long getNumServerApps() throws FMEServerException {
		synchronized (store()) {
			return store().apps_.size();
		}
	}

	public IFMEServerARApp getServerARApp(String appName) throws FMEServerException {
		throw Records.notFound("The AR app \"{0}\" does not exist", appName);
	}

	public IFMEServerApp getServerApp(String appName) throws FMEServerException {
		return view(app(appName), false);
	}

	public IFMEServerApp getServerAppCaseInsensitiveDecryptToken(String name) throws FMEServerException {
		synchronized (store()) {
			for (AppStore.App app : store().apps_.values()) {
				if (app.name_.equalsIgnoreCase(name)) {
					return view(app, true);
				}
			}
		}
		throw Records.notFound("The app \"{0}\" does not exist", name);
	}

	public void getServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		app(name);
		writeImage(file(kApp, name, fileType.name()), "The app \"" + name + "\"", sharedResourceName, path);
	}

	public IFMEImageMetadata getServerAppIconMetadata(String name) throws FMEServerException {
		app(name);
		return iconMetadata(file(kApp, name, "ICON"), "The app \"" + name + "\"");
	}

	public List<IFMEServerApp> getServerApps() throws FMEServerException {
		return getServerApps(-1, 0);
	}

	public List<IFMEServerApp> getServerApps(int limit, int offset) throws FMEServerException {
		List<AppStore.App> apps;
		synchronized (store()) {
			apps = Records.page(new ArrayList<AppStore.App>(store().apps_.values()), offset, limit);
		}
		List<IFMEServerApp> list = new ArrayList<IFMEServerApp>();
		for (AppStore.App app : apps) {
			list.add(view(app, false));
		}
		return list;
	}

	public void isPermittedToRunServerApp(String name) throws FMEServerException {
		AppStore.App app = app(name);
		permitted("The app \"" + name + "\"", app.owner_, app.requireAuthentication_, app.roles_);
	}

	public void removeServerApp(String name) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			app(name);
			store().apps_.remove(name);
			store().dropFiles(kApp, name);
		}
	}

	public void removeServerAppFile(String name, IFMEServerApp.FileType fileType) throws FMEServerException {
		Records.user(session_);
		app(name);
		if (file(kApp, name, fileType.name()) == null) {
			throw Records.notFound("The app \"{0}\" has no {1} image", name, fileType.name().toLowerCase(Locale.ROOT));
		}
		file(kApp, name, fileType.name(), null);
	}

	public boolean serverAppExists(String name) throws FMEServerException {
		synchronized (store()) {
			return store().apps_.containsKey(name);
		}
	}

	/** Replaces the app; an empty token value keeps the app's token. Id, owner and images stay. */
	public void updateServerApp(IFMEServerApp app) throws FMEServerException {
		String user = Records.user(session_);
		AppStore.App stored = stored(app, user);
		synchronized (store()) {
			AppStore.App old = app(app.getName());
			stored.id_ = old.id_;
			stored.owner_ = old.owner_;
			if (stored.tokenValue_ == null || stored.tokenValue_.isEmpty()) {
				stored.tokenValue_ = old.tokenValue_;
			}
			store().apps_.put(stored.name_, stored);
		}
	}

	public void updateServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		Records.user(session_);
		app(name);
		file(kApp, name, fileType.name(), readImage(sharedResourceName, path));
	}

	public void updateServerAppOwner(String name, String owner) throws FMEServerException {
		Records.user(session_);
		if (!StandInSession.internal().getSecurityManager().userAccountExists(owner)) {
			throw Records.unprocessable("The user \"{0}\" does not exist", owner);
		}
		synchronized (store()) {
			app(name).owner_ = owner;
		}
	}

	// ---- app suites

	private static AppStore.Suite suite(String name) throws FMEServerException {
		synchronized (store()) {
			AppStore.Suite suite = store().suites_.get(name);
			if (suite == null) {
				throw Records.notFound("The app suite \"{0}\" does not exist", name);
			}
			return suite;
		}
	}

	private static IFMEServerAppSuite view(AppStore.Suite suite) {
		List<IFMEServerAppSuiteLink> links = new ArrayList<IFMEServerAppSuiteLink>();
		for (IFMEServerAppSuiteLink link : suite.links_) {
			links.add(new AppViews.Link(link, file(kLink, suite.name_ + "\u0000" + link.getID(), "IMAGE") != null));
		}
		return new AppViews.Suite(suite, styling(kSuite, suite.name_, suite), links);
	}

	private static AppStore.Suite stored(IFMEServerAppSuite suite, String user) throws FMEServerException {
		Records.name(suite.getName(), "app suite name");
		AppStore.Suite stored = new AppStore.Suite();
		stored.name_ = suite.getName();
		stored.requireAuthentication_ = suite.requireAuthentication();
		int position = 0;
		for (IFMEServerAppSuiteLink link : suite.getLinks()) {
			if (link.getLinkType() == IFMEServerAppSuiteLink.LinkType.APP && !store().apps_.containsKey(link.getLink())) {
				throw Records.unprocessable("The app \"{0}\" of a link does not exist", link.getLink());
			}
			Records.name(link.getLink(), "link");
			stored.links_.add(new FMEServerAppSuiteLink(link.getID() == null ? UUID.randomUUID() : link.getID(), link.getTooltip(), link.getLabel(), link.getLink(),
				link.getLinkType(), position++));
		}
		common(stored, suite.getDescription(), suite.getAuthorizedRoles(), suite.getStyling(), user);
		return stored;
	}

	public void addServerAppSuite(IFMEServerAppSuite suite) throws FMEServerException {
		String user = Records.user(session_);
		synchronized (store()) {
			AppStore.Suite stored = stored(suite, user);
			if (store().suites_.containsKey(stored.name_) || store().apps_.containsKey(stored.name_)) {
				throw Records.conflict("An app or app suite \"{0}\" already exists", stored.name_);
			}
			stored.owner_ = user;
			store().suites_.put(stored.name_, stored);
		}
	}

	public long getNumServerAppSuites() throws FMEServerException {
		synchronized (store()) {
			return store().suites_.size();
		}
	}

	public IFMEServerAppSuite getServerAppSuite(String name) throws FMEServerException {
		return view(suite(name));
	}

	public IFMEServerAppSuite getServerAppSuiteCaseInsensitive(String name) throws FMEServerException {
		synchronized (store()) {
			for (AppStore.Suite suite : store().suites_.values()) {
				if (suite.name_.equalsIgnoreCase(name)) {
					return view(suite);
				}
			}
		}
		throw Records.notFound("The app suite \"{0}\" does not exist", name);
	}

	public void getServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		suite(name);
		writeImage(file(kSuite, name, fileType.name()), "The app suite \"" + name + "\"", sharedResourceName, path);
	}

	public IFMEImageMetadata getServerAppSuiteIconMetadata(String name) throws FMEServerException {
		suite(name);
		return iconMetadata(file(kSuite, name, "ICON"), "The app suite \"" + name + "\"");
	}

	private static void link(AppStore.Suite suite, UUID linkID) throws FMEServerException {
		for (IFMEServerAppSuiteLink link : suite.links_) {
			if (link.getID().equals(linkID)) {
				return;
			}
		}
		throw Records.notFound("The app suite \"{0}\" has no link {1}", suite.name_, linkID);
	}

	public void getServerAppSuiteLinkFile(String suiteName, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		link(suite(suiteName), linkID);
		writeImage(file(kLink, suiteName + "\u0000" + linkID, fileType.name()), "The link " + linkID, sharedResourceName, path);
	}

	public List<IFMEServerAppSuite> getServerAppSuites() throws FMEServerException {
		return getServerAppSuites(-1, 0);
	}

	public List<IFMEServerAppSuite> getServerAppSuites(int limit, int offset) throws FMEServerException {
		List<AppStore.Suite> suites;
		synchronized (store()) {
			suites = Records.page(new ArrayList<AppStore.Suite>(store().suites_.values()), offset, limit);
		}
		List<IFMEServerAppSuite> list = new ArrayList<IFMEServerAppSuite>();
		for (AppStore.Suite suite : suites) {
			list.add(view(suite));
		}
		return list;
	}

	public void isPermittedToRunServerAppSuite(String name) throws FMEServerException {
		AppStore.Suite suite = suite(name);
		permitted("The app suite \"" + name + "\"", suite.owner_, suite.requireAuthentication_, suite.roles_);
	}

	public void removeServerAppSuite(String name) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			suite(name);
			store().suites_.remove(name);
			store().dropFiles(kSuite, name);
			store().dropFiles(kLink, name);
		}
	}

	public void removeServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType) throws FMEServerException {
		Records.user(session_);
		suite(name);
		if (file(kSuite, name, fileType.name()) == null) {
			throw Records.notFound("The app suite \"{0}\" has no {1} image", name, fileType.name().toLowerCase(Locale.ROOT));
		}
		file(kSuite, name, fileType.name(), null);
	}

	public void removeServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType) throws FMEServerException {
		Records.user(session_);
		link(suite(name), linkID);
		if (file(kLink, name + "\u0000" + linkID, fileType.name()) == null) {
			throw Records.notFound("The link {0} has no image", linkID);
		}
		file(kLink, name + "\u0000" + linkID, fileType.name(), null);
	}

	public boolean serverAppSuiteExists(String name) throws FMEServerException {
		synchronized (store()) {
			return store().suites_.containsKey(name);
		}
	}

	/** Replaces the suite; owner and images stay (those of links no longer in it go). */
	public void updateServerAppSuite(IFMEServerAppSuite suite) throws FMEServerException {
		String user = Records.user(session_);
		synchronized (store()) {
			AppStore.Suite old = suite(suite.getName());
			AppStore.Suite stored = stored(suite, user);
			stored.owner_ = old.owner_;
			for (IFMEServerAppSuiteLink link : old.links_) {
				boolean kept = false;
				for (IFMEServerAppSuiteLink now : stored.links_) {
					kept |= now.getID().equals(link.getID());
				}
				if (!kept) {
					store().dropFiles(kLink, old.name_ + "\u0000" + link.getID());
				}
			}
			store().suites_.put(stored.name_, stored);
		}
	}

	public void updateServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		Records.user(session_);
		suite(name);
		file(kSuite, name, fileType.name(), readImage(sharedResourceName, path));
	}

	public void updateServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		Records.user(session_);
		link(suite(name), linkID);
		file(kLink, name + "\u0000" + linkID, fileType.name(), readImage(sharedResourceName, path));
	}

	// ---- automation apps

	private static AppStore.AutomationApp automationApp(UUID id) throws FMEServerException {
		synchronized (store()) {
			AppStore.AutomationApp app = id == null ? null : store().automationApps_.get(id);
			if (app == null) {
				throw Records.notFound("The automation app {0} does not exist", id);
			}
			return app;
		}
	}

	private static IFMEServerAutomationApp view(AppStore.AutomationApp app, boolean withTokenValue) throws FMEServerException {
		String automation = "";
		boolean enabled = false;
		try {
			IFMEAutomation theAutomation = StandInSession.internal().getAutomationManager().getAutomation(app.automationId_);
			automation = theAutomation.getName();
			enabled = theAutomation.getIsEnabled();
		} catch (FMEServerException e) {
			if (e.getExceptionType() != FMEServerException.FMEServerExceptionType.NOT_FOUND) {
				throw e;
			}
		}
		return new AppViews.AutomationApp(app, styling(kAutomationApp, app.id_.toString(), app), token(app.tokenValue_), automation, enabled, withTokenValue);
	}

	private static AppStore.AutomationApp stored(IFMEServerAutomationApp app, String user) throws FMEServerException {
		Records.name(app.getName(), "automation app name");
		if (app.getID() == null) {
			throw Records.unprocessable("The automation app needs an id");
		}
		if (app.getAutomationID() == null) {
			throw Records.unprocessable("The automation app needs an automation");
		}
		StandInSession.internal().getAutomationManager().getAutomation(app.getAutomationID());
		AppStore.AutomationApp stored = new AppStore.AutomationApp();
		stored.id_ = app.getID();
		stored.name_ = app.getName();
		stored.automationId_ = app.getAutomationID();
		stored.tokenName_ = app.getToken();
		stored.tokenValue_ = app.getTokenValue();
		stored.runImmediately_ = app.getRunImmediately();
		stored.parameters_ = new ArrayList<>(app.getParameters());
		common(stored, app.getDescription(), app.getAuthorizedRoles(), app.getStyling(), user);
		return stored;
	}

	public void addServerAutomationApp(IFMEServerAutomationApp automationApp) throws FMEServerException {
		String user = Records.user(session_);
		AppStore.AutomationApp stored = stored(automationApp, user);
		checkNewServerAutomationAppNameValid(null, stored.name_);
		synchronized (store()) {
			if (store().automationApps_.containsKey(stored.id_)) {
				throw Records.conflict("The automation app {0} already exists", stored.id_);
			}
			stored.owner_ = user;
			store().automationApps_.put(stored.id_, stored);
		}
	}

	public void checkNewServerAutomationAppNameValid(UUID id, String name) throws FMEServerException {
		synchronized (store()) {
			for (AppStore.AutomationApp app : store().automationApps_.values()) {
				if (app.name_.equalsIgnoreCase(name) && !app.id_.equals(id)) {
					throw Records.conflict("An automation app \"{0}\" already exists", name);
				}
			}
		}
	}

	public long getNumServerAutomationApps() throws FMEServerException {
		synchronized (store()) {
			return store().automationApps_.size();
		}
	}

	public IFMEServerAutomationApp getServerAutomationApp(UUID id) throws FMEServerException {
		return view(automationApp(id), false);
	}

	public IFMEServerAutomationApp getServerAutomationAppCaseInsensitiveDecryptToken(String name) throws FMEServerException {
		AppStore.AutomationApp found = null;
		synchronized (store()) {
			for (AppStore.AutomationApp app : store().automationApps_.values()) {
				if (app.name_.equalsIgnoreCase(name)) {
					found = app;
				}
			}
		}
		if (found == null) {
			throw Records.notFound("The automation app \"{0}\" does not exist", name);
		}
		return view(found, true);
	}

	public void getServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		automationApp(id);
		writeImage(file(kAutomationApp, id.toString(), fileType.name()), "The automation app " + id, sharedResourceName, path);
	}

	public List<IFMEServerAutomationApp> getServerAutomationApps() throws FMEServerException {
		return getServerAutomationApps(-1, 0);
	}

	public List<IFMEServerAutomationApp> getServerAutomationApps(int limit, int offset) throws FMEServerException {
		List<AppStore.AutomationApp> apps;
		synchronized (store()) {
			apps = Records.page(new ArrayList<AppStore.AutomationApp>(store().automationApps_.values()), offset, limit);
		}
		List<IFMEServerAutomationApp> list = new ArrayList<IFMEServerAutomationApp>();
		for (AppStore.AutomationApp app : apps) {
			list.add(view(app, false));
		}
		return list;
	}

	/** An automation app always requires a signed-in user allowed by its roles. */
	public void isPermittedToRunServerAutomationApp(UUID id) throws FMEServerException {
		AppStore.AutomationApp app = automationApp(id);
		permitted("The automation app \"" + app.name_ + "\"", app.owner_, true, app.roles_);
	}

	public void removeServerAutomationApp(UUID id) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			automationApp(id);
			store().automationApps_.remove(id);
			store().dropFiles(kAutomationApp, id.toString());
		}
	}

	public void removeServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType) throws FMEServerException {
		Records.user(session_);
		automationApp(id);
		if (file(kAutomationApp, id.toString(), fileType.name()) == null) {
			throw Records.notFound("The automation app {0} has no {1} image", id, fileType.name().toLowerCase(Locale.ROOT));
		}
		file(kAutomationApp, id.toString(), fileType.name(), null);
	}

	public boolean serverAutomationAppExists(UUID id) throws FMEServerException {
		synchronized (store()) {
			return id != null && store().automationApps_.containsKey(id);
		}
	}

	/** Replaces the automation app; an empty token value keeps its token. Owner and images stay. */
	public void updateServerAutomationApp(IFMEServerAutomationApp automationApp) throws FMEServerException {
		String user = Records.user(session_);
		AppStore.AutomationApp stored = stored(automationApp, user);
		checkNewServerAutomationAppNameValid(stored.id_, stored.name_);
		synchronized (store()) {
			AppStore.AutomationApp old = automationApp(stored.id_);
			stored.owner_ = old.owner_;
			if (stored.tokenValue_ == null || stored.tokenValue_.isEmpty()) {
				stored.tokenValue_ = old.tokenValue_;
				stored.tokenName_ = old.tokenName_;
			}
			store().automationApps_.put(stored.id_, stored);
		}
	}

	public void updateServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException {
		Records.user(session_);
		automationApp(id);
		file(kAutomationApp, id.toString(), fileType.name(), readImage(sharedResourceName, path));
	}
}
