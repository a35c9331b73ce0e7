// Stands in for the core server's repository storage: repositories, items and resources on disk under data/repositories, services and registrations.
package COM.elrolix.fmeserver.standin.repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The repositories on disk, under the data folder's "repositories":
 * <pre>
 * data/repositories/&lt;repository&gt;/                      a repository
 * data/repositories/&lt;repository&gt;/.repository.properties  its description, owner, shareable
 * data/repositories/&lt;repository&gt;/&lt;item&gt;                 an item's file (roads.fmw, x.fds, x.fmx, x.fmwt)
 * data/repositories/&lt;repository&gt;/.items/&lt;item&gt;/item.properties   publish date, publisher, GUID, services
 * data/repositories/&lt;repository&gt;/.items/&lt;item&gt;/properties.txt    properties set with updatePropertyAccessor
 * data/repositories/&lt;repository&gt;/.items/&lt;item&gt;/resources/&lt;name&gt; the item's resources
 * </pre>
 * A folder copied in by hand is a repository; an item file without item.properties counts as
 * published by nobody at its file time, registered with the services its file names. Services
 * (the web services and REST, with URL patterns at localhost and the port of -Dport, 8080 by
 * default), favourites and recently run workspaces are kept in memory.
 */
final class RepositoryStore {
	private static final String kRepositoryFile = ".repository.properties";
	private static final String kItemsFolder = ".items";

	static final class ItemMeta {
		long published_;
		String userName_;
		String guid_;
		List<String> services_;
		FMEPropertyAccessor properties_;
	}

	private final Map<String, StandInService> services_ = new LinkedHashMap<String, StandInService>();
	private final Map<String, Set<String>> favorites_ = new LinkedHashMap<String, Set<String>>();
	private final Map<String, LinkedList<String>> recent_ = new LinkedHashMap<String, LinkedList<String>>();

	static RepositoryStore get() {
		return StandInState.get().getStore(RepositoryStore.class, RepositoryStore::new);
	}

	private RepositoryStore() {
		String base = "http://localhost:" + Integer.getInteger("port", 8080);
		String[][] defaults = {
			{ "fmedatadownload", "Data Download", "Runs a workspace and gives a link to its zipped output", "/fmedatadownload" },
			{ "fmedatastreaming", "Data Streaming", "Runs a workspace and streams its output back", "/fmedatastreaming" },
			{ "fmejobsubmitter", "Job Submitter", "Runs a workspace and answers its job id and status", "/fmejobsubmitter" },
			{ "fmenotification", "Notification Service", "Runs a workspace with a notification topic", "/fmenotification" },
			{ "fmekmllink", "KML Network Link", "Gives a KML network link to the streaming service", "/fmekmllink" },
			{ "fmecatalog", "Catalog Service", "Lists the registered repository items", "/fmecatalog" },
			{ "fmedataupload", "Data Upload", "Uploads files for a workspace to read", "/fmedataupload" },
			{ "fmewms", "OGC WMS", "OGC Web Map Service", "/fmeogc/wms" },
			{ "fmewfs", "OGC WFS", "OGC Web Feature Service", "/fmeogc/wfs" },
			{ "fmerest", "REST API", "The REST API", "/fmerest" }
		};
		for (String[] d : defaults) {
			StandInService service = new StandInService(d[0], d[1], d[2], base + d[3]);
			if ("fmecatalog".equals(d[0])) {
				for (IFMEItem.ItemType type : IFMEItem.ItemType.values()) {
					service.setIsItemRegistrationAllowed(type, type != IFMEItem.ItemType.UNKNOWN);
				}
			}
			services_.put(d[0], service);
		}
	}

	// ---- access

	static IFMEIdentity identity(StandInSession session) throws FMEServerException {
		return session.signedIn();
	}

	// ---- repositories

	private static File root() {
		return StandInState.get().getRepositoriesFolder();
	}

	static void checkName(String what, String name) throws FMEServerException {
		StandInErrors.requireName(what, name);
		if (!FMEServerUtils.isLegalName(name) || name.startsWith(".")) {
			throw StandInErrors.unprocessable("\"" + name + "\" is not a legal " + what + " name");
		}
	}

