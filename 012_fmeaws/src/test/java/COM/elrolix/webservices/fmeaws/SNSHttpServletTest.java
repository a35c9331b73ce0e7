/*
 * Runs the SNS receiver from 012_fmeaws/src/main/webapp in an embedded Container on a port the
 * container picks, next to a StandInNotificationService, and posts SNS-shaped JSON to the servlet
 * root. The tests judge the receiver three ways: by the HTTP status, by how many ERROR lines with
 * message number 417006 appear in data/logs/fmeaws.log, and by what the core relay writes to
 * data/notifications/SAMPLE_TOPIC.log. The container, the base URL and the service are static
 * fields set once in start() and shared by every test. stop() closes them in reverse order.
 */
package COM.elrolix.webservices.fmeaws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.sns.StandInNotificationService;
import COM.elrolix.start.Container;

/**
 * The SNS receiver as the program deploys it (/fmeaws), with the notification service's stand-in
 * (its host and certificate reach this JVM through the pom's settings, as the start's).
 */
public class SNSHttpServletTest {
	private static Container container_;
	private static String base_;
	private static StandInNotificationService sns_;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the container choose a free port, so base_ can only be built from getPort()
		// after start().
		container_ = new Container(0);
		container_.deploy("012_fmeaws/src/main/webapp", "/fmeaws");
		container_.start();
		// The trailing slash makes every request hit the webapp's root mapping.
		base_ = "http://localhost:" + container_.getPort() + "/fmeaws/";
		sns_ = new StandInNotificationService();
	}

	@AfterAll
	static void stop() throws Exception {
		// The notification service is closed before the container stops, the reverse of the order
		// in start().
		sns_.close();
		container_.stop();
	}

	/** A notification as SNS posts it; the signature is not Amazon's. */
	private static JSONObject notification() {
		// A new object on each call, so a test can put or remove keys without changing what the
		// other tests send.
		JSONObject o = new JSONObject();
		o.put("Type", "Notification");
		o.put("MessageId", "22b80b92-fdea-4c2c-8f9d-bdfb0c7bf324");
		o.put("TopicArn", "arn:aws:sns:us-west-2:123456789012:MyTopic");
		o.put("Subject", "My First Message");
		o.put("Message", "Hello world!");
		o.put("Timestamp", "2024-05-01T10:15:30.123Z");
		o.put("SignatureVersion", "1");
		o.put("Signature", "EXAMPLEpH+DcEwjAPg8O9mY8dReBSwksfg2S7WKQcikcNKWLQjwu6A4VbeS0QHVCkhRS7fUQvi2egU3N858fiTDN6bkkOxYDVrY0Ad8L10Hs3zH81mtnPk5uvvolIC1CXGu43obcgFxeL3khZl8IKvO61GWB6jI9b5+gLPoBc1Q=");
		o.put("SigningCertURL", "https://sns.us-west-2.amazonaws.com/SimpleNotificationService-f3ecfb7224c7233fe7bb5f59f96de52f.pem");
		return o;
	}

	/**
	 * The type and ARN headers are sent only when non-null, which lets a test leave either one
	 * out. The body is always sent as UTF-8 text, and the returned value is the status alone.
	 */
	private static int post(String body, String type, String arn) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base_).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		if (type != null) {
			c.setRequestProperty("x-amz-sns-message-type", type);
		}
		if (arn != null) {
			c.setRequestProperty("x-amz-sns-subscription-arn", arn);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode returns 500 as a number instead of throwing, which getInputStream would
		// do for an error status.
		int status = c.getResponseCode();
		c.disconnect();
		return status;
	}

	/**
	 * Counts every matching line in the whole log, so the count keeps growing across tests and
	 * runs. Callers therefore compare a count taken before with one taken after, never with a
	 * fixed number. Files.readAllLines throws if the log does not exist yet.
	 */
	private static long rejections() throws IOException {
		return Files.readAllLines(Paths.get("data/logs/fmeaws.log"), StandardCharsets.UTF_8).stream()
			.filter(l -> l.contains("|ERROR|417006|")).count();
	}

	@Test
	void getShowsTheIndexPage() throws IOException {
		// With no method set, HttpURLConnection sends a GET.
		HttpURLConnection c = (HttpURLConnection) new URL(base_).openConnection();
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096
			// bytes is appended as it is read.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		assertTrue(body.toString("UTF-8").contains("Amazon SNS Service"));
	}

	/** A message without the headers that make it a notification or confirmation is ignored. */
	@Test
	void messagesWithoutTheirHeadersAreIgnored() throws IOException {
		// Each post below lacks the type header, the ARN header or both. The receiver must answer
		// 200 without logging a rejection, so the count stays where it was.
		long before = rejections();
		assertEquals(200, post(notification().toString(), null, null));
		assertEquals(200, post(notification().toString(), "Notification", null));
		assertEquals(200, post(notification().toString(), "UnsubscribeConfirmation", null));
		assertEquals(before, rejections());
	}

	/** Signatures that cannot be checked are refused, and each refusal is logged. */
	@Test
	void unverifiedSignaturesAreRejected() throws IOException {
		// This ARN goes in the subscription header and makes the notification posts below pass the
		// header check that the posts above fail.
		String arn = "arn:aws:sns:us-west-2:123456789012:MyTopic:c9135db0-26c4-47ec-8998-413945fb5a96";
		long before = rejections();

		JSONObject version2 = notification().put("SignatureVersion", "2");
		// Only SignatureVersion differs from the default notification, and that alone gives a 500.
		assertEquals(500, post(version2.toString(), "Notification", arn));

		// the certificate must come from Amazon over https
		JSONObject foreignCert = notification().put("SigningCertURL", "http://sns.example.com/cert.pem");
		assertEquals(500, post(foreignCert.toString(), "Notification", arn));

		// Subject is optional in a notification
		JSONObject noSubject = notification().put("SignatureVersion", "2");
		noSubject.remove("Subject");
		assertEquals(500, post(noSubject.toString(), "Notification", arn));

		JSONObject confirmation = notification().put("Type", "SubscriptionConfirmation").put("SignatureVersion", "2")
			.put("Token", "2336412f37f").put("SubscribeURL", "https://sns.us-west-2.amazonaws.com/?Action=ConfirmSubscription");
		// The confirmation carries no ARN header, yet it is checked and refused rather than
		// ignored as the header-less notifications were. So a confirmation does not need that
		// header.
		assertEquals(500, post(confirmation.toString(), "SubscriptionConfirmation", null));

		// a signature that the stand-in's certificate does not verify
		JSONObject wrong = notification().put("SigningCertURL", sns_.certificateUrl()).put("Signature", Base64.getEncoder().encodeToString(new byte[256]));
		assertEquals(500, post(wrong.toString(), "Notification", arn));

		// Five refusals above: version 2, the foreign certificate URL, the missing Subject, the
		// confirmation and the wrong signature.
		assertEquals(before + 5, rejections());

		// a certificate that cannot be fetched
		assertEquals(500, post(notification().toString(), "Notification", arn));
	}

	/** A signed notification reaches the core's relay, which publishes it to its publication's topic. */
	@Test
	void notificationsAreRelayedToTheCore() throws Exception {
		IFMERelayManager relay = StandInSession.internal().getRelayManager();
		// Registers a publication of protocol "sns" onto SAMPLE_TOPIC, so a relayed notification
		// is written to that topic's log.
		relay.addPublication(relay.createPublication("SNS_TEST", "sns", Collections.singletonList("SAMPLE_TOPIC")));
		// A random UUID makes the text unique across runs, so findFirst below picks this run's
		// line from a log that keeps growing.
		String text = "relayed " + UUID.randomUUID();
		assertEquals(200, sns_.notify(base_, "MyTopic", "Hello", text));
		// get() throws NoSuchElementException when no line holds the text, which fails the test.
		JSONObject published = new JSONObject(Files.readAllLines(Paths.get("data/notifications/SAMPLE_TOPIC.log"), StandardCharsets.UTF_8).stream()
			.filter(l -> l.contains(text)).findFirst().get()).getJSONObject("message");
		assertEquals("Hello", published.getString("subject"));
		// The subscription ARN the relay publishes must be the one StandInNotificationService
		// derives for MyTopic.
		assertEquals(StandInNotificationService.subscriptionArn("MyTopic"), published.getString("subscriptionArn"));
	}

	/** A signed subscription confirmation has its SubscribeURL fetched. */
	@Test
	void subscriptionsAreConfirmed() throws Exception {
		assertTrue(sns_.confirm(base_, "MyTopic"));
	}
}
