// Stands in for the notification service (SNS) that posts to /fmeaws: it signs its messages with a key of its own and serves their signing certificate and subscribe URL over https.
package COM.elrolix.fmeserver.standin.sns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The notification service's stand-in. Its RSA key and self-signed certificate for the host
 * {@value #kHost} are made by the JDK's keytool into data/sns/standin.p12. While an instance is
 * open, an https server on a free loopback port under that host answers
 * /SimpleNotificationService.pem with the certificate, and
 * /?Action=ConfirmSubscription&amp;TopicArn=...&amp;Token=... with the subscription's ARN when the
 * token is one it sent for that topic and not yet confirmed (404 otherwise).
 * <p>
 * A message is posted as JSON with the x-amz-sns-* headers and signed as signature version 1:
 * SHA1withRSA over "name\nvalue\n" of each signed field, in name order.
 * <p>
 * The program's JVM reaches and trusts that host through what {@code setup} writes:
 * data/sns/hosts (localhost, this machine's name and {@value #kHost}; {@code -Djdk.net.hosts.file})
 * and data/sns/truststore.p12 (the JDK's trusted certificates and the stand-in's, password
 * changeit; {@code -Djavax.net.ssl.trustStore}).
 * <p>
 * As a command, run from the project's top folder: {@code setup}, {@code notify TOPIC SUBJECT
 * MESSAGE} or {@code confirm TOPIC}, posting to http://localhost:8080/fmeaws/ (-Dport changes the
 * port).
 */
public final class StandInNotificationService implements AutoCloseable {
	/** The host name of the stand-in. */
	public static final String kHost = "sns.standin.amazonaws.com";
	private static final File kFolder = new File("data/sns");
	private static final char[] kPassword = "changeit".toCharArray();

	private final PrivateKey key_;
	/** The certificate, PEM encoded. */
	private final String certificate_;
	private final HttpsServer server_;
	/** Topics by the token of their unconfirmed subscription. */
	private final Map<String, String> pending_ = new ConcurrentHashMap<String, String>();