	File repositoryFolder(String name) throws FMEServerException {
		if (name == null || !FMEServerUtils.isLegalName(name) || name.startsWith(".")) {
			throw StandInErrors.notFound("The repository", name);
		}
		File folder = new File(root(), name);
		if (!folder.isDirectory()) {
			throw StandInErrors.notFound("The repository", name);
		}
		return folder;
	}

	synchronized boolean repositoryExists(String name) {
		return name != null && FMEServerUtils.isLegalName(name) && !name.startsWith(".") && new File(root(), name).isDirectory();
	}

	synchronized List<String> repositories() {
		List<String> names = new ArrayList<String>();
		File[] folders = root().listFiles(File::isDirectory);
		if (folders != null) {
			for (File folder : folders) {
				if (!folder.getName().startsWith(".")) {
					names.add(folder.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	synchronized Properties repositoryInfo(String name) throws FMEServerException {
		return load(new File(repositoryFolder(name), kRepositoryFile));
	}

	synchronized void addRepository(StandInSession session, String name, String description) throws FMEServerException {
		IFMEIdentity identity = identity(session);
		checkName("repository", name);
		File folder = new File(root(), name);
		if (folder.exists()) {
			throw StandInErrors.conflict("The repository", name);
		}
		if (!folder.mkdirs()) {
			throw new FMEServerException("Cannot make the repository folder " + folder);
		}
		Properties info = new Properties();
		info.setProperty("description", description == null ? "" : description);
		info.setProperty("owner", identity.getUserName());
		info.setProperty("shareable", "true");
		store(new File(folder, kRepositoryFile), info);
	}

	synchronized void updateRepository(StandInSession session, String name, String description) throws FMEServerException {
		checkOwner(session, name);
		Properties info = repositoryInfo(name);
		info.setProperty("description", description == null ? "" : description);
		store(new File(repositoryFolder(name), kRepositoryFile), info);
	}

	synchronized boolean removeRepository(StandInSession session, String name) throws FMEServerException {
		if (!repositoryExists(name)) {
			return false;
		}
		checkOwner(session, name);
		deleteTree(repositoryFolder(name));
		return true;
	}

	/** The owner of the repository (or an administrator) may change it. */
	private void checkOwner(StandInSession session, String name) throws FMEServerException {
		IFMEIdentity identity = identity(session);
		String owner = repositoryInfo(name).getProperty("owner");
		if (owner != null && !owner.equalsIgnoreCase(identity.getUserName()) && !StandInSecurityManager.isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not change the repository \"" + name + "\"");
		}
	}

	// ---- items

	File itemFile(String repository, String item) throws FMEServerException {
		File folder = repositoryFolder(repository);
		if (item == null || !FMEServerUtils.isLegalName(item) || item.startsWith(".") || FMEItem.getItemType(item) == IFMEItem.ItemType.UNKNOWN) {
			throw StandInErrors.notFound("The item", item);
		}
		File file = new File(folder, item);
		if (!file.isFile()) {
			throw StandInErrors.notFound("The item", repository + "/" + item);
		}
		return file;
	}

	synchronized boolean itemExists(String repository, String item) throws FMEServerException {
		repositoryFolder(repository);
		try {
			itemFile(repository, item);
			return true;
		} catch (FMEServerException e) {
			return false;
		}
	}

	synchronized List<String> items(String repository) throws FMEServerException {
		List<String> names = new ArrayList<String>();
		File[] files = repositoryFolder(repository).listFiles(File::isFile);
		if (files != null) {
			for (File file : files) {
				if (!file.getName().startsWith(".") && FMEItem.getItemType(file.getName()) != IFMEItem.ItemType.UNKNOWN) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	synchronized StandInItem item(StandInSession session, String repository, String item) throws FMEServerException {
		File file = itemFile(repository, item);
		return new StandInItem(session, repository, item, file, meta(repository, item, file), resources(repository, item));
	}

	private File itemFolder(String repository, String item) throws FMEServerException {
		return new File(new File(repositoryFolder(repository), kItemsFolder), item);
	}

	private ItemMeta meta(String repository, String item, File file) throws FMEServerException {
		File folder = itemFolder(repository, item);
		Properties p = load(new File(folder, "item.properties"));
		ItemMeta meta = new ItemMeta();
		meta.published_ = p.getProperty("published") != null ? Long.parseLong(p.getProperty("published")) : file.lastModified();
		meta.userName_ = p.getProperty("userName");
		meta.guid_ = p.getProperty("guid", UUID.nameUUIDFromBytes((repository + "/" + item).getBytes(StandardCharsets.UTF_8)).toString());
		if (p.getProperty("services") != null) {
			meta.services_ = new ArrayList<String>();
			for (String s : p.getProperty("services").split(",")) {
				if (!s.isEmpty()) {
					meta.services_.add(s);
				}
			}
		}
		File properties = new File(folder, "properties.txt");
		if (properties.isFile()) {
			meta.properties_ = readProperties(properties);
		}
		return meta;
	}

	/** Adds (update false) or replaces (update true) the item with a copy of the file. */
	synchronized void putItem(StandInSession session, String repository, String item, String fileName, boolean update) throws FMEServerException {
		IFMEIdentity identity = identity(session);
		File folder = repositoryFolder(repository);
		checkName("item", item);
		if (FMEItem.getItemType(item) == IFMEItem.ItemType.UNKNOWN) {
			throw StandInErrors.unprocessable("\"" + item + "\" is not an item name (.fmw, .fds, .fmx or .fmwt)");
		}
		File source = new File(StandInErrors.require("item file", fileName));
		if (!source.isFile()) {
			throw StandInErrors.unprocessable("The file " + fileName + " does not exist");
		}
		File target = new File(folder, item);
		if (update != target.isFile()) {
			throw update ? StandInErrors.notFound("The item", repository + "/" + item) : StandInErrors.conflict("The item", repository + "/" + item);
		}
		copy(source, target);
		File meta = new File(itemFolder(repository, item), "item.properties");
		Properties p = load(meta);
		p.setProperty("published", Long.toString(System.currentTimeMillis()));
		p.setProperty("userName", identity.getUserName());
		if (!update) {
			p.setProperty("guid", UUID.randomUUID().toString());
			List<String> declared = new StandInItem(session, repository, item, target, new ItemMeta(), Collections.<IFMEResource>emptyList()).getDeclaredServices();
			p.setProperty("services", String.join(",", declared));
			new File(itemFolder(repository, item), "properties.txt").delete();
		}
		store(meta, p);
	}

	synchronized boolean removeItem(StandInSession session, String repository, String item) throws FMEServerException {
		identity(session);
		if (!itemExists(repository, item)) {
			return false;
		}
		itemFile(repository, item).delete();
		deleteTree(itemFolder(repository, item));
		String key = repository + "/" + item;
		for (Set<String> favorites : favorites_.values()) {
			favorites.remove(key);
		}
		for (List<String> recent : recent_.values()) {
			recent.remove(key);
		}
		return true;
	}

	synchronized boolean copyItem(String repository, String item, String destPath) throws FMEServerException {
		File file;
		try {
			file = itemFile(repository, item);
		} catch (FMEServerException e) {
			if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.NOT_FOUND && repositoryExists(repository)) {
				return false;
			}
			throw e;
		}
		copy(file, new File(StandInErrors.require("destination path", destPath)));
		return true;
	}

	synchronized void updateItemProperties(StandInSession session, String repository, String item, IFMEPropertyAccessor properties) throws FMEServerException {
		identity(session);
		itemFile(repository, item);
		File folder = itemFolder(repository, item);
		StringBuilder text = new StringBuilder();
		for (IFMEProperty prop : properties.getAllPropertyObjects()) {
			text.append(escape(prop.getCategory())).append('\t').append(escape(prop.getName())).append('\t').append(escape(prop.getValue()));
			for (String attribute : prop.getAllAttributeNames()) {
				text.append('\t').append(escape(attribute)).append('\t').append(escape(prop.getAttribute(attribute)));
			}
			text.append('\n');
		}
		write(new File(folder, "properties.txt"), text.toString());
	}

	private static String escape(String s) {
		return s == null ? "\\0" : s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		if ("\\0".equals(s)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static FMEPropertyAccessor readProperties(File file) throws FMEServerException {
		FMEPropertyAccessor accessor = new FMEPropertyAccessor();
		try (BufferedReader reader = new BufferedReader(new StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\t", -1);
				if (parts.length < 3) {
					continue;
				}
				accessor.setProperty(unescape(parts[0]), unescape(parts[1]), unescape(parts[2]));
				IFMEProperty prop = accessor.getPropertyObject(unescape(parts[0]), unescape(parts[1]));
				for (int i = 3; i + 1 < parts.length; i += 2) {
					prop.setAttribute(unescape(parts[i]), unescape(parts[i + 1]));
				}
			}
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
		return accessor;
	}

	// ---- resources

	private File resourceFile(String repository, String item, String resource) throws FMEServerException {
		itemFile(repository, item);
		if (resource == null || resource.isEmpty() || resource.contains("/") || resource.contains("\\") || resource.equals(".") || resource.equals("..")) {
			throw StandInErrors.notFound("The resource", resource);
		}
		return new File(new File(itemFolder(repository, item), "resources"), resource);
	}

	synchronized List<IFMEResource> resources(String repository, String item) throws FMEServerException {
		List<IFMEResource> resources = new ArrayList<IFMEResource>();
		File[] files = new File(itemFolder(repository, item), "resources").listFiles(File::isFile);
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				resources.add(new StandInResource(file.getName(), file.length()));
			}
		}
		return resources;
	}

	synchronized void putResource(StandInSession session, String repository, String item, String resource, String fileName, boolean update) throws FMEServerException {
		identity(session);
		File target;
		try {
			target = resourceFile(repository, item, resource);
		} catch (FMEServerException e) {
			if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.NOT_FOUND && itemExists(repository, item)) {
				throw StandInErrors.unprocessable("\"" + resource + "\" is not a resource name");
			}
			throw e;
		}
		File source = new File(StandInErrors.require("resource file", fileName));
		if (!source.isFile()) {
			throw StandInErrors.unprocessable("The file " + fileName + " does not exist");
		}
		if (update != target.isFile()) {
			throw update ? StandInErrors.notFound("The resource", resource) : StandInErrors.conflict("The resource", resource);
		}
		copy(source, target);
	}

	synchronized StandInResource resource(String repository, String item, String resource) throws FMEServerException {
		File file = resourceFile(repository, item, resource);
		if (!file.isFile()) {
			throw StandInErrors.notFound("The resource", resource);
		}
		return new StandInResource(file.getName(), file.length());
	}

	synchronized boolean resourceExists(String repository, String item, String resource) throws FMEServerException {
		return resourceFile(repository, item, resource).isFile();
	}

	synchronized boolean copyResource(String repository, String item, String resource, String destPath) throws FMEServerException {
		File file = resourceFile(repository, item, resource);
		if (!file.isFile()) {
			return false;
		}
		copy(file, new File(StandInErrors.require("destination path", destPath)));
		return true;
	}

	synchronized boolean removeResource(StandInSession session, String repository, String item, String resource) throws FMEServerException {
		identity(session);
		return resourceFile(repository, item, resource).delete();
	}

	// ---- services and registrations

	synchronized List<StandInService> services(StandInSession session) {
		List<StandInService> list = new ArrayList<StandInService>();
		for (StandInService service : services_.values()) {
			list.add(service.copy(session));
		}
		return list;
	}

	synchronized StandInService service(StandInSession session, String name) throws FMEServerException {
		StandInService service = services_.get(name);
		if (service == null) {
			throw StandInErrors.notFound("The service", name);
		}
		return service.copy(session);
	}

	synchronized boolean serviceExists(String name) {
		return services_.containsKey(name);
	}

	synchronized void putService(StandInSession session, StandInService service, boolean update) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session, update ? "change services" : "add services");
		checkName("service", service.getName());
		if (update != services_.containsKey(service.getName())) {
			throw update ? StandInErrors.notFound("The service", service.getName()) : StandInErrors.conflict("The service", service.getName());
		}
		services_.put(service.getName(), service);
	}

	synchronized boolean removeService(StandInSession session, String name) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session, "remove services");
		return services_.remove(name) != null;
	}

	synchronized void updateServiceProperties(StandInSession session, String name, FMEPropertyAccessor properties) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session, "change services");
		StandInService service = services_.get(name);
		if (service == null) {
			throw StandInErrors.notFound("The service", name);
		}
		StandInService updated = service.copy(null);
		updated.updatePropertyAccessor(properties);
		services_.put(name, updated);
	}

