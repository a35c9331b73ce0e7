// Stands in for the core server's project records: a project, its items and the results of testing and deleting it.
package COM.elrolix.fmeserver.standin.project;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatus;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatusMessage;
import COM.elrolix.fmeserver.standin.records.Records;

/** The records of the project area. */
final class ProjectRecords {
	private ProjectRecords() {
	}

	static class Project implements IFMEProject {
		final String name_;
		final String description_;
		final String owner_;
		final boolean shareable_;
		final String uid_;
		final String version_;
		final String readme_;
		final String hubPublisherUid_;
		final Date lastSaveDate_;
		final String userName_;
		final boolean hasIcon_;
		final List<Item> items_ = new ArrayList<Item>();

		Project(String name, String description, String owner, boolean shareable, String uid, String version, String readme, String hubPublisherUid,
				Date lastSaveDate, String userName, boolean hasIcon) {
			name_ = name;
			description_ = description;
			owner_ = owner;
			shareable_ = shareable;
			uid_ = uid;
			version_ = version;
			readme_ = readme;
			hubPublisherUid_ = hubPublisherUid;
			lastSaveDate_ = lastSaveDate;
			userName_ = userName;
			hasIcon_ = hasIcon;
		}

		public void addItem(IFMEProjectItem.FMEProjectItemType projectItemType, String repositoryName, String name) throws FMEServerException {
			if (projectItemType == null) {
				throw Records.unprocessable("A project item needs a type");
			}
			Records.name(name, "project item name");
			Item item = new Item(projectItemType, repositoryName, name);
			if (!items_.contains(item)) {
				items_.add(item);
			}
		}

		public String getDescription() {
			return description_;
		}

		public String getFmeHubPublisherUid() {
			return hubPublisherUid_;
		}

		public List<IFMEProjectItem> getItems() {
			return new ArrayList<IFMEProjectItem>(items_);
		}

		public Date getLastSaveDate() {
			return lastSaveDate_ == null ? null : new Date(lastSaveDate_.getTime());
		}

		public String getName() {
			return name_;
		}

		public String getOwner() {
			return owner_;
		}

		public String getReadme() {
			return readme_;
		}

		public String getUid() {
			return uid_;
		}

		public String getUserName() {
			return userName_;
		}

		public String getVersion() {
			return version_;
		}

		public boolean hasIcon() {
			return hasIcon_;
		}

		public boolean isShareable() {
			return shareable_;
		}
	}

	static class Item implements IFMEProjectItem {
		final FMEProjectItemType type_;
		final String scope_;
		final String name_;

		Item(FMEProjectItemType type, String scope, String name) {
			type_ = type;
			scope_ = scope;
			name_ = name;
		}

		/** The name items had before they were scoped: "scope/name" for scoped items. */
		public String getItemLegacyName() {
			return scope_ == null ? name_ : scope_ + "/" + name_;
		}

		public String getItemName() {
			return name_;
		}

		public String getScope() {
			return scope_;
		}

		public FMEProjectItemType getType() {
			return type_;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Item)) {
				return false;
			}
			Item item = (Item) other;
			return type_ == item.type_ && name_.equals(item.name_) && (scope_ == null ? item.scope_ == null : scope_.equals(item.scope_));
		}

		@Override
		public int hashCode() {
			return type_.hashCode() * 31 + name_.hashCode();
		}
	}

	static class StatusMessage implements IFMEProjectStatusMessage {
		private final IFMEProjectItem item_;
		private final String message_;

		StatusMessage(IFMEProjectItem item, String message) {
			item_ = item;
			message_ = message;
		}

		public IFMEProjectItem getItem() {
			return item_;
		}

		public String getMessage() {
			return message_;
		}
	}

	static class Status implements IFMEProjectStatus {
		private final List<IFMEProjectStatusMessage> messages_;

		Status(List<IFMEProjectStatusMessage> messages) {
			messages_ = messages;
		}

		public List<IFMEProjectStatusMessage> getMessages() {
			return new ArrayList<IFMEProjectStatusMessage>(messages_);
		}

		public boolean isSuccess() {
			return messages_.isEmpty();
		}
	}

	static class DeleteResult implements IFMEProjectDeleteResult {
		private final List<IFMEProjectItem> notDeleted_;

		DeleteResult(List<IFMEProjectItem> notDeleted) {
			notDeleted_ = notDeleted;
		}

		public List<IFMEProjectItem> getItemsNotDeleted() {
			return new ArrayList<IFMEProjectItem>(notDeleted_);
		}

		public boolean isProjectDeleted() {
			return true;
		}
	}
}
