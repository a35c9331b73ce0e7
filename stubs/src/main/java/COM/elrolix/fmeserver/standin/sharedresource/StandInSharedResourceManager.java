// Stands in for the core server: the shared resources and their types.
package COM.elrolix.fmeserver.standin.sharedresource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.S3FileSystem;
import COM.elrolix.fmeserver.api.FMEParameter;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.event.EventKind;
import COM.elrolix.fmeserver.standin.event.SystemEvents;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * The shared resources (see SharedResourceStore for the defaults and secrets, StandInSharedResource
 * for their files) and their types: FILE and NETWORK (a folder, DIR) and AWS_S3 (BUCKET, FOLDER,
 * ACCESS_KEY_ID, SECRET_ACCESS_KEY). A resource needs a known type, a name and its type's required
 * keywords (UNPROCESSABLE_REQUEST); a duplicate raises CONFLICT, a missing one NOT_FOUND, and the
 * server's own resources can be neither changed nor removed (CONFLICT). An added resource is
 * registered as an application resource of the category SharedResources, and unregistered when
 * removed. Lists are paged by the directive SHAREDRESOURCE_LIMIT. Adding, changing and removing a
 * resource are system events.
 */
public class StandInSharedResourceManager implements IFMESharedResourceManager {
	private static final String kCategory = "SharedResources";

	private final StandInSession session_;

	public StandInSharedResourceManager(StandInSession session) {
		session_ = session;
	}

	private static IFMESecurityManager security() {
		return StandInSession.internal().getSecurityManager();
	}

	private static SharedResourceStore store() {
		return StandInState.get().getStore(SharedResourceStore.class, SharedResourceStore::new);
	}

	/** The keywords of each type: name, gui type, whether it is required, description. */
	private static final Map<String, String[][]> kTypes = new LinkedHashMap<String, String[][]>();
	static {
		kTypes.put("FILE", new String[][] { { "DIR", "DIRNAME", "true", "The folder of the resource on the server's disk" } });
		kTypes.put("NETWORK", new String[][] { { "DIR", "DIRNAME", "true", "The network folder of the resource" } });
		kTypes.put(StandInSharedResource.kS3, new String[][] { { "BUCKET", "TEXT", "true", "The S3 bucket" },
			{ "FOLDER", "TEXT", "false", "The folder of the bucket the resource starts at" },
			{ "ACCESS_KEY_ID", "TEXT", "true", "The access key" }, { "SECRET_ACCESS_KEY", "PASSWORD", "true", "The secret of the access key" } });
	}

	private static boolean isSecret(String type, String keyword) {
		String[][] keywords = kTypes.get(type);
		if (keywords != null) {
			for (String[] definition : keywords) {
				if (definition[0].equals(keyword)) {
					return definition[1].equals("PASSWORD");
				}
			}
		}
		return false;
	}

	private static StandInSharedResource handOut(SharedResourceStore.Record record, boolean decrypted) {
		FMEPropertyAccessor properties = Records.copy(record.properties_);
		if (!decrypted) {
			for (IFMEProperty prop : properties.getAllPropertyObjects(SharedResourceStore.kKeywords)) {
				if (isSecret(record.type_, prop.getName()) && prop.getValue() != null && !prop.getValue().isEmpty()) {
					prop.setValue(store().encrypt(prop.getValue()));
				}
			}
		}
		return new StandInSharedResource(record.type_, record.name_, record.displayName_, record.description_, record.migratable_, record.owner_,
			record.shareable_, record.updatable_, properties);
	}

	/** A checked record of a resource as given, secrets in clear. */
	private static SharedResourceStore.Record record(IFMESharedResource resource, String owner, boolean shareable) throws FMEServerException {
		Records.name(resource.getName(), "resource name");
		String[][] keywords = kTypes.get(resource.getType());
		if (keywords == null) {
			throw Records.unprocessable("The resource type \"{0}\" is not known", resource.getType());
		}
		FMEPropertyAccessor properties = Records.copy(resource.getPropertyAccessor());
		for (IFMEProperty prop : properties.getAllPropertyObjects(SharedResourceStore.kKeywords)) {
			prop.setValue(store().decrypt(prop.getValue()));
		}
		for (String[] definition : keywords) {
			String value = properties.getProperty(SharedResourceStore.kKeywords, definition[0]);
			if (Boolean.parseBoolean(definition[2]) && (value == null || value.trim().isEmpty())) {
				throw Records.unprocessable("The resource \"{0}\" of type {1} needs {2}", resource.getName(), resource.getType(), definition[0]);
			}
		}
		return new SharedResourceStore.Record(resource.getType(), resource.getName(), resource.getDisplayName() == null ? resource.getName() : resource.getDisplayName(),
			resource.getDescription(), resource.isMigratable(), owner, shareable, true, properties);
	}