	/** The services the item is registered with. */
	synchronized List<String> registrations(String repository, String item) throws FMEServerException {
		File file = itemFile(repository, item);
		ItemMeta meta = meta(repository, item, file);
		List<String> services = meta.services_ != null ? meta.services_
				: new StandInItem(null, repository, item, file, meta, Collections.<IFMEResource>emptyList()).getDeclaredServices();
		List<String> known = new ArrayList<String>();
		for (String s : services) {
			if (services_.containsKey(s)) {
				known.add(s);
			}
		}
		return known;
	}

	synchronized void register(StandInSession session, String service, String repository, String item, boolean register) throws FMEServerException {
		identity(session);
		StandInService definition = services_.get(service);
		if (definition == null) {
			throw StandInErrors.notFound("The service", service);
		}
		itemFile(repository, item);
		if (register && !definition.getIsItemRegistrationAllowed(FMEItem.getItemType(item))) {
			throw StandInErrors.unprocessable("The service \"" + service + "\" takes no items like \"" + item + "\"");
		}
		Set<String> services = new LinkedHashSet<String>(registrations(repository, item));
		boolean changed = register ? services.add(service) : services.remove(service);
		if (!changed && !register) {
			throw StandInErrors.notFound("The registration of \"" + item + "\" with", service);
		}
		File meta = new File(itemFolder(repository, item), "item.properties");
		Properties p = load(meta);
		p.setProperty("services", String.join(",", services));
		store(meta, p);
	}

