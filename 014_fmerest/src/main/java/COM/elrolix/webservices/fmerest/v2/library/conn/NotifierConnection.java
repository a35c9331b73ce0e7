package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

import java.util.List;
import java.util.Map;

/**
 * Adapts the FME Server based IFMENotificationManager.
 */
public class NotifierConnection extends AbstractConnection {

	/**
	 * Fetched once from the session at construction and used by every method; a null session fails
	 * during construction.
	 */
	private final IFMENotificationManager manager;

	public NotifierConnection(IFMEServerSession session) {
		super(session);
		manager = session.getNotificationManager();
	}

	/**
	 * Creates a topic configuration.
	 * 
	 * @param name
	 * @param description
	 * @return IFMETopic
	 */
	public IFMETopic createTopic(String name, String description) {
		// The create methods only build objects and declare no FMEServerException; none of them
		// calls an add or publish method on the manager.
		return manager.createTopic(name, description);
	}

	/**
	 * Sets up a subscription between a subscriber and one or more topics.
	 * 
	 * 
	 * @param name
	 * @param subscriberName
	 * @param topicNames
	 * @return IFMESubscription
	 */
	public IFMESubscription createSubscription(String name, String subscriberName, List<String> topicNames) {
		// topicNames lets one subscription cover several topics; the list goes to the manager
		// unchanged.
		return manager.createSubscription(name, subscriberName, topicNames);
	}

	/**
	 * Creates a subscriber.
	 * 
	 * @param name
	 * @param displayName
	 * @return IFMESubscriber
	 */
	public IFMESubscriber createSubscriber(String name, String displayName) {
		return manager.createSubscriber(name, displayName);
	}

	/**
	 * Constructs a notification for the specified topic containing the given
	 * message.
	 * 
	 * @param topicName
	 * @param message
	 * @return IFMENotification
	 */
	public IFMENotification createNotification(String topicName, Map<String, String> message) {
		// This method does not call publishNotification; sending is that separate step.
		return manager.createNotification(topicName, message);
	}

	/**
	 * Publishes a notification on a topic.
	 * 
	 * @param notification
	 * @throws FMEServerException
	 */
	public void publishNotification(IFMENotification notification) throws FMEServerException {
		// Failures while publishing surface as FMEServerException from the manager.
		manager.publishNotification(notification);
	}

	/**
	 * True if a topic with the specified name is found
	 * 
	 * @param topicName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean topicExists(String topicName) throws FMEServerException {
		return manager.topicExists(topicName);
	}

	/**
	 * Retrieves the topics matching the specified filter.
	 */
	public List<IFMETopic> getTopics(Map<String, String> filterMap) throws FMEServerException {
		// Topic listing and getNumTopics take the same kind of filter map, passed through
		// unchanged.
		return manager.getTopics(filterMap);
	}

	/**
	 * Retrieves the number of topic configuration objects matching the
	 * specified filter.
	 * 
	 * @param filterMap
	 * @return the number of topic configuration objects matching the specified
	 *         filter.
	 * @throws FMEServerException
	 */
	public long getNumTopics(Map<String, String> filterMap) throws FMEServerException {
		return manager.getNumTopics(filterMap);
	}

	/**
	 * Retrieves the topic with the specified name.
	 * 
	 * 
	 * @param topicName
	 * @return IFMETopic
	 * @throws FMEServerException
	 */
	public IFMETopic getTopic(String topicName) throws FMEServerException {
		return manager.getTopic(topicName);
	}

	/**
	 * Adds a topic configuration.
	 * 
	 * @param topicConfiguration
	 * @throws FMEServerException
	 */
	public void addTopic(IFMETopic topicConfiguration) throws FMEServerException {
		manager.addTopic(topicConfiguration);
	}

	/**
	 * Updates a topic configuration.
	 * 
	 * 
	 * @param topicConfiguration
	 * @throws FMEServerException
	 */
	public void updateTopic(IFMETopic topicConfiguration) throws FMEServerException {
		manager.updateTopic(topicConfiguration);
	}

	/**
	 * Removes a topic configuration.
	 * 
	 * @param name
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeTopic(String name) throws FMEServerException {
		return manager.removeTopic(name);
	}

	/**
	 * True if configuration of the given name is found
	 * 
	 * @param subscriptionName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean configurationExists(String subscriptionName) throws FMEServerException {
		// In this class a configuration is a subscription: every configuration method maps to the
		// manager's subscription calls.
		return manager.subscriptionExists(subscriptionName);
	}

	/**
	 * Returns the subscriptions matching the specified filter.
	 * 
	 * @param directives
	 * @return List<IFMESubscription>
	 * @throws FMEServerException
	 */

