/*
 * Exposes the topic, notification, subscription and subscriber operations of a server session.
 * Each call goes to the notification manager taken from the session in the constructor.
 * Subscriptions are surfaced under the word "configuration": every configuration method calls the
 * matching subscription method on the manager. Methods that accept the REST Subscription bean
 * first convert it with createIFMEConfiguration, passing this same manager, and then hand the
 * result on. Lookup and change methods pass FMEServerException through untouched.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;

import java.util.List;
import java.util.Map;

public class NotifierConnection extends AbstractConnection {

	/**
	 * Set once in the constructor after super(session). It is used both for forwarding and as the
	 * argument to every Subscription conversion.
	 */
	private final IFMENotificationManager manager;
	
	public NotifierConnection(IFMEServerSession session) {
		super(session);
		manager = session.getNotificationManager();
	}

    public IFMETopic createTopic(String name, String description) {
        return manager.createTopic(name, description);
    }

    /**
     * Creating and publishing are separate steps. The returned object is what publishNotification
     * takes, and only publishing declares FMEServerException.
     */
    public IFMENotification createNotification(String topicName, Map<String, String> message) {
        return manager.createNotification(topicName, message);
    }

    public void publishNotification(IFMENotification notification) throws FMEServerException {
        manager.publishNotification(notification);
    }

    public boolean topicExists(String name) throws FMEServerException {
        return manager.topicExists(name);
    }

    public List<IFMETopic> getTopics(Map<String, String> directives) throws FMEServerException {
        return manager.getTopics(directives);
    }

    /**
     * The count methods take the same directives as their list counterparts and return a long
     * count instead of the items.
     */
    public long getNumTopics(Map<String, String> directives) throws FMEServerException {
        return manager.getNumTopics(directives);
    }

    public List<IFMETopic> getTopicsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return manager.getTopicsOwned(owner, directives);
    }

    public long getNumTopicsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return manager.getNumTopicsOwned(owner, directives);
    }


    public IFMETopic getTopic(String name) throws FMEServerException {
        return manager.getTopic(name);
    }

    public void addTopic(IFMETopic topic) throws FMEServerException {
        manager.addTopic(topic);
    }

    public void updateTopic(IFMETopic topic) throws FMEServerException {
        manager.updateTopic(topic);
    }

    public boolean removeTopic(String name) throws FMEServerException {
        return manager.removeTopic(name);
    }

    /**
     * Named for configurations but checks subscriptions, so a search for subscriptionExists on
     * this class lands here.
     */
    public boolean configurationExists(String name) throws FMEServerException {
        return manager.subscriptionExists(name);
    }

    public List<IFMESubscription> getConfigurations(Map<String, String> directives) throws FMEServerException {
        return manager.getSubscriptions(directives);
    }

    public long getNumConfigurations(Map<String, String> directives) throws FMEServerException {
        return manager.getNumSubscriptions(directives);
    }

    public List<IFMESubscription> getConfigurationsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return manager.getSubscriptionsOwned(owner, directives);
    }

    public long getNumConfigurationsOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return manager.getNumSubscriptionsOwned(owner, directives);
    }

    public IFMESubscription getConfiguration(String name) throws FMEServerException {
        return manager.getSubscription(name);
    }

    /**
     * The bean is converted while the argument is evaluated, so any exception thrown by
     * createIFMEConfiguration reaches the caller before addSubscription is called.
     * updateConfiguration follows the same order.
     */
    public void addConfiguration(Subscription configuration) throws FMEServerException {
        manager.addSubscription(configuration.createIFMEConfiguration(manager));
    }

    public void updateConfiguration(Subscription configuration) throws FMEServerException {
        manager.updateSubscription(configuration.createIFMEConfiguration(manager));
    }

    public boolean removeConfiguration(String name) throws FMEServerException {
        return manager.removeSubscription(name);
    }

    public boolean subscriberExists(String name) throws FMEServerException {
        return manager.subscriberExists(name);
    }

    public List<IFMESubscriber> getSubscribers(Map<String, String> directives) throws FMEServerException {
        return manager.getSubscribers(directives);
    }

    public long getNumSubscribers(Map<String, String> directives) throws FMEServerException {
        return manager.getNumSubscribers(directives);
    }

    public IFMESubscriber getSubscriber(String name) throws FMEServerException {
        return manager.getSubscriber(name);
    }

    /**
     * This overload takes an already-built API subscription. The next one accepts the bean and
     * converts it the same way addConfiguration does.
     */
    public IFMESubscriptionStatus testSubscription(IFMESubscription subscription) throws FMEServerException {
        return manager.testSubscription(subscription);
    }

    public IFMESubscriptionStatus testSubscription(Subscription configuration) throws FMEServerException {
        return manager.testSubscription(configuration.createIFMEConfiguration(manager));
    }
}
