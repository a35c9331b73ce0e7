// Stands in for the core server's notification records: topics, subscribers, subscriptions and notifications.
package COM.elrolix.fmeserver.standin.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.fmeserver.standin.records.Records;

/** The records of the notification area. Stored records are handed out as copies. */
final class NotificationRecords {
	private NotificationRecords() {
	}

	static class Topic implements IFMETopic {
		final String name_;
		final String description_;
		final String owner_;
		final boolean shareable_;

		Topic(String name, String description, String owner, boolean shareable) {
			name_ = name;
			description_ = description;
			owner_ = owner;
			shareable_ = shareable;
		}

		public String getDescription() {
			return description_;
		}

		public String getName() {
			return name_;
		}

		public String getOwner() {
			return owner_;
		}

		public boolean isShareable() {
			return shareable_;
		}
	}

	static class Subscriber implements IFMESubscriber {
		final String name_;
		final String displayName_;
		final IFMEPropertyAccessor properties_;

		Subscriber(String name, String displayName, IFMEPropertyAccessor properties) {
			name_ = name;
			displayName_ = displayName;
			properties_ = properties;
		}

		public String getDisplayName() {
			return displayName_;
		}

		public String getName() {
			return name_;
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}

		Subscriber copy() {
			return new Subscriber(name_, displayName_, Records.copy(properties_));
		}
	}

	static class Subscription implements IFMESubscription {
		final String name_;
		final String subscriberName_;
		final String owner_;
		final boolean shareable_;
		private List<String> assigned_;
		private List<String> onSuccess_ = new ArrayList<String>();
		private List<String> onFailure_ = new ArrayList<String>();
		final IFMEPropertyAccessor properties_;

		Subscription(String name, String subscriberName, String owner, boolean shareable, List<String> topics, IFMEPropertyAccessor properties) {
			name_ = name;
			subscriberName_ = subscriberName;
			owner_ = owner;
			shareable_ = shareable;
			assigned_ = topics == null ? new ArrayList<String>() : new ArrayList<String>(topics);
			properties_ = properties;
		}

		public List<String> getAssignedTopics() {
			return new ArrayList<String>(assigned_);
		}

		public String getName() {
			return name_;
		}

		public String getOwner() {
			return owner_;
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}

		public String getSubscriberName() {
			return subscriberName_;
		}

		public List<String> getTopicsToNotifyOnFailure() {
			return new ArrayList<String>(onFailure_);
		}

		public List<String> getTopicsToNotifyOnSuccess() {
			return new ArrayList<String>(onSuccess_);
		}

		public boolean isShareable() {
			return shareable_;
		}

		public void setAssignedTopics(ArrayList<String> topics) {
			assigned_ = topics == null ? new ArrayList<String>() : new ArrayList<String>(topics);
		}

		public void setTopicsToNotifyOnFailure(ArrayList<String> topics) {
			onFailure_ = topics == null ? new ArrayList<String>() : new ArrayList<String>(topics);
		}

		public void setTopicsToNotifyOnSuccess(ArrayList<String> topics) {
			onSuccess_ = topics == null ? new ArrayList<String>() : new ArrayList<String>(topics);
		}

		/** A copy with another owner, sharing and property accessor. */
		Subscription copy(String owner, boolean shareable, IFMEPropertyAccessor properties) {
			Subscription copy = new Subscription(name_, subscriberName_, owner, shareable, assigned_, properties);
			copy.onSuccess_ = new ArrayList<String>(onSuccess_);
			copy.onFailure_ = new ArrayList<String>(onFailure_);
			return copy;
		}

		Subscription copy() {
			return copy(owner_, shareable_, Records.copy(properties_));
		}

		/** Drops a removed topic from every list. */
		void forget(String topic) {
			assigned_.remove(topic);
			onSuccess_.remove(topic);
			onFailure_.remove(topic);
		}
	}

	static class Notification implements IFMENotification {
		final String topic_;
		final Map<String, String> message_;

		Notification(String topic, Map<String, String> message) {
			topic_ = topic;
			message_ = message == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(message);
		}
	}
}