	public List<IFMESubscription> getConfigurations(Map<String, String> directives) throws FMEServerException {
		// Keys in directives go to the manager unchanged; getNumConfigurations takes the same kind
		// of map for counts.
		return manager.getSubscriptions(directives);
	}

	/**
	 * Retrieves the number of configuration objects matching the specified
	 * filter.
	 * 
	 * @param directives
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumConfigurations(Map<String, String> directives) throws FMEServerException {
		return manager.getNumSubscriptions(directives);
	}

	/**
	 * Returns the subscription with the specified name.
	 * 
	 * 
	 * @param configurationId
	 * @return IFMESubscription
	 * @throws FMEServerException
	 */
	public IFMESubscription getConfiguration(String configurationId) throws FMEServerException {
		return manager.getSubscription(configurationId);
	}

	/**
	 * Adds a subscription configuration.
	 * 
	 * 
	 * @param wrapper
	 * @throws FMEServerException
	 */
	public void addConfiguration(Subscription wrapper) throws FMEServerException {
		// The Subscription bean is converted with this manager first, because addSubscription
		// takes an IFMESubscription; if conversion throws, nothing is added.
		IFMESubscription configuration = wrapper.createIFMEConfiguration(manager);
		manager.addSubscription(configuration);
	}

	/**
	 * Updates a subscription configuration.
	 * 
	 * 
	 * @param wrapper
	 * @throws FMEServerException
	 */
	public void updateConfiguration(Subscription wrapper) throws FMEServerException {
		// Converted the same way as in addConfiguration; if conversion throws, updateSubscription
		// is never called.
		IFMESubscription configuration = wrapper.createIFMEConfiguration(manager);
		manager.updateSubscription(configuration);
	}

	/**
	 * Removes a subscription configuration.
	 * 
	 * 
	 * @param uid
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeConfiguration(String uid) throws FMEServerException {
		return manager.removeSubscription(uid);
	}

	/**
	 * True if a subscriber with the specified name is found
	 * 
	 * @param subscriberName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean subscriberExists(String subscriberName) throws FMEServerException {
		return manager.subscriberExists(subscriberName);
	}

	/**
	 * Retrieves the subscribers matching the specified filter.
	 * 
	 * 
	 * @param criteria
	 * @return List<IFMESubscriber>
	 * @throws FMEServerException
	 */
	public List<IFMESubscriber> getSubscribers(Map<String, String> criteria) throws FMEServerException {
		// Subscriber lookups, counts and removal are keyed by subscriber name.
		return manager.getSubscribers(criteria);
	}

	/**
	 * Retrieves the number of subscriber objects matching the specified filter.
	 * 
	 * 
	 * @param criteria
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumSubscribers(Map<String, String> criteria) throws FMEServerException {
		return manager.getNumSubscribers(criteria);
	}

	/**
	 * Retrieves the subscriber if the subscriber name is found.
	 * 
	 * 
	 * @param subscriberName
	 * @return IFMESubscriber
	 * @throws FMEServerException
	 */
	public IFMESubscriber getSubscriber(String subscriberName) throws FMEServerException {
		return manager.getSubscriber(subscriberName);
	}

	/**
	 * Adds a subscriber.
	 * 
	 * @param subscriber
	 * @throws FMEServerException
	 */
	public void addSubscriber(IFMESubscriber subscriber) throws FMEServerException {
		manager.addSubscriber(subscriber);
	}

	/**
	 * Updates a subscriber.
	 * 
	 * 
	 * @param subscriber
	 * @throws FMEServerException
	 */
	public void updateSubscriber(IFMESubscriber subscriber) throws FMEServerException {
		manager.updateSubscriber(subscriber);
	}

	/**
	 * Removes a subscriber.
	 * 
	 * 
	 * @param name
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeSubscriber(String name) throws FMEServerException {
		return manager.removeSubscriber(name);
	}

	/**
	 * Performs a test on the specified subscription.
	 * 
	 * 
	 * @param subscription
	 * @return IFMESubscriptionStatus
	 * @throws FMEServerException
	 */
	public IFMESubscriptionStatus testSubscription(IFMESubscription subscription) throws FMEServerException {
		// Takes an IFMESubscription, not the Subscription bean, so a bean must be converted before
		// it can be tested.
		return manager.testSubscription(subscription);
	}

}
