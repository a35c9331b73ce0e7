// Stands in for the core server's repository item: a workspace, custom format, custom transformer or template, with its metadata read from its file.
package COM.elrolix.fmeserver.standin.repository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.IFMEWorkspaceSummary;
import COM.elrolix.fmeserver.standin.StandInSession;

/**
 * An item as read from its file (StandInWorkspaceFile) when it is handed out; the item's type
 * comes from its name's extension. Properties changed with updatePropertyAccessor replace the
 * file's.
 */
public class StandInItem implements IFMEWorkspace, IFMECustomFormat, IFMECustomTransformer, IFMETemplate, IFMEItemSummary, IFMEWorkspaceSummary {
	private final StandInSession session_;
	private final String repository_;
	private final String name_;
	private final File file_;
	private final RepositoryStore.ItemMeta meta_;
	private final List<IFMEResource> resources_;
	private final StandInWorkspaceFile content_;
	private final IFMEPropertyAccessor properties_;

	StandInItem(StandInSession session, String repository, String name, File file, RepositoryStore.ItemMeta meta, List<IFMEResource> resources) {
		session_ = session;
		repository_ = repository;
		name_ = name;
		file_ = file;
		meta_ = meta;
		resources_ = resources;
		StandInWorkspaceFile content;
		try {
			content = StandInWorkspaceFile.read(file);
		} catch (IOException | RuntimeException e) {
			try {
				content = StandInWorkspaceFile.read(new java.io.StringReader(""));
			} catch (IOException never) {
				throw new IllegalStateException(never);
			}
		}
		content_ = content;
		properties_ = meta.properties_ != null ? FMEPropertyAccessor.copy(meta.properties_) : content.getPropertyAccessor();
	}

	private String meta(String name) {
		return content_.getMetadata(name);
	}

	private long number(String name) {
		try {
			return meta(name) == null ? 0 : Long.parseLong(meta(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getName() {
		return name_;
	}

	public String getRepositoryName() {
		return repository_;
	}

	public ItemType getType() {
		return FMEItem.getItemType(name_);
	}

	public String getTitle() {
		return meta("title") == null ? name_ : meta("title");
	}

	public String getDescription() {
		return meta("description");
	}

	public String getCategory() {
		return meta("category");
	}

	public String getHistory() {
		return meta("history");
	}

	public String getUsage() {
		return meta("usage");
	}

	public String getRequirements() {
		return meta("requirements");
	}

	public String getRequirementsKeyword() {
		return meta("requirementskeyword");
	}

	public String getLegalTermsConditions() {
		return meta("legaltermsconditions");
	}

	public long getBuildNumber() {
		return number("buildnumber");
	}

	public String getLastSaveBuild() {
		return meta("lastsavebuild");
	}

	/** As written in the file, else the file's modification time (ISO 8601). */
	public String getLastSaveDate() {
		return meta("lastsavedate") != null ? meta("lastsavedate") : FMEServerUtils.formatDateOutput(new Date(file_.lastModified()));
	}

	/** When the item was last published (added or updated). */
	public Date getLastPublishDate() {
		return new Date(meta_.published_);
	}

	/** Who last published the item. */
	public String getUserName() {
		return meta_.userName_;
	}

	public String getVersion() {
		return meta("version");
	}

	public String getGUID() {
		return meta("guid") != null ? meta("guid") : meta_.guid_;
	}

	public String getPriorGUIDs() {
		return meta("priorguids");
	}

	public boolean getIsDeprecated() {
		return "true".equalsIgnoreCase(meta("deprecated"));
	}

	public boolean getIsEnabled() {
		return !"false".equalsIgnoreCase(meta("enabled"));
	}

	public long getFileSize() {
		return file_.length();
	}

	/** The item's file and its resources. */
	public Long getFileCount() {
		return Long.valueOf(1 + resources_.size());
	}

	public Long getTotalFileSize() {
		long size = file_.length();
		for (IFMEResource resource : resources_) {
			size += resource.getFileSize();
		}
		return Long.valueOf(size);
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	public void updatePropertyAccessor(IFMEPropertyAccessor propAccessor) throws FMEServerException {
		RepositoryStore.get().updateItemProperties(session_, repository_, name_, propAccessor);
	}

	public ArrayList<IFMEResource> getResources() {
		return new ArrayList<IFMEResource>(resources_);
	}

	public ArrayList<IFMEParameter> getParameters() {
		return content_.getParameters();
	}

	public ArrayList<IFMEDataset> getSourceDatasets() {
		return new ArrayList<IFMEDataset>(content_.getSources());
	}

	public ArrayList<IFMEDataset> getDestinationDatasets() {
		return new ArrayList<IFMEDataset>(content_.getDestinations());
	}

	public ArrayList<IFMEFeatureType> getSourceFeatureTypes() {
		ArrayList<IFMEFeatureType> types = new ArrayList<IFMEFeatureType>();
		for (IFMEDataset dataset : content_.getSources()) {
			types.addAll(dataset.getFeatureTypes());
		}
		return types;
	}

	/** The services the workspace file names with "services". */
	List<String> getDeclaredServices() {
		return content_.getServices();
	}
}