	private static void changed(String action, String name, String user) throws FMEServerException {
		Map<String, String> header = new LinkedHashMap<String, String>();
		header.put("action", action);
		header.put("name", name);
		header.put("user", user);
		SystemEvents.raise(EventKind.RESOURCE_CONNECTION_CHANGED, header, "");
	}

	public void addSharedResource(IFMESharedResource mountPoint) throws FMEServerException {
		String user = Records.user(session_);
		SharedResourceStore.Record record = record(mountPoint, user, true);
		synchronized (store()) {
			if (store().resources_.containsKey(record.name_)) {
				throw Records.conflict("The shared resource \"{0}\" already exists", record.name_);
			}
			// a resource is also the application resource of that name in the category SharedResources, owned by its maker
			IFMEApplicationResource resource = security().createApplicationResource(record.name_, record.name_, record.name_, kCategory);
			resource.setOwner(user);
			security().addApplicationResource(resource);
			store().resources_.put(record.name_, record);
		}
		changed("add", record.name_, user);
	}

	private static SharedResourceStore.Record find(String name) throws FMEServerException {
		synchronized (store()) {
			SharedResourceStore.Record record = store().resources_.get(name);
			if (record == null) {
				throw Records.notFound("The shared resource \"{0}\" does not exist", name);
			}
			return record;
		}
	}

	public void copy(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException {
		transfer(handOut(find(mountPointNameSrc), true), mountPointPathSrc, handOut(find(mountPointNameDest), true), mountPointPathDest, false);
	}

	/** Copies or moves a path of one resource to a path (into it, when a folder) of another of the same type. */
	static void transfer(StandInSharedResource source, IFMEPath sourcePath, StandInSharedResource target, IFMEPath targetPath, boolean move) throws FMEServerException {
		if (!source.getType().equals(target.getType())) {
			throw Records.unprocessable("Files cannot be copied between resources of types {0} and {1}", source.getType(), target.getType());
		}
		if (!source.exists(sourcePath)) {
			throw Records.notFound("The path \"{0}\" does not exist in the resource \"{1}\"", sourcePath.getAbsolutePath(), source.getName());
		}
		try {
			if (StandInSharedResource.kS3.equals(source.getType())) {
				if (move) {
					S3FileSystem.move(source.client(), source.bucket(), source.key(sourcePath), target.bucket(), target.key(targetPath));
				} else {
					S3FileSystem.copy(source.client(), source.bucket(), source.key(sourcePath), target.bucket(), target.key(targetPath));
				}
				return;
			}
			File from = new File(source.root(), sourcePath.getAbsolutePath());
			File into = new File(target.root(), targetPath.getAbsolutePath());
			if (!source.fileSystem().isPathValid(source.root(), sourcePath.getAbsolutePath()) || !target.fileSystem().isPathValid(target.root(), targetPath.getAbsolutePath())) {
				throw Records.unprocessable("A path is outside its resource");
			}
			if (from.isDirectory() && (into.getAbsoluteFile().toPath().normalize().startsWith(from.getAbsoluteFile().toPath().normalize()))) {
				throw Records.unprocessable("A folder cannot be put into itself");
			}
			if (move) {
				source.fileSystem().move(from.getAbsolutePath(), into.getAbsolutePath());
			} else {
				source.fileSystem().copy(from.getAbsolutePath(), into.getAbsolutePath());
			}
		} catch (IOException | InterruptedException e) {
			throw new FMEServerException(e);
		}
	}

	public IFMESharedResource createSharedResource(String resourceType, String name, String displayName, String description, boolean migratable) {
		return new StandInSharedResource(resourceType, name, displayName, description, migratable, Records.userOrNull(session_), true, true, new FMEPropertyAccessor());
	}

	private static IFMESharedResourceUrlParam s3UrlParameters(String what) {
		final List<IFMEParameter> parameters = Arrays.<IFMEParameter>asList(
			new FMEParameter("EXPIRATION", "INTEGER", "3600", "How many seconds the " + what + " URL stays valid", null, null, false, true));
		return new IFMESharedResourceUrlParam() {
			public Collection<IFMEParameter> getParameters() {
				return new ArrayList<IFMEParameter>(parameters);
			}

			public String getType() {
				return StandInSharedResource.kS3;
			}
		};
	}

	public List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList() throws FMEServerException {
		return Arrays.asList(s3UrlParameters("download"));
	}

	public IFMESharedResource getMountPointWithDecryptedSecrets(String name) throws FMEServerException {
		return handOut(find(name), true);
	}

	public long getNumSharedResources(Map<String,String> filter) throws FMEServerException {
		return store().list().size();
	}

	public long getNumSharedResourcesOwned(String owner, Map<String,String> filter) throws FMEServerException {
		return owned(owner).size();
	}

	public IFMESharedResource getSharedResource(String uid) throws FMEServerException {
		return handOut(find(uid), false);
	}

	public List<IFMESharedResourceType> getSharedResourceTypes() throws FMEServerException {
		List<IFMESharedResourceType> types = new ArrayList<IFMESharedResourceType>();
		for (Map.Entry<String, String[][]> entry : kTypes.entrySet()) {
			final String name = entry.getKey();
			final List<IFMEParameter> parameters = new ArrayList<IFMEParameter>();
			for (String[] definition : entry.getValue()) {
				parameters.add(new FMEParameter(definition[0], definition[1], "", definition[3], null, null, false, !Boolean.parseBoolean(definition[2])));
			}
			types.add(new IFMESharedResourceType() {
				public String getDescription() {
					return name.equals("FILE") ? "A folder on the server's disk" : name.equals("NETWORK") ? "A folder on the network" : "An Amazon S3 bucket";
				}

				public String getName() {
					return name;
				}

				public List<IFMEParameter> getParameters() {
					return new ArrayList<IFMEParameter>(parameters);
				}
			});
		}
		return types;
	}

	public List<IFMESharedResource> getSharedResources(Map<String,String> filterParams) throws FMEServerException {
		List<IFMESharedResource> list = new ArrayList<IFMESharedResource>();
		for (SharedResourceStore.Record record : store().list()) {
			list.add(handOut(record, false));
		}
		return Records.page(list, filterParams, "SHAREDRESOURCE_LIMIT");
	}

	private static List<IFMESharedResource> owned(String owner) {
		List<IFMESharedResource> list = new ArrayList<IFMESharedResource>();
		for (SharedResourceStore.Record record : store().list()) {
			if (record.owner_ != null && record.owner_.equals(owner)) {
				list.add(handOut(record, false));
			}
		}
		return list;
	}

	public List<IFMESharedResource> getSharedResourcesOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return Records.page(owned(owner), directives, "SHAREDRESOURCE_LIMIT");
	}

