// Stands in for the core server's notification delivery: each published message recorded, then sent to the subscriptions of its topic.
package COM.elrolix.fmeserver.standin.notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Mail;

/**
 * Every published message is appended, as one JSON line {"time", "topic", "publisher", "message",
 * "subscriptions"}, to data/notifications/&lt;topic&gt;.log, where it can be read. It is then
 * delivered to each subscription assigned to the topic, by its subscriber:
 * <ul>
 * <li>email: an e-mail to EMAIL_TO from EMAIL_FROM with EMAIL_SUBJECT, whose text is the message's
 * "subscriber_content" or else its "key: value" lines, written to the mail outbox at once;</li>
 * <li>workspace: a job of WORKSPACE in REPOSITORY, with the subscription's published parameters
 * (FMEPUBPARAMDATA), transformation manager directives (FMETMDIRECTIVES) and its success and
 * failure topics, submitted as the subscription's owner;</li>
 * <li>http: the message as a JSON object posted to URL.</li>
 * </ul>
 * Jobs and posts run on a background thread; a delivery that fails is appended to the topic's log
 * as {"time", "topic", "subscription", "failure"}.
 */
final class Deliveries {
	private static final int kTimeoutMillis = 5000;
	private static final ExecutorService executor_ = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "stand-in notification delivery");
		thread.setDaemon(true);
		return thread;
	});

	private Deliveries() {
	}

	static File log(String topic) {
		return new File(StandInState.get().folder("notifications"), topic.replaceAll("[^A-Za-z0-9._-]", "_") + ".log");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
	}

	private static synchronized void append(String topic, JSONObject line) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(log(topic), true), StandardCharsets.UTF_8)) {
			out.write(line.toString());
			out.write('\n');
		} catch (IOException e) {
			throw new IllegalStateException("Cannot record the notification of topic " + topic, e);
		}
	}

	static void publish(String topic, String publisher, Map<String, String> message, List<NotificationRecords.Subscription> subscriptions) throws FMEServerException {
		List<String> names = new ArrayList<String>();
		for (NotificationRecords.Subscription subscription : subscriptions) {
			names.add(subscription.name_);
		}
		append(topic, new JSONObject().put("time", now()).put("topic", topic).put("publisher", publisher == null ? JSONObject.NULL : publisher)
			.put("message", new JSONObject(message)).put("subscriptions", names));
		for (NotificationRecords.Subscription subscription : subscriptions) {
			deliver(topic, subscription, message);
		}
	}

	private static String data(NotificationRecords.Subscription subscription, String name) {
		return subscription.properties_.getProperty(StandInNotificationManager.kData, name);
	}

	private static void deliver(final String topic, final NotificationRecords.Subscription subscription, final Map<String, String> message) throws FMEServerException {
		String subscriber = subscription.subscriberName_;
		if (subscriber.equalsIgnoreCase("email")) {
			Mail.send(data(subscription, "EMAIL_FROM"), data(subscription, "EMAIL_TO"), data(subscription, "EMAIL_SUBJECT"), text(message));
		} else if (subscriber.equalsIgnoreCase("workspace") || subscriber.equalsIgnoreCase("http")) {
			executor_.execute(() -> {
				try {
					if (subscriber.equalsIgnoreCase("workspace")) {
						runWorkspace(topic, subscription);
					} else {
						post(data(subscription, "URL"), data(subscription, "CA_CERTIFICATE"), message);
					}
				} catch (FMEServerException | IOException | RuntimeException e) {
					append(topic, new JSONObject().put("time", now()).put("topic", topic).put("subscription", subscription.name_)
						.put("failure", String.valueOf(e.getMessage())));
				}
			});
		}
	}

	static String text(Map<String, String> message) {
		String content = message.get("subscriber_content");
		if (content != null) {
			return content;
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : message.entrySet()) {
			text.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
		}
		return text.toString();
	}

	private static void runWorkspace(String topic, NotificationRecords.Subscription subscription) throws FMEServerException {
		StandInSession internal = StandInSession.internal();
		IFMETransformationRequest request = internal.createTransformationRequest("NOTIFICATION_SERVICE", data(subscription, "REPOSITORY"), data(subscription, "WORKSPACE"));
		IFMEPropertyAccessor properties = subscription.properties_;
		for (IFMEProperty prop : properties.getAllPropertyObjects(StandInNotificationManager.kPublishedParameters)) {
			request.setPublishedParameter(prop.getName(), prop.getValue());
		}
		for (IFMEProperty prop : properties.getAllPropertyObjects(StandInNotificationManager.kTMDirectives)) {
			request.setTMDirective(prop.getName(), prop.getValue());
		}
		if (request.getTMDirective("description") == null) {
			request.setTMDirective("description", "Notification of topic " + topic + " to subscription " + subscription.name_);
		}
		setTopics(request, "jobsuccess_topic", subscription.getTopicsToNotifyOnSuccess());
		setTopics(request, "jobfailure_topic", subscription.getTopicsToNotifyOnFailure());
		internal.getTransformationManager().submitJob(request, "SUBSCRIPTION", subscription.name_, subscription.owner_, null);
	}

	/** One topic under the key itself, several under the key suffixed {0}, {1}, ... */
	private static void setTopics(IFMETransformationRequest request, String key, List<String> topics) {
		if (topics.size() == 1) {
			request.setNMDirective(key, topics.get(0));
		} else {
			for (int i = 0; i < topics.size(); i++) {
				request.setNMDirective(key + "{" + i + "}", topics.get(i));
			}
		}
	}

	/** Sockets that trust the certificates of the PEM file (and no others). */
	static SSLSocketFactory trust(String caFile) throws IOException {
		try (InputStream in = new FileInputStream(caFile)) {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
				store.setCertificateEntry("ca" + store.size(), certificate);
			}
			if (store.size() == 0) {
				throw new IOException("The file " + caFile + " holds no certificate");
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException("The file " + caFile + " holds no certificate: " + e.getMessage(), e);
		}
	}

	private static void post(String url, String caFile, Map<String, String> message) throws IOException {
		if (url == null || url.trim().isEmpty()) {
			throw new IOException("The subscription names no URL");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (caFile != null && !caFile.isEmpty() && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(trust(caFile));
		}
		connection.setConnectTimeout(kTimeoutMillis);
		connection.setReadTimeout(kTimeoutMillis);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new JSONObject(message).toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		connection.disconnect();
		if (status >= 300) {
			throw new IOException("The URL " + url + " answered HTTP " + status);
		}
	}
}
