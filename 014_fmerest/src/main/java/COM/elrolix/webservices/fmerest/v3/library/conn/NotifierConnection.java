/*
 * Bridges the REST notification resources to two managers taken from one session. A notification
 * manager handles topics, subscriptions, subscribers and publishing. A system event manager
 * handles event configs, event schemas, config parameter schemas and completed events. Both are
 * read once in the constructor into final fields, and every method forwards to one of them. The
 * REST side calls subscriptions configurations, so each Configuration method maps to the matching
 * Subscription method. The three methods that accept a Subscription bean first convert it with
 * createIFMEConfiguration(manager).
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfigParameterSchema;
import COM.elrolix.fmeserver.api.event.IFMESystemEventInfo;
import COM.elrolix.fmeserver.api.event.IFMESystemEventManager;
import COM.elrolix.fmeserver.api.event.IFMESystemEventMessageSchema;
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

/**
 * NotifierConnection Connection
 */
public class NotifierConnection extends AbstractConnection 
{
    /**
     * Serves topics, notifications, subscriptions and subscribers; it is also passed into each
     * Subscription bean's conversion.
     */
    private final IFMENotificationManager manager;
    /**
     * Serves only the event-config, schema and completed-event methods at the end of the class.
     */
    private final IFMESystemEventManager systemEventManager;
    /**
     * NotifierConnection Connection
     * @param session
     */
    public NotifierConnection(IFMEServerSession session) 
    {
        super(session);
        // Both managers come from the same session, so a null session fails with a
        // NullPointerException here at the latest.
        manager = session.getNotificationManager();
        systemEventManager = session.getSystemEventManager();
    }
    
    public IFMETopic createTopic(String name, String description)
    {
        // Building and sending are separate steps. createTopic and createNotification declare no
        // checked exception, while publishNotification is where FMEServerException can arise.
        return manager.createTopic(name, description);
    }
    
    public IFMENotification createNotification(String topicName, Map<String, String> messages)
    {
        return manager.createNotification(topicName, messages);
    }

    public void publishNotification(IFMENotification notification) throws FMEServerException
    {
        manager.publishNotification(notification);
    }
    
    // Topic Interface ///////////////////////////////////////////////////////////////////
    
    public boolean topicExists(String topicName) throws FMEServerException
    {
        // Topic methods take and return the manager's own IFMETopic directly, with no bean
        // conversion.
        return manager.topicExists(topicName);
    }
    
    public List<IFMETopic> getTopics(
            Map<String, String> directives) throws FMEServerException
    {
        // The list and the count are two separate calls with the same directives. This class takes
        // no lock between them.
        return manager.getTopics(directives);
    }
    
    public long getNumTopics(Map<String, String>
            directives) throws FMEServerException
    {
        return manager.getNumTopics(directives);
    }
    
    public List<IFMETopic> getTopicsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        // The owned variants put an owner name in front of the same directives map.
        return manager.getTopicsOwned(owner, directives);
    }
    
    public long getNumTopicsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        return manager.getNumTopicsOwned(owner, directives);
    }
    
    public IFMETopic getTopic(String topicName) throws FMEServerException
    {
        return manager.getTopic(topicName);
    }
    
    public void addTopic(IFMETopic topic) throws FMEServerException
    {
        manager.addTopic(topic);
    }
   
    public void updateTopic(IFMETopic topic) throws FMEServerException
    {
        manager.updateTopic(topic);
    }
    
    public boolean removeTopic(String topicName) throws FMEServerException
    {
        return manager.removeTopic(topicName);
    }
    
    // Subscription Interface ///////////////////////////////////////////////////////

    public boolean configurationExists(String configurationname)
            throws FMEServerException
    {
        // Despite the name, this checks a subscription, since configuration is the REST term for
        // one.
        return manager.subscriptionExists(configurationname);
    }
    
    public List<IFMESubscription> getConfigurations(
            Map<String, String> directives) throws FMEServerException
    {
        return manager.getSubscriptions(directives);
    }
    
    public long getNumConfigurations(Map<String, String>
            directives)  throws FMEServerException
    {
        return manager.getNumSubscriptions(directives);
    }
    
    public List<IFMESubscription> getConfigurationsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        return manager.getSubscriptionsOwned(owner, directives);
    }
    
    public long getNumConfigurationsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        return manager.getNumSubscriptionsOwned(owner, directives);
    }
    
    public List<IFMESubscription> getConfigurationsSubscriber(String
            subscriber) throws FMEServerException
    {
        // Filters subscriptions by subscriber name only. Unlike the owned variants, it takes no
        // directives map.
        return manager.getSubscriptionsSubscriber(subscriber);
    }
    
    public long getNumConfigurationsSubscriber(String subscriber)
            throws FMEServerException
    {
        return manager.getNumSubscriptionsSubscriber(subscriber);
    }
    
    public IFMESubscription getConfiguration(String name)
            throws FMEServerException
    {
        return manager.getSubscription(name);
    }
    
    public void addConfiguration(Subscription configuration)
            throws FMEServerException
    {
        // The bean is converted against this manager before being added. A null configuration
        // throws a NullPointerException here, before the manager is reached.
        manager.addSubscription(configuration.createIFMEConfiguration(manager));
    }
    
    public void updateConfiguration(Subscription configuration)
            throws FMEServerException
    {
        // Uses the same conversion as addConfiguration, so both produce the manager's type from
        // the bean in the same way.
        manager.updateSubscription(configuration.createIFMEConfiguration(manager));
    }
    
    public boolean removeConfiguration(String configurationName) 
            throws FMEServerException
    {
        return manager.removeSubscription(configurationName);
    }
    
