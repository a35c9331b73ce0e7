package COM.elrolix.webservices.fmeaws;

import java.util.Map;

/**
 * Receives what a message finds while it is validated and processed: a failed validation, a
 * notification to relay to the core server, and the outcome of a subscription confirmation.
 */
public interface MessageCallback {

	/**
	 * Called when a message fails signature validation.
	 */
	void onMessageInvalid();

	/**
	 * Relays a notification (subscriptionArn, optional subject, message) to the core server.
	 */
	void relay(Map<String, String> message);

	/**
	 * Reports the HTTP status the subscribe URL answered for the topic.
	 */
	void notifySubscriptionStatus(int code, String topic, String url);
}
