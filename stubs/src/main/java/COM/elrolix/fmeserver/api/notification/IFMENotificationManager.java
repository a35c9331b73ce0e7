// Stands in for the core server client API interface IFMENotificationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMENotificationManager {
	void addSubscriber(IFMESubscriber subscriber) throws FMEServerException;
	void addSubscription(IFMESubscription configuration) throws FMEServerException;
	void addTopic(IFMETopic topic) throws FMEServerException;
	IFMENotification createNotification(String topicName, Map<String,String> message);
	IFMESubscriber createSubscriber(String name, String displayName);
	IFMESubscription createSubscription(String name, String subscriberName, List<String> topics);
	IFMETopic createTopic(String name, String description);
	long getNumSubscribers(Map<String,String> filter) throws FMEServerException;
	long getNumSubscriptions(Map<String,String> directives) throws FMEServerException;
	long getNumSubscriptionsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	long getNumSubscriptionsSubscriber(String subscriber) throws FMEServerException;
	long getNumTopics(Map<String,String> filterMap) throws FMEServerException;
	long getNumTopicsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	IFMESubscriber getSubscriber(String subscriberName) throws FMEServerException;
	List<IFMESubscriber> getSubscribers(Map<String,String> filter) throws FMEServerException;
	IFMESubscription getSubscription(String subscriptionName) throws FMEServerException;
	List<IFMESubscription> getSubscriptions(Map<String,String> directives) throws FMEServerException;
	List<IFMESubscription> getSubscriptionsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	List<IFMESubscription> getSubscriptionsSubscriber(String subscriber) throws FMEServerException;
	IFMETopic getTopic(String topicName) throws FMEServerException;
	List<IFMETopic> getTopics(Map<String,String> filterMap) throws FMEServerException;
	List<IFMETopic> getTopicsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	void publishNotification(IFMENotification notification) throws FMEServerException;
	boolean removeSubscriber(String name) throws FMEServerException;
	boolean removeSubscription(String uid) throws FMEServerException;
	boolean removeTopic(String topicName) throws FMEServerException;
	boolean subscriberExists(String subscriberName) throws FMEServerException;
	boolean subscriptionExists(String subscriptionName) throws FMEServerException;
	IFMESubscriptionStatus testSubscription(IFMESubscription subscription) throws FMEServerException;
	boolean topicExists(String topicName) throws FMEServerException;
	void updateSubscriber(IFMESubscriber subscriber) throws FMEServerException;
	void updateSubscription(IFMESubscription config) throws FMEServerException;
	void updateTopic(IFMETopic topic) throws FMEServerException;
}
