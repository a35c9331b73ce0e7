// Stands in for the core server: the job router's tags, their engine and repository associations and the default tag.
package COM.elrolix.fmeserver.standin.jobrouter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEJobRouterTag;
import COM.elrolix.fmeserver.api.FMEJobRouterTagType;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobRouterManager;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The job router's tags (in memory; on first use the tag "Default", the default tag). Lists
 * take TAG_REPOSITORY and TAG_ENGINE (tags bound to that repository or engine) and TAG_LIMIT.
 * Changes take the role fmeadmin or fmesuperuser.
 */
public class StandInJobRouterManager implements IFMEJobRouterManager {
	private final StandInSession session_;

	private static final class Tag {
		String name_;
		String description_;
		int priority_;
		FMEJobRouterTagType type_;
		final Set<String> engines_ = new LinkedHashSet<String>();
		final Set<String> repositories_ = new LinkedHashSet<String>();
	}

	static final class Store {
		final Map<String, Tag> tags_ = new LinkedHashMap<String, Tag>();
		String default_;

		Store() {
			Tag tag = new Tag();
			tag.name_ = "Default";
			tag.description_ = "The tag of jobs that name no other";
			tag.priority_ = 100;
			tag.type_ = FMEJobRouterTagType.STANDARD;
			tags_.put(tag.name_, tag);
			default_ = tag.name_;
		}

		StandInJobRouterTag snapshot(Tag tag) {
			return new StandInJobRouterTag(tag.name_, tag.description_, tag.priority_, tag.type_, new ArrayList<String>(tag.engines_), new ArrayList<String>(tag.repositories_),
					tag.name_.equals(default_));
		}
	}

	public StandInJobRouterManager(StandInSession session) {
		session_ = session;
	}

	private static Store store() {
		return StandInState.get().getStore(Store.class, Store::new);
	}

	private void signedIn() throws FMEServerException {
		session_.signedIn();
	}

	private static Tag tag(Store store, String name) throws FMEServerException {
		Tag tag = store.tags_.get(name);
		if (tag == null) {
			throw StandInErrors.notFound("The tag", name);
		}
		return tag;
	}

	public void createTag(IFMEJobRouterTag newTag) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "create tags");
		StandInErrors.require("tag", newTag);
		StandInErrors.requireName("tag", newTag.getName());
		Store store = store();
		synchronized (store) {
			if (store.tags_.containsKey(newTag.getName())) {
				throw StandInErrors.conflict("The tag", newTag.getName());
			}
			Tag tag = new Tag();
			tag.name_ = newTag.getName();
			set(tag, newTag, true);
			store.tags_.put(tag.name_, tag);
			StandInRecorder.tag(store.snapshot(tag));
		}
	}

	private static void set(Tag tag, IFMEJobRouterTag given, boolean replaceAssociations) throws FMEServerException {
		tag.description_ = given.getDescription();
		tag.priority_ = given.getPriority();
		tag.type_ = given instanceof FMEJobRouterTag ? ((FMEJobRouterTag) given).getType() : given instanceof StandInJobRouterTag ? ((StandInJobRouterTag) given).getType()
				: tag.type_ == null ? FMEJobRouterTagType.STANDARD : tag.type_;
		if (replaceAssociations) {
			tag.engines_.clear();
			tag.repositories_.clear();
		}
		tag.engines_.addAll(given.getEngineAssociations());
		tag.repositories_.addAll(given.getRepositoryAssociations());
	}

	public void updateTag(IFMEJobRouterTag tag) throws FMEServerException {
		updateTag(tag, true);
	}

	/** Updates the tag; its associations become the ones given (replaceAssociations) or take them in. */
	public void updateTag(IFMEJobRouterTag tag, boolean replaceAssociations) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "change tags");
		StandInErrors.require("tag", tag);
		Store store = store();
		synchronized (store) {
			set(tag(store, tag.getName()), tag, replaceAssociations);
			StandInRecorder.tag(store.snapshot(tag(store, tag.getName())));
		}
	}

	public IFMEJobRouterTag getTag(String name) throws FMEServerException {
		signedIn();
		Store store = store();
		synchronized (store) {
			return store.snapshot(tag(store, name));
		}
	}

	public List<IFMEJobRouterTag> getTags(Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(tags(directives), StandInPaging.get(directives, "TAG_LIMIT"));
	}

	public long getNumTags(Map<String, String> directives) throws FMEServerException {
		return tags(directives).size();
	}

	public List<IFMEJobRouterTag> getAllTagSummaries() throws FMEServerException {
		return tags(null);
	}

	private List<IFMEJobRouterTag> tags(Map<String, String> directives) throws FMEServerException {
		signedIn();
		String repository = StandInPaging.get(directives, "TAG_REPOSITORY");
		String engine = StandInPaging.get(directives, "TAG_ENGINE");
		List<IFMEJobRouterTag> list = new ArrayList<IFMEJobRouterTag>();
		Store store = store();
		synchronized (store) {
			for (Tag tag : store.tags_.values()) {
				if ((repository == null || tag.repositories_.contains(repository)) && (engine == null || tag.engines_.contains(engine))) {
					list.add(store.snapshot(tag));
				}
			}
		}
		return list;
	}

	/** Removes the tag with its associations; the default tag may not be removed. */
	public boolean removeTag(String tagName) throws FMEServerException {
		return removeTag(tagName, true, true);
	}

	/**
	 * Removes the tag. A tag still bound to engines (or repositories) is kept unless
	 * removeEngines (removeRepositories) lets those bonds go: CONFLICT.
	 */
	public boolean removeTag(String name, boolean removeEngines, boolean removeRepositories) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "remove tags");
		Store store = store();
		synchronized (store) {
			Tag tag = store.tags_.get(name);
			if (tag == null) {
				return false;
			}
			if (name.equals(store.default_)) {
				throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, "The tag \"" + name + "\" is the default tag");
			}
			if ((!removeEngines && !tag.engines_.isEmpty()) || (!removeRepositories && !tag.repositories_.isEmpty())) {
				throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, "The tag \"" + name + "\" is still bound to engines or repositories");
			}
			store.tags_.remove(name);
			StandInRecorder.tagRemoved(name);
			return true;
		}
	}

	/** Binds the engine to this tag only. */
	public void assignEngineExclusivelyToTag(String tagName, String engine) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "assign engines");
		StandInErrors.requireName("engine", engine);
		Store store = store();
		synchronized (store) {
			Tag target = tag(store, tagName);
			for (Tag tag : store.tags_.values()) {
				tag.engines_.remove(engine);
			}
			target.engines_.add(engine);
			StandInRecorder.engineAssigned(tagName, engine);
		}
	}

	public IFMEJobRouterTag getDefaultTag() throws FMEServerException {
		signedIn();
		Store store = store();
		synchronized (store) {
			if (store.default_ == null) {
				throw StandInErrors.notFound("The default tag", "");
			}
			return store.snapshot(tag(store, store.default_));
		}
	}

	public void setDefaultTag(String tagName) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "set the default tag");
		Store store = store();
		synchronized (store) {
			tag(store, tagName);
			store.default_ = tagName;
			StandInRecorder.defaultTag(tagName);
		}
	}

	/** No tag is the default afterwards; false when none was. */
	public boolean removeDefaultTag() throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "remove the default tag");
		Store store = store();
		synchronized (store) {
			boolean had = store.default_ != null;
			store.default_ = null;
			StandInRecorder.defaultTag(null);
			return had;
		}
	}
}