	synchronized ArrayList<IFMEItem> registeredItems(StandInSession session, String service, String itemType) throws FMEServerException {
		if (!services_.containsKey(service)) {
			throw StandInErrors.notFound("The service", service);
		}
		ArrayList<IFMEItem> items = new ArrayList<IFMEItem>();
		for (String repository : repositories()) {
			for (String item : items(repository)) {
				if ((itemType == null || FMEItem.getItemType(item).name().equalsIgnoreCase(itemType)) && registrations(repository, item).contains(service)) {
					items.add(item(session, repository, item));
				}
			}
		}
		return items;
	}

	// ---- favourites and recent workspaces

	synchronized void favorite(String user, String repository, String item, boolean add) throws FMEServerException {
		itemFile(repository, item);
		Set<String> favorites = favorites_.computeIfAbsent(user.toLowerCase(Locale.ROOT), k -> new LinkedHashSet<String>());
		if (add) {
			favorites.add(repository + "/" + item);
		} else {
			favorites.remove(repository + "/" + item);
		}
	}

	synchronized List<String[]> favorites(String user) {
		return split(favorites_.get(user == null ? "" : user.toLowerCase(Locale.ROOT)));
	}

	synchronized void ran(String user, String repository, String item) {
		if (user == null) {
			return;
		}
		LinkedList<String> recent = recent_.computeIfAbsent(user.toLowerCase(Locale.ROOT), k -> new LinkedList<String>());
		String key = repository + "/" + item;
		recent.remove(key);
		recent.addFirst(key);
		while (recent.size() > 20) {
			recent.removeLast();
		}
	}

	synchronized List<String[]> recent(String user) {
		return split(recent_.get(user == null ? "" : user.toLowerCase(Locale.ROOT)));
	}

	private static List<String[]> split(java.util.Collection<String> keys) {
		List<String[]> list = new ArrayList<String[]>();
		if (keys != null) {
			for (String key : keys) {
				int slash = key.indexOf('/');
				list.add(new String[] { key.substring(0, slash), key.substring(slash + 1) });
			}
		}
		return list;
	}

	// ---- files

	private static Properties load(File file) throws FMEServerException {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream in = Files.newInputStream(file.toPath())) {
				p.load(in);
			} catch (IOException e) {
				throw new FMEServerException(e);
			}
		}
		return p;
	}

	private static void store(File file, Properties p) throws FMEServerException {
		file.getParentFile().mkdirs();
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			p.store(out, null);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	private static void write(File file, String text) throws FMEServerException {
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	private static void copy(File from, File to) throws FMEServerException {
		try {
			File parent = to.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
