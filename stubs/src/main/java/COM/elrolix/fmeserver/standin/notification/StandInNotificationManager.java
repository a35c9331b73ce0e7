// Stands in for the core server: notification topics, subscribers, subscriptions and published messages.
package COM.elrolix.fmeserver.standin.notification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Mail;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Topics, subscribers and subscriptions (see NotificationStore for the defaults), and the messages
 * published to topics (see Deliveries: recorded per topic under data/notifications, then delivered
 * to the topic's subscriptions). A missing record raises NOT_FOUND, a duplicate CONFLICT; a
 * subscription whose subscriber or topics do not exist raises UNPROCESSABLE_REQUEST. Records belong
 * to the user who adds them. A topic removed is dropped from the subscriptions naming it; a
 * subscriber cannot be removed while a subscription uses it. Lists are paged by the directives
 * TOPIC_LIMIT, SUBSCRIBER_LIMIT and CONFIG_LIMIT ("offset count").
 */
public class StandInNotificationManager implements IFMENotificationManager {
	/** The category of a subscription's settings, filled from its subscriber's schema. */
	static final String kData = "FMESUBSCRIBERDATA";
	static final String kPublishedParameters = "FMEPUBPARAMDATA";
	static final String kTMDirectives = "FMETMDIRECTIVES";

	private final StandInSession session_;

	public StandInNotificationManager(StandInSession session) {
		session_ = session;
	}

	private static NotificationStore store() {
		return StandInState.get().getStore(NotificationStore.class, NotificationStore::new);
	}

	public void addSubscriber(IFMESubscriber subscriber) throws FMEServerException {
		Records.user(session_);
		NotificationStore store = store();
		synchronized (store) {
			Records.name(subscriber.getName(), "subscriber name");
			if (store.subscribers_.containsKey(subscriber.getName())) {
				throw Records.conflict("The subscriber \"{0}\" already exists", subscriber.getName());
			}
			store.subscribers_.put(subscriber.getName(), new NotificationRecords.Subscriber(subscriber.getName(), subscriber.getDisplayName(),
				Records.copy(subscriber.getPropertyAccessor())));
		}
	}

	private static void checkTopics(NotificationStore store, Collection<String> topics) throws FMEServerException {
		for (String topic : topics) {
			if (!store.topics_.containsKey(topic)) {
				throw Records.unprocessable("The topic \"{0}\" does not exist", topic);
			}
		}
	}

	private static void checkSubscription(NotificationStore store, IFMESubscription subscription) throws FMEServerException {
		Records.name(subscription.getName(), "subscription name");
		if (!store.subscribers_.containsKey(subscription.getSubscriberName())) {
			throw Records.unprocessable("The subscriber \"{0}\" does not exist", subscription.getSubscriberName());
		}
		checkTopics(store, subscription.getAssignedTopics());
		checkTopics(store, subscription.getTopicsToNotifyOnSuccess());
		checkTopics(store, subscription.getTopicsToNotifyOnFailure());
	}

	private static NotificationRecords.Subscription stored(IFMESubscription subscription, String owner, boolean shareable) {
		NotificationRecords.Subscription stored = new NotificationRecords.Subscription(subscription.getName(), subscription.getSubscriberName(), owner, shareable,
			subscription.getAssignedTopics(), Records.copy(subscription.getPropertyAccessor()));
		stored.setTopicsToNotifyOnSuccess(new ArrayList<String>(subscription.getTopicsToNotifyOnSuccess()));
		stored.setTopicsToNotifyOnFailure(new ArrayList<String>(subscription.getTopicsToNotifyOnFailure()));
		return stored;
	}

	public void addSubscription(IFMESubscription configuration) throws FMEServerException {
		String user = Records.user(session_);
		NotificationStore store = store();
		synchronized (store) {
			checkSubscription(store, configuration);
			if (store.subscriptions_.containsKey(configuration.getName())) {
				throw Records.conflict("The subscription \"{0}\" already exists", configuration.getName());
			}
			store.subscriptions_.put(configuration.getName(), stored(configuration, user, configuration.isShareable()));
		}
	}

	public void addTopic(IFMETopic topic) throws FMEServerException {
		String user = Records.user(session_);
		NotificationStore store = store();
		synchronized (store) {
			Records.name(topic.getName(), "topic name");
			if (store.topics_.containsKey(topic.getName())) {
				throw Records.conflict("The topic \"{0}\" already exists", topic.getName());
			}
			store.topics_.put(topic.getName(), new NotificationRecords.Topic(topic.getName(), topic.getDescription(), user, topic.isShareable()));
		}
	}

	public IFMENotification createNotification(String topicName, Map<String,String> message) {
		return new NotificationRecords.Notification(topicName, message);
	}

	public IFMESubscriber createSubscriber(String name, String displayName) {
		return new NotificationRecords.Subscriber(name, displayName, new FMEPropertyAccessor());
	}

	public IFMESubscription createSubscription(String name, String subscriberName, List<String> topics) {
		return new NotificationRecords.Subscription(name, subscriberName, Records.userOrNull(session_), true, topics, new FMEPropertyAccessor());
	}

	public IFMETopic createTopic(String name, String description) {
		return new NotificationRecords.Topic(name, description, Records.userOrNull(session_), true);
	}

	public long getNumSubscribers(Map<String,String> filter) throws FMEServerException {
		synchronized (store()) {
			return store().subscribers_.size();
		}
	}

	public long getNumSubscriptions(Map<String,String> directives) throws FMEServerException {
		synchronized (store()) {
			return store().subscriptions_.size();
		}
	}

	public long getNumSubscriptionsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return owned(owner).size();
	}

	public long getNumSubscriptionsSubscriber(String subscriber) throws FMEServerException {
		return bySubscriber(subscriber).size();
	}

	public long getNumTopics(Map<String,String> filterMap) throws FMEServerException {
		synchronized (store()) {
			return store().topics_.size();
		}
	}

	public long getNumTopicsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return topicsOwned(owner).size();
	}

	public IFMESubscriber getSubscriber(String subscriberName) throws FMEServerException {
		synchronized (store()) {
			NotificationRecords.Subscriber subscriber = store().subscribers_.get(subscriberName);
			if (subscriber == null) {
				throw Records.notFound("The subscriber \"{0}\" does not exist", subscriberName);
			}
			return subscriber.copy();
		}
	}

	public List<IFMESubscriber> getSubscribers(Map<String,String> filter) throws FMEServerException {
		List<IFMESubscriber> list = new ArrayList<IFMESubscriber>();
		synchronized (store()) {
			for (NotificationRecords.Subscriber subscriber : store().subscribers_.values()) {
				list.add(subscriber.copy());
			}
		}
		return Records.page(list, filter, "SUBSCRIBER_LIMIT");
	}

	public IFMESubscription getSubscription(String subscriptionName) throws FMEServerException {
		synchronized (store()) {
			NotificationRecords.Subscription subscription = store().subscriptions_.get(subscriptionName);
			if (subscription == null) {
				throw Records.notFound("The subscription \"{0}\" does not exist", subscriptionName);
			}
			return subscription.copy();
		}
	}

	private static List<IFMESubscription> copies(Collection<NotificationRecords.Subscription> subscriptions) {
		List<IFMESubscription> list = new ArrayList<IFMESubscription>();
		for (NotificationRecords.Subscription subscription : subscriptions) {
			list.add(subscription.copy());
		}
		return list;
	}

	public List<IFMESubscription> getSubscriptions(Map<String,String> directives) throws FMEServerException {
		synchronized (store()) {
			return Records.page(copies(store().subscriptions_.values()), directives, "CONFIG_LIMIT");
		}
	}

	private static List<IFMESubscription> owned(String owner) {
		List<NotificationRecords.Subscription> list = new ArrayList<NotificationRecords.Subscription>();
		for (NotificationRecords.Subscription subscription : store().subscriptions()) {
			if (subscription.owner_ != null && subscription.owner_.equals(owner)) {
				list.add(subscription);
			}
		}
		return copies(list);
	}

	public List<IFMESubscription> getSubscriptionsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return Records.page(owned(owner), directives, "CONFIG_LIMIT");
	}

	private static List<IFMESubscription> bySubscriber(String subscriber) {
		List<NotificationRecords.Subscription> list = new ArrayList<NotificationRecords.Subscription>();
		for (NotificationRecords.Subscription subscription : store().subscriptions()) {
			if (subscription.subscriberName_.equals(subscriber)) {
				list.add(subscription);
			}
		}
		return copies(list);
	}

	public List<IFMESubscription> getSubscriptionsSubscriber(String subscriber) throws FMEServerException {
		return bySubscriber(subscriber);
	}

	public IFMETopic getTopic(String topicName) throws FMEServerException {
		synchronized (store()) {
			IFMETopic topic = store().topics_.get(topicName);
			if (topic == null) {
				throw Records.notFound("The topic \"{0}\" does not exist", topicName);
			}
			return topic;
		}
	}

	public List<IFMETopic> getTopics(Map<String,String> filterMap) throws FMEServerException {
		synchronized (store()) {
			return Records.page(new ArrayList<IFMETopic>(store().topics_.values()), filterMap, "TOPIC_LIMIT");
		}
	}

	private static List<IFMETopic> topicsOwned(String owner) {
		List<IFMETopic> list = new ArrayList<IFMETopic>();
		synchronized (store()) {
			for (IFMETopic topic : store().topics_.values()) {
				if (topic.getOwner() != null && topic.getOwner().equals(owner)) {
					list.add(topic);
				}
			}
		}
		return list;
	}

	public List<IFMETopic> getTopicsOwned(String owner, Map<String,String> directives) throws FMEServerException {
		return Records.page(topicsOwned(owner), directives, "TOPIC_LIMIT");
	}

	/** Records the message of the notification's topic and delivers it to the topic's subscriptions. */
	public void publishNotification(IFMENotification notification) throws FMEServerException {
		if (!(notification instanceof NotificationRecords.Notification)) {
			throw Records.unprocessable("The notification was not made by createNotification");
		}
		NotificationRecords.Notification message = (NotificationRecords.Notification) notification;
		List<NotificationRecords.Subscription> targets = new ArrayList<NotificationRecords.Subscription>();
		synchronized (store()) {
			if (!store().topics_.containsKey(message.topic_)) {
				throw Records.notFound("The topic \"{0}\" does not exist", message.topic_);
			}
			for (NotificationRecords.Subscription subscription : store().subscriptions_.values()) {
				if (subscription.getAssignedTopics().contains(message.topic_)) {
					targets.add(subscription.copy());
				}
			}
		}
		Deliveries.publish(message.topic_, Records.userOrNull(session_), message.message_, targets);
	}

	public boolean removeSubscriber(String name) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			if (!store().subscribers_.containsKey(name)) {
				return false;
			}
			for (NotificationRecords.Subscription subscription : store().subscriptions_.values()) {
				if (subscription.subscriberName_.equals(name)) {
					throw Records.conflict("The subscriber \"{0}\" is used by the subscription \"{1}\"", name, subscription.name_);
				}
			}
			return store().subscribers_.remove(name) != null;
		}
	}

	public boolean removeSubscription(String uid) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			return store().subscriptions_.remove(uid) != null;
		}
	}

	public boolean removeTopic(String topicName) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			if (store().topics_.remove(topicName) == null) {
				return false;
			}
			for (NotificationRecords.Subscription subscription : store().subscriptions_.values()) {
				subscription.forget(topicName);
			}
			return true;
		}
	}

	public boolean subscriberExists(String subscriberName) throws FMEServerException {
		synchronized (store()) {
			return store().subscribers_.containsKey(subscriberName);
		}
	}

	public boolean subscriptionExists(String subscriptionName) throws FMEServerException {
		synchronized (store()) {
			return store().subscriptions_.containsKey(subscriptionName);
		}
	}

	/**
	 * Checks that a subscription could be delivered: its subscriber and topics exist, an e-mail
	 * one names a recipient (and, when it names an SMTP server, that server answers), a workspace
	 * one names a workspace of an existing repository, an http one a URL.
	 */
	public IFMESubscriptionStatus testSubscription(IFMESubscription subscription) throws FMEServerException {
		String failure = null;
		try {
			checkSubscription(store(), subscription);
			failure = deliveryProblem(subscription);
		} catch (FMEServerException e) {
			failure = e.getMessage();
		}
		final String message = failure;
		return new IFMESubscriptionStatus() {
			public String getStatusMsg() {
				return message == null ? "The subscription can be delivered" : message;
			}

			public boolean isSuccess() {
				return message == null;
			}
		};
	}

	private static String deliveryProblem(IFMESubscription subscription) throws FMEServerException {
		String subscriber = subscription.getSubscriberName();
		if (subscriber.equalsIgnoreCase("email")) {
			String to = subscription.getPropertyAccessor().getProperty(kData, "EMAIL_TO");
			if (to == null || to.trim().isEmpty()) {
				return "The subscription names no recipient (EMAIL_TO)";
			}
			String server = subscription.getPropertyAccessor().getProperty(kData, "SMTP_SERVER");
			return server == null || server.trim().isEmpty() ? null : Mail.testSmtp(server, subscription.getPropertyAccessor().getProperty(kData, "SMTP_SERVER_PORT"));
		}
		if (subscriber.equalsIgnoreCase("workspace")) {
			String repository = subscription.getPropertyAccessor().getProperty(kData, "REPOSITORY");
			String workspace = subscription.getPropertyAccessor().getProperty(kData, "WORKSPACE");
			IFMERepositoryManager repositories = StandInSession.internal().getRepositoryManager();
			if (repository == null || !repositories.repositoryExists(repository)) {
				return "The repository \"" + repository + "\" does not exist";
			}
			IFMERepository theRepository = repositories.getRepository(repository);
			if (workspace == null || !theRepository.itemExists(workspace)) {
				return "The workspace \"" + workspace + "\" does not exist in the repository \"" + repository + "\"";
			}
			return null;
		}
		if (subscriber.equalsIgnoreCase("http")) {
			String url = subscription.getPropertyAccessor().getProperty(kData, "URL");
			String caFile = subscription.getPropertyAccessor().getProperty(kData, "CA_CERTIFICATE");
			if (url == null || url.trim().isEmpty()) {
				return "The subscription names no URL";
			}
			try {
				if (caFile != null && !caFile.isEmpty()) {
					Deliveries.trust(caFile);
				}
			} catch (IOException e) {
				return e.getMessage();
			}
			return null;
		}
		return null;
	}

	public boolean topicExists(String topicName) throws FMEServerException {
		synchronized (store()) {
			return store().topics_.containsKey(topicName);
		}
	}

	public void updateSubscriber(IFMESubscriber subscriber) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			if (!store().subscribers_.containsKey(subscriber.getName())) {
				throw Records.notFound("The subscriber \"{0}\" does not exist", subscriber.getName());
			}
			store().subscribers_.put(subscriber.getName(), new NotificationRecords.Subscriber(subscriber.getName(), subscriber.getDisplayName(),
				Records.copy(subscriber.getPropertyAccessor())));
		}
	}

	/** Replaces the subscription's subscriber, topics and settings; owner and sharing stay. */
	public void updateSubscription(IFMESubscription config) throws FMEServerException {
		Records.user(session_);
		NotificationStore store = store();
		synchronized (store) {
			NotificationRecords.Subscription old = store.subscriptions_.get(config.getName());
			if (old == null) {
				throw Records.notFound("The subscription \"{0}\" does not exist", config.getName());
			}
			checkSubscription(store, config);
			store.subscriptions_.put(config.getName(), stored(config, old.owner_, old.shareable_));
		}
	}

	/** Replaces the topic's description; owner and sharing stay. */
	public void updateTopic(IFMETopic topic) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			NotificationRecords.Topic old = store().topics_.get(topic.getName());
			if (old == null) {
				throw Records.notFound("The topic \"{0}\" does not exist", topic.getName());
			}
			store().topics_.put(topic.getName(), new NotificationRecords.Topic(topic.getName(), topic.getDescription(), old.owner_, old.shareable_));
		}
	}
}