///////////////////////////////////////////////////////////////////////////////////////////////
    
    public boolean subscriberExists(String subscriberName)
            throws FMEServerException
    {
        return manager.subscriberExists(subscriberName);
    }
    
    public List<IFMESubscriber> getSubscribers(Map<String, String> directives)
            throws FMEServerException
    {
        return manager.getSubscribers(directives);
    }
    
    public long getNumSubscribers(Map<String, String> directives)
            throws FMEServerException
    {
        return manager.getNumSubscribers(directives);
    }
    
    public IFMESubscriber getSubscriber(String subscriberName)
            throws FMEServerException
    {
        return manager.getSubscriber(subscriberName);
    }
    
    public IFMESubscriptionStatus testSubscription(Subscription subscription)
            throws FMEServerException
    {
        // Converts the bean the same way but calls only testSubscription; this path never calls
        // addSubscription.
        return manager.testSubscription(subscription.createIFMEConfiguration(manager));
    }
    
///////////////////////////////////////////////////////////////////////////////////////
    
    public List<IFMESystemEventConfig> getEventConfigs(Map<String, String> directives)
            throws FMEServerException
    {
        // From here on, every call goes to the system event manager rather than the notification
        // manager.
        return systemEventManager.getEventConfigs(directives);
    }
    
    public IFMESystemEventConfig getEventConfig(String eventConfigName) throws FMEServerException
    {
        return systemEventManager.getEventConfig(eventConfigName);
    }
    
    public long getNumEventConfigs(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getNumEventConfigs(directives);
    }
    
    public void updateEventConfig(IFMESystemEventConfig eventConfig)
            throws FMEServerException
    {
        // Takes the manager's IFMESystemEventConfig directly, with no bean conversion.
        systemEventManager.updateEventConfig(eventConfig);
    }
    
    public void enableEvent(String eventCode) throws FMEServerException
    {
        // Enable and disable are keyed by event code, the same key getEventSchema uses.
        systemEventManager.enableEvent(eventCode);
    }
    
    public void disableEvent(String eventCode) throws FMEServerException
    {
        systemEventManager.disableEvent(eventCode);
    }
    
////////////////////////////////////////////////////////////////////////////////////////
    
    public List<IFMESystemEventMessageSchema> getEventSchemas(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getEventSchemas(directives);
    }
    
    public long getNumEventSchemas(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getNumEventSchemas(directives);
    }
    
    public IFMESystemEventMessageSchema getEventSchema(String eventCode)
            throws FMEServerException
    {
        return systemEventManager.getEventSchema(eventCode);
    }
    
    public List<IFMESystemEventConfigParameterSchema> getConfigParameterSchemas(Map<String, String>
            directives)
            throws FMEServerException
    {
        return systemEventManager.getConfigParameterSchemas(directives);
    }
    
    public long getNumConfigParameterSchemas(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getNumConfigParameterSchemas(directives);
    }
    
    public IFMESystemEventConfigParameterSchema getConfigParameterSchema(String schemaName)
            throws FMEServerException
    {
        // Looks up one parameter schema by name. The list and count variants above take a
        // directives map instead.
        return systemEventManager.getConfigParameterSchema(schemaName);
    }
    
////////////////////////////////////////////////////////////////////////////////////
    
    public List<IFMESystemEventInfo> getCompletedEvents(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getCompletedEvents(directives);
    }
    
    public long getNumCompletedEvents(Map<String, String> directives)
            throws FMEServerException
    {
        return systemEventManager.getNumCompletedEvents(directives);
    }
    
    public void deleteCompletedEvents(Map<String, String> directives)
            throws FMEServerException
    {
        // Returns nothing, so the number of deleted events is not reported. getNumCompletedEvents,
        // called beforehand with a map, is the only count this class offers.
        systemEventManager.deleteCompletedEvents(directives);
    }
}
