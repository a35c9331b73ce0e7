// Stands in for the core server: the relay's publishers and publications, and messages relayed from a publisher to the topics of its publications.
package COM.elrolix.fmeserver.standin.relay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelay;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The relay (in memory). Publishers are the protocols messages come in by; on first use there is
 * "sns" (Amazon SNS notifications, relayed by /fmeaws; its schema, category FMEPUBLISHERSCHEMA,
 * names the property subscriptionArn, with the GUI attributes gui_type, gui_flags, gui_label and
 * fme_global_id). A publication routes a publisher's messages to topics.
 * relayMessage publishes a message of publisher P to the assigned topics of each publication of P
 * whose properties agree with the message: a property named like a message key (letter case
 * aside) must hold that key's value. Then the publication's success topics are told (or, when a
 * topic could not take the message, its failure topics). Lists take PUBLISHER_CONFIG_LIMIT and
 * PUBLISHER_LIMIT pages.
 */
public class StandInRelayManager implements IFMERelayManager {
	private final StandInSession session_;

	/** A message of a publisher, to relay. */
	static final class Relay implements IFMERelay {
		final String publisherName_;
		final Map<String, String> message_;

		Relay(String publisherName, Map<String, String> message) {
			publisherName_ = publisherName;
			message_ = message == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(message);
		}
	}

	static final class Publisher implements IFMEPublisher {
		final String name_;
		String displayName_;
		FMEPropertyAccessor properties_ = new FMEPropertyAccessor();

		Publisher(String name, String displayName) {
			name_ = name;
			displayName_ = displayName;
		}

		Publisher copy() {
			Publisher copy = new Publisher(name_, displayName_);
			copy.properties_ = FMEPropertyAccessor.copy(properties_);
			return copy;
		}

		public String getName() {
			return name_;
		}

		public String getDisplayName() {
			return displayName_ == null ? name_ : displayName_;
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}
	}

	static final class Store {
		final Map<String, Publisher> publishers_ = new LinkedHashMap<String, Publisher>();
		final Map<String, StandInPublication> publications_ = new LinkedHashMap<String, StandInPublication>();

		Store() {
			Publisher sns = new Publisher("sns", "Amazon SNS");
			sns.properties_.setProperty("FMEPUBLISHERSCHEMA", "subscriptionArn", "");
			IFMEProperty arn = sns.properties_.getPropertyObject("FMEPUBLISHERSCHEMA", "subscriptionArn");
			arn.setAttribute("gui_type", "TEXT");
			arn.setAttribute("gui_flags", "REQUIRED");
			arn.setAttribute("gui_label", "The ARN of the SNS subscription whose messages are relayed");
			arn.setAttribute("fme_global_id", "1");
			publishers_.put(sns.name_, sns);
		}
	}

	public StandInRelayManager(StandInSession session) {
		session_ = session;
	}

	private static Store store() {
		return StandInState.get().getStore(Store.class, Store::new);
	}

	private IFMEIdentity identity() throws FMEServerException {
		return session_.signedIn();
	}

	// ---- publishers

	public IFMEPublisher createPublisher(String name, String displayName) {
		return new Publisher(name, displayName);
	}

	public void addPublisher(IFMEPublisher publisher) throws FMEServerException {
		putPublisher(publisher, false);
	}

	public void updatePublisher(IFMEPublisher publisher) throws FMEServerException {
		putPublisher(publisher, true);
	}