	public List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList() throws FMEServerException {
		return Arrays.asList(s3UrlParameters("upload"));
	}

	public void move(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException {
		transfer(handOut(find(mountPointNameSrc), true), mountPointPathSrc, handOut(find(mountPointNameDest), true), mountPointPathDest, true);
	}

	public boolean removeSharedResource(String uid) throws FMEServerException {
		String user = Records.user(session_);
		synchronized (store()) {
			SharedResourceStore.Record record = store().resources_.get(uid);
			if (record == null) {
				return false;
			}
			if (!record.updatable_) {
				throw Records.conflict("The shared resource \"{0}\" is the server''s own and cannot be removed", uid);
			}
			store().resources_.remove(uid);
			security().removeApplicationResource(kCategory, uid);
		}
		changed("remove", uid, user);
		return true;
	}

	public boolean sharedResourceExists(String uid) throws FMEServerException {
		synchronized (store()) {
			return store().resources_.containsKey(uid);
		}
	}

	/** A FILE or NETWORK resource's folder must exist and be writable; an S3 bucket must answer. */
	public IFMESharedResourceStatus testSharedResource(IFMESharedResource sharedResource) throws FMEServerException {
		SharedResourceStore.Record record;
		String failure;
		try {
			record = record(sharedResource, Records.userOrNull(session_), true);
			StandInSharedResource resource = handOut(record, true);
			if (StandInSharedResource.kS3.equals(record.type_)) {
				failure = S3FileSystem.test(resource.client(), resource.bucket(), resource.getPropertyAccessor().getProperty(SharedResourceStore.kKeywords, "FOLDER"));
			} else {
				File dir = new File(resource.root());
				failure = !dir.isDirectory() ? "The folder " + dir + " does not exist" : !dir.canWrite() ? "The folder " + dir + " cannot be written" : null;
			}
		} catch (FMEServerException e) {
			failure = e.getMessage();
		}
		final String message = failure;
		return new IFMESharedResourceStatus() {
			public String getStatusMsg() {
				return message == null ? "The resource can be used" : message;
			}

			public boolean isSuccess() {
				return message == null;
			}
		};
	}

	/** Replaces the resource's type, display name, description and keywords; owner and sharing stay. */
	public void updateSharedResource(IFMESharedResource mountPoint) throws FMEServerException {
		String user = Records.user(session_);
		synchronized (store()) {
			SharedResourceStore.Record old = find(mountPoint.getName());
			if (!old.updatable_) {
				throw Records.conflict("The shared resource \"{0}\" is the server''s own and cannot be changed", old.name_);
			}
			store().resources_.put(old.name_, record(mountPoint, old.owner_, old.shareable_));
		}
		changed("update", mountPoint.getName(), user);
	}
}