	/** Starts the https server with the key that setup made. */
	public StandInNotificationService() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(kFolder, "standin.p12"))) {
			keys.load(in, kPassword);
		}
		key_ = (PrivateKey) keys.getKey("sns", kPassword);
		certificate_ = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(keys.getCertificate("sns").getEncoded())
			+ "\n-----END CERTIFICATE-----\n";
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, kPassword);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		server_ = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server_.setHttpsConfigurator(new HttpsConfigurator(tls));
		server_.createContext("/", this::serve);
		server_.start();
	}

	/** The URL of the signing certificate. */
	public String certificateUrl() {
		return "https://" + kHost + ":" + server_.getAddress().getPort() + "/SimpleNotificationService.pem";
	}

	public static String topicArn(String topic) {
		// Every topic ARN here gets the same fixed region and account, unlike SNS, where a topic's
		// ARN carries the region and account that own that topic.
		return "arn:aws:sns:us-east-1:123456789012:" + topic;
	}

	/** The ARN of the one subscription of the topic, the endpoint /fmeaws. */
	public static String subscriptionArn(String topic) {
		// The subscription id is a name-based UUID of the topic ARN, so a topic always has this
		// one subscription ARN, even across runs, unlike SNS, which gives each subscription its
		// own id when it is made.
		return topicArn(topic) + ":" + UUID.nameUUIDFromBytes(topicArn(topic).getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a notification of the topic to /fmeaws (its URL); a null subject is left out. Answers the HTTP status. */
	public int notify(String fmeaws, String topic, String subject, String message) throws IOException, GeneralSecurityException {
		SortedMap<String, String> signed = fields("Notification", topic, message);
		if (subject != null) {
			signed.put("Subject", subject);
		}
		// A notification here carries no UnsubscribeURL, unlike the notifications SNS posts, which
		// add one as an unsigned field.
		return post(fmeaws, signed, subscriptionArn(topic));
	}

	/** Posts a subscription confirmation of the topic to /fmeaws (its URL). Answers whether its SubscribeURL was fetched. */
	public boolean confirm(String fmeaws, String topic) throws IOException, GeneralSecurityException {
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		String token = String.format("%064x", new BigInteger(1, random));
		SortedMap<String, String> signed = fields("SubscriptionConfirmation", topic,
			"Visit the SubscribeURL to confirm the subscription to " + topicArn(topic) + ".");
		signed.put("Token", token);
		signed.put("SubscribeURL", "https://" + kHost + ":" + server_.getAddress().getPort() + "/?Action=ConfirmSubscription&TopicArn="
			+ URLEncoder.encode(topicArn(topic), "UTF-8") + "&Token=" + token);
		pending_.put(token, topic);
		post(fmeaws, signed, null);
		// a fetch of the SubscribeURL has taken the token
		return pending_.remove(token) == null;
	}

	private static SortedMap<String, String> fields(String type, String topic, String message) {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		SortedMap<String, String> signed = new TreeMap<String, String>();
		signed.put("Type", type);
		signed.put("MessageId", UUID.randomUUID().toString());
		signed.put("TopicArn", topicArn(topic));
		signed.put("Message", message);
		signed.put("Timestamp", time.format(new Date()));
		return signed;
	}

	private int post(String fmeaws, SortedMap<String, String> signed, String subscriptionArn) throws IOException, GeneralSecurityException {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : signed.entrySet()) {
			text.append(field.getKey()).append('\n').append(field.getValue()).append('\n');
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key_);
		signature.update(text.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject body = new JSONObject(signed).put("SignatureVersion", "1").put("SigningCertURL", certificateUrl())
			.put("Signature", Base64.getEncoder().encodeToString(signature.sign()));

		HttpURLConnection connection = (HttpURLConnection) new URL(fmeaws).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		connection.setRequestProperty("x-amz-sns-message-type", signed.get("Type"));
		connection.setRequestProperty("x-amz-sns-message-id", signed.get("MessageId"));
		connection.setRequestProperty("x-amz-sns-topic-arn", signed.get("TopicArn"));
		if (subscriptionArn != null) {
			connection.setRequestProperty("x-amz-sns-subscription-arn", subscriptionArn);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
		}
		String path = exchange.getRequestURI().getPath();
		int status = 404;
		String answer = "Not found";
		if (path.equals("/SimpleNotificationService.pem")) {
			status = 200;
			answer = certificate_;
		} else if (path.equals("/") && "ConfirmSubscription".equals(query.get("Action")) && query.get("Token") != null) {
			String topic = pending_.get(query.get("Token"));
			if (topic != null && topicArn(topic).equals(query.get("TopicArn")) && pending_.remove(query.get("Token"), topic)) {
				status = 200;
				// This answer has no namespace and no ResponseMetadata with a RequestId, unlike
				// the ConfirmSubscription answer of SNS, which carries both.
				answer = "<ConfirmSubscriptionResponse><ConfirmSubscriptionResult><SubscriptionArn>" + subscriptionArn(topic)
					+ "</SubscriptionArn></ConfirmSubscriptionResult></ConfirmSubscriptionResponse>";
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}

	public void close() {
		server_.stop(0);
	}

	/** Makes the key and certificate when missing, and writes the trust store and hosts file of the program's JVM. */
	public static void setup() throws IOException, GeneralSecurityException, InterruptedException {
		kFolder.mkdirs();
		File keys = new File(kFolder, "standin.p12");
		if (!keys.isFile()) {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
				"-alias", "sns", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + kHost, "-ext", "san=dns:" + kHost,
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(kPassword)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + keys);
			}
		}
		KeyStore own = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			own.load(in, kPassword);
		}
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
		try (InputStream in = cacerts.isFile() ? new FileInputStream(cacerts) : null) {
			trust.load(in, kPassword);
		}
		trust.setCertificateEntry("sns-standin", own.getCertificate("sns"));
		try (OutputStream out = new FileOutputStream(new File(kFolder, "truststore.p12"))) {
			trust.store(out, kPassword);
		}
		String hosts = "# The hosts of the program's JVM (-Djdk.net.hosts.file): the notification service's stand-in on this machine\n"
			+ "127.0.0.1 localhost " + kHost + "\n";
		try {
			InetAddress self = InetAddress.getLocalHost();
			hosts += self.getHostAddress() + " " + self.getHostName() + "\n";
		} catch (UnknownHostException e) {
			// this machine has no name to keep
		}
		Files.write(new File(kFolder, "hosts").toPath(), hosts.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		String fmeaws = "http://localhost:" + Integer.getInteger("port", 8080) + "/fmeaws/";
		boolean done;
		if (args.length == 1 && args[0].equals("setup")) {
			setup();
			done = true;
		} else if (args.length == 4 && args[0].equals("notify")) {
			try (StandInNotificationService sns = new StandInNotificationService()) {
				int status = sns.notify(fmeaws, args[1], args[2], args[3]);
				System.out.println("Notification of " + topicArn(args[1]) + " to " + fmeaws + ": HTTP " + status + " (subscription " + subscriptionArn(args[1]) + ")");
				done = status == HttpURLConnection.HTTP_OK;
			}
		} else if (args.length == 2 && args[0].equals("confirm")) {
			try (StandInNotificationService sns = new StandInNotificationService()) {
				done = sns.confirm(fmeaws, args[1]);
				System.out.println("SubscriptionConfirmation of " + topicArn(args[1]) + " to " + fmeaws + ": its SubscribeURL was " + (done ? "" : "not ") + "fetched");
			}
		} else {
			System.err.println("Usage: [-Dport=8080] setup | notify TOPIC SUBJECT MESSAGE | confirm TOPIC");
			done = false;
		}
		System.exit(done ? 0 : 1);
	}
}
