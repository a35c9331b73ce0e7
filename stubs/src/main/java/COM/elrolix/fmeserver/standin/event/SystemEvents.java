// Stands in for the core server's system event bus: the stand-in's areas report their events here.
package COM.elrolix.fmeserver.standin.event;

import java.util.LinkedHashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Mail;

/**
 * Reports a system event. When its configuration is enabled the event is recorded as completed
 * and its header, with "event" set to the event's name, is published to the configuration's topic
 * (made when missing) through the notification manager. When the configuration also sends e-mail,
 * the event is mailed to the addresses of its "email_to" parameter (comma separated).
 */
public final class SystemEvents {
	/** The category the configuration parameter values are kept in. */
	static final String kParameterCategory = "eventconfigparamvalue";
	static final String kEmailTo = "email_to";

	private SystemEvents() {
	}

	public static void raise(EventKind kind, Map<String, String> header, String body) throws FMEServerException {
		EventStore store = StandInState.get().getStore(EventStore.class, EventStore::new);
		IFMESystemEventConfig config = store.config(kind.name());
		if (config == null || !config.getIsEnabled()) {
			return;
		}
		Map<String, String> message = new LinkedHashMap<String, String>(header);
		message.put("event", kind.name());
		store.add(kind.name(), message, body);
		String topic = config.getTopic();
		if (topic != null && !topic.isEmpty()) {
			IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
			if (!notifications.topicExists(topic)) {
				notifications.addTopic(notifications.createTopic(topic, "System event: " + config.getTitle()));
			}
			notifications.publishNotification(notifications.createNotification(topic, message));
		}
		if (config.getIsSendEmail()) {
			IFMEPropertyAccessor parameters = EventStore.parameters(config);
			String to = parameters.getProperty(kParameterCategory, kEmailTo);
			if (to != null && !to.trim().isEmpty()) {
				Mail.send(null, to, config.getTitle(), message + (body == null || body.isEmpty() ? "" : "\r\n\r\n" + body));
			}
		}
	}
}