	private void putPublisher(IFMEPublisher publisher, boolean update) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, update ? "change publishers" : "add publishers");
		StandInErrors.require("publisher", publisher);
		StandInErrors.requireName("publisher", publisher.getName());
		Store store = store();
		synchronized (store) {
			if (update != store.publishers_.containsKey(publisher.getName())) {
				throw update ? StandInErrors.notFound("The publisher", publisher.getName()) : StandInErrors.conflict("The publisher", publisher.getName());
			}
			Publisher stored = new Publisher(publisher.getName(), publisher.getDisplayName());
			stored.properties_ = FMEPropertyAccessor.copy(publisher.getPropertyAccessor());
			store.publishers_.put(stored.name_, stored);
		}
	}

	public IFMEPublisher getPublisher(String type) throws FMEServerException {
		identity();
		Store store = store();
		synchronized (store) {
			Publisher publisher = store.publishers_.get(type);
			if (publisher == null) {
				throw StandInErrors.notFound("The publisher", type);
			}
			return publisher.copy();
		}
	}

	public List<IFMEPublisher> getPublishers(Map<String, String> filterParams) throws FMEServerException {
		identity();
		List<IFMEPublisher> list = new ArrayList<IFMEPublisher>();
		Store store = store();
		synchronized (store) {
			for (Publisher publisher : store.publishers_.values()) {
				list.add(publisher.copy());
			}
		}
		return StandInPaging.page(list, StandInPaging.get(filterParams, "PUBLISHER_LIMIT"));
	}

	public long getNumPublishers(Map<String, String> filterParams) throws FMEServerException {
		identity();
		Store store = store();
		synchronized (store) {
			return store.publishers_.size();
		}
	}

	public boolean publisherExists(String publisherName) throws FMEServerException {
		Store store = store();
		synchronized (store) {
			return store.publishers_.containsKey(publisherName);
		}
	}

	public boolean removePublisher(String publisherName) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "remove publishers");
		Store store = store();
		synchronized (store) {
			for (StandInPublication publication : store.publications_.values()) {
				if (publication.publisherName_.equals(publisherName)) {
					throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, "The publication \"" + publication.name_ + "\" uses the publisher \"" + publisherName + "\"");
				}
			}
			return store.publishers_.remove(publisherName) != null;
		}
	}

	// ---- publications

	public IFMEPublication createPublication(String name, String publisherName, List<String> topics) {
		return new StandInPublication(name, publisherName, topics);
	}

	public void addPublication(IFMEPublication configuration) throws FMEServerException {
		IFMEIdentity identity = identity();
		StandInPublication stored = check(configuration);
		Store store = store();
		synchronized (store) {
			if (store.publications_.containsKey(stored.name_)) {
				throw StandInErrors.conflict("The publication", stored.name_);
			}
			stored.owner_ = identity.getUserName();
			store.publications_.put(stored.name_, stored);
		}
	}

	public void updatePublication(IFMEPublication configuration) throws FMEServerException {
		IFMEIdentity identity = identity();
		StandInPublication stored = check(configuration);
		Store store = store();
		synchronized (store) {
			StandInPublication existing = store.publications_.get(stored.name_);
			if (existing == null) {
				throw StandInErrors.notFound("The publication", stored.name_);
			}
			checkOwner(identity, existing);
			stored.owner_ = existing.owner_;
			store.publications_.put(stored.name_, stored);
		}
	}

	private StandInPublication check(IFMEPublication configuration) throws FMEServerException {
		StandInErrors.require("publication", configuration);
		StandInErrors.requireName("publication", configuration.getName());
		if (!publisherExists(configuration.getPublisherName())) {
			throw StandInErrors.unprocessable("The publisher \"" + configuration.getPublisherName() + "\" does not exist");
		}
		return StandInPublication.of(configuration);
	}

	private static void checkOwner(IFMEIdentity identity, StandInPublication publication) throws FMEServerException {
		if (!identity.getUserName().equalsIgnoreCase(publication.owner_) && !StandInSecurityManager.isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not change the publication \"" + publication.name_ + "\"");
		}
	}

	public IFMEPublication getPublication(String publicationName) throws FMEServerException {
		identity();
		Store store = store();
		synchronized (store) {
			StandInPublication publication = store.publications_.get(publicationName);
			if (publication == null) {
				throw StandInErrors.notFound("The publication", publicationName);
			}
			return publication.copy();
		}
	}

	public List<IFMEPublication> getPublications(Map<String, String> filterParams) throws FMEServerException {
		return StandInPaging.page(publications(null), StandInPaging.get(filterParams, "PUBLISHER_CONFIG_LIMIT"));
	}

	public List<IFMEPublication> getPublicationsOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(publications(owner), StandInPaging.get(directives, "PUBLISHER_CONFIG_LIMIT"));
	}

	public long getNumPublications(Map<String, String> filterParams) throws FMEServerException {
		return publications(null).size();
	}

	public long getNumPublicationsOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return publications(owner).size();
	}

	private List<IFMEPublication> publications(String owner) throws FMEServerException {
		identity();
		List<IFMEPublication> list = new ArrayList<IFMEPublication>();
		Store store = store();
		synchronized (store) {
			for (StandInPublication publication : store.publications_.values()) {
				if (owner == null || owner.equalsIgnoreCase(publication.owner_)) {
					list.add(publication.copy());
				}
			}
		}
		return list;
	}

	public boolean publicationExists(String publicationName) throws FMEServerException {
		Store store = store();
		synchronized (store) {
			return store.publications_.containsKey(publicationName);
		}
	}

	public boolean removePublication(String configurationId) throws FMEServerException {
		IFMEIdentity identity = identity();
		Store store = store();
		synchronized (store) {
			StandInPublication publication = store.publications_.get(configurationId);
			if (publication == null) {
				return false;
			}
			checkOwner(identity, publication);
			store.publications_.remove(configurationId);
			return true;
		}
	}

	/** A publication works when its publisher exists and every topic it names exists. */
	public IFMEPublicationStatus testPublication(IFMEPublication publication) throws FMEServerException {
		identity();
		StandInErrors.require("publication", publication);
		String problem = null;
		if (!publisherExists(publication.getPublisherName())) {
			problem = "The publisher \"" + publication.getPublisherName() + "\" does not exist";
		} else {
			IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
			List<String> topics = new ArrayList<String>(publication.getAssignedTopics());
			topics.addAll(publication.getTopicsToNotifyOnSuccess());
			topics.addAll(publication.getTopicsToNotifyOnFailure());
			for (String topic : topics) {
				if (!notifications.topicExists(topic)) {
					problem = "The topic \"" + topic + "\" does not exist";
					break;
				}
			}
		}
		final boolean success = problem == null;
		final String message = success ? "The publication \"" + publication.getName() + "\" can relay its messages" : problem;
		return new IFMEPublicationStatus() {
			public boolean isSuccess() {
				return success;
			}

			public String getStatusMsg() {
				return message;
			}
		};
	}

	// ---- relaying

	public IFMERelay createRelay(String publisherName, Map<String, String> message) {
		return new Relay(publisherName, message);
	}

	/** See the class comment; a publisher that does not exist raises NOT_FOUND. */
	public void relayMessage(IFMERelay relay) throws FMEServerException {
		identity();
		if (!(relay instanceof Relay)) {
			throw StandInErrors.unprocessable("The relay must be made by createRelay");
		}
		Relay r = (Relay) relay;
		List<StandInPublication> targets = new ArrayList<StandInPublication>();
		Store store = store();
		synchronized (store) {
			if (!store.publishers_.containsKey(r.publisherName_)) {
				throw StandInErrors.notFound("The publisher", r.publisherName_);
			}
			for (StandInPublication publication : store.publications_.values()) {
				if (publication.publisherName_.equals(r.publisherName_) && matches(publication.properties_, r.message_)) {
					targets.add(publication.copy());
				}
			}
		}
		IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
		for (StandInPublication publication : targets) {
			boolean delivered = true;
			for (String topic : publication.topics_) {
				try {
					notifications.publishNotification(notifications.createNotification(topic, new LinkedHashMap<String, String>(r.message_)));
				} catch (FMEServerException e) {
					delivered = false;
				}
			}
			Map<String, String> outcome = new LinkedHashMap<String, String>(r.message_);
			outcome.put("publication", publication.name_);
			for (String topic : delivered ? publication.successTopics_ : publication.failureTopics_) {
				try {
					notifications.publishNotification(notifications.createNotification(topic, outcome));
				} catch (FMEServerException e) {
					// the outcome topic is gone: the message itself was handled above
				}
			}
		}
	}

	private static boolean matches(IFMEPropertyAccessor properties, Map<String, String> message) {
		Map<String, String> keys = new LinkedHashMap<String, String>();
		for (String key : message.keySet()) {
			keys.put(key.toLowerCase(Locale.ROOT), message.get(key));
		}
		for (IFMEProperty property : properties.getAllPropertyObjects()) {
			String name = property.getName() == null ? "" : property.getName().toLowerCase(Locale.ROOT);
			if (keys.containsKey(name) && property.getValue() != null && !property.getValue().isEmpty() && !property.getValue().equals(keys.get(name))) {
				return false;
			}
		}
		return true;
	}
}
