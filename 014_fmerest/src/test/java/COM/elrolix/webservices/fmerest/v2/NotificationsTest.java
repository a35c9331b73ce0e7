/*
 * Drives the notification and temp-store endpoints over HTTP through the shared static helpers.
 * Each test creates what it needs and removes it again. topic() makes the shared topic exist
 * before anything is published to it, so the tests may run in any order. Publishing answers 202
 * before delivery, so written() polls files under the data folder to see the message arrive. Names
 * are deleted up front with unchecked DELETEs, so leftovers from a run that stopped early do not
 * turn the creating POSTs into 409s.
 */
package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kXml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * /v2/notifications (topics, publishing, subscriptions, publications, subscribers, publishers) and
 * /v2/tempstore/ttl.
 */
public class NotificationsTest {
	/**
	 * kTopics ends with a slash so a topic name can be appended directly; kTopic is shared by
	 * several tests and no test deletes it.
	 */
	private static final String kTopic = "V2_TOPIC", kTopics = "/v2/notifications/topics/";

	private static void topic() throws Exception {
		// Only a 404 leads to creation; any other status, an error included, leaves things as they
		// are and the later publish shows the problem.
		if (get(kTopics + kTopic).status == 404) {
			form("POST", "/v2/notifications/topics", "name=" + kTopic + "&description=v2").expect(201);
		}
	}

	/** Whether a file of the folder (under data/) holds the text. */
	private static boolean written(String folder, String text) throws Exception {
		// The sleep sits in the update clause, so the first check happens at once and each retry
		// waits 100 ms; 50 passes give up after about 5 s.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			// listFiles gives null while the folder does not exist yet; that counts as empty, so
			// the loop keeps waiting instead of failing.
			File[] files = new File("data", folder).listFiles();
			for (File f : files == null ? new File[0] : files) {
				// Whole files are read as UTF-8 and matched by substring, so any file in the
				// folder can match; the callers' unique marks keep older files from giving a false
				// yes.
				if (f.isFile() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void topicsAreCreatedChangedAndRemoved() throws Exception {
		// The result is not checked, since the topic may or may not be left over.
		call("DELETE", kTopics + "V2_OTHER", null, null);
		form("POST", "/v2/notifications/topics", "name=V2_OTHER&description=first").expect(201);
		// Reusing a name answers 409; leaving the name out answers 422.
		form("POST", "/v2/notifications/topics", "name=V2_OTHER").expect(409);
		form("POST", "/v2/notifications/topics", "description=no name").expect(422);
		form("PUT", kTopics + "V2_OTHER", "description=second").expect(200);
		// The PUT changed only the description, and reading it back shows the new value.
		assertEquals("second", get(kTopics + "V2_OTHER").expect(200).json().getString("description"));
		assertTrue(get("/v2/notifications/topics").body.contains("\"V2_OTHER\""));
		call("DELETE", kTopics + "V2_OTHER", null, null).expect(204);
		// A second delete of the same topic answers 404, not 204.
		call("DELETE", kTopics + "V2_OTHER", null, null).expect(404);
	}

	@Test
	void messagesArePublishedAsMapOrRaw() throws Exception {
		topic();
		// nanoTime makes the mark differ between runs, so written() cannot match a file from an
		// earlier one.
		String mark = "m" + System.nanoTime();
		// A map message is written out as JSON pairs, which the check below looks for as
		// "mark":"...".
		json("POST", kTopics + kTopic + "/message/map", "{\"mark\":\"" + mark + "\",\"n\":\"1\"}").expect(202);
		assertTrue(written("notifications", "\"mark\":\"" + mark + "\""));
		// An XML body on the same endpoint gives the same JSON form, the element name becoming the
		// key; the x prefix keeps it apart from the first message.
		call("POST", kTopics + kTopic + "/message/map", kXml, "<message><mark>x" + mark + "</mark></message>").expect(202);
		assertTrue(written("notifications", "\"mark\":\"x" + mark + "\""));
		// A raw message is written under subscriber_content instead of as pairs.
		call("POST", kTopics + kTopic + "/message/raw", "text/plain", "raw " + mark).expect(202);
		assertTrue(written("notifications", "\"subscriber_content\":\"raw " + mark + "\""));
		// Publishing to a topic that does not exist answers 404.
		call("POST", kTopics + "NONE/message/raw", "text/plain", "x").expect(404);
	}

	@Test
	void subscriptionDeliversAndIsChanged() throws Exception {
		topic();
		String sub = "/v2/notifications/subscriptions/v2sub";
		call("DELETE", sub, null, null);
		// The subscription uses the email subscriber with the two properties it needs, a recipient
		// and a subject.
		json("POST", "/v2/notifications/subscriptions", "{\"name\":\"v2sub\",\"subscriberName\":\"email\",\"topics\":[\"" + kTopic
				+ "\"],\"properties\":[{\"name\":\"EMAIL_TO\",\"value\":\"v2@example.com\"},{\"name\":\"EMAIL_SUBJECT\",\"value\":\"v2\"}]}")
						.expect(201);
		// detail=high adds the topics array, which holds just the shared topic.
		JSONObject detail = get(sub + "?detail=high").expect(200).json();
		assertEquals("[\"" + kTopic + "\"]", detail.getJSONArray("topics").toString());
		assertTrue(get("/v2/notifications/subscriptions").body.contains("\"v2sub\""));
		// The test command answers 200 with a JSON success flag.
		assertTrue(call("POST", sub + "/test", null, null).expect(200).json().getBoolean("success"));

		String mark = "s" + System.nanoTime();
		call("POST", kTopics + kTopic + "/message/raw", "text/plain", mark).expect(202);
		// Delivery shows up as a file holding the mark under mail/outbox.
		assertTrue(written("mail/outbox", mark));

		// Setting one property answers that property with its new value.
		assertEquals("2525", form("PUT", sub + "/properties/SMTP_SERVER_PORT", "value=2525").expect(200).json().getString("value"));
		form("POST", sub + "/topics", "topics=SAMPLE_TOPIC").expect(200);
		// Adding a topic that does not exist answers 409, while an existing one answers 200.
		form("POST", sub + "/topics", "topics=NONE").expect(409);
		call("DELETE", sub + "/topics/SAMPLE_TOPIC", null, null).expect(204);
		call("DELETE", sub + "/topics/SAMPLE_TOPIC", null, null).expect(404);
		// PUT on failuretopics answers the new list as its whole body.
		assertEquals("[\"SAMPLE_TOPIC\"]", form("PUT", sub + "/failuretopics", "topics=SAMPLE_TOPIC").expect(200).body);
		// A full PUT replaces the topic list, so only SAMPLE_TOPIC remains, as the next read
		// shows.
		json("PUT", sub, "{\"name\":\"v2sub\",\"subscriberName\":\"email\",\"topics\":[\"SAMPLE_TOPIC\"]}").expect(200);
		assertEquals("[\"SAMPLE_TOPIC\"]", get(sub + "/topics").body);
		call("DELETE", sub, null, null).expect(204);
		get(sub).expect(404);
	}

	@Test
	void publicationIsCreatedChangedAndRemoved() throws Exception {
		topic();
		String pub = "/v2/notifications/publications/v2pub";
		call("DELETE", pub, null, null);
		// The publication goes through the sns publisher with one property; the test changes that
		// property next.
		json("POST", "/v2/notifications/publications", "{\"name\":\"v2pub\",\"publisherName\":\"sns\",\"topics\":[\"" + kTopic
				+ "\"],\"properties\":[{\"name\":\"subscriptionArn\",\"value\":\"arn:1\"}]}").expect(201);
		assertEquals("arn:1", get(pub + "/properties/subscriptionArn").expect(200).json().getString("value"));
		form("PUT", pub + "/properties/subscriptionArn", "value=arn:2").expect(200);
		// An empty form has no value, which answers 422.
		form("PUT", pub + "/properties/subscriptionArn", "").expect(422);
		form("POST", pub + "/successtopics", "topics=SAMPLE_TOPIC").expect(200);
		JSONObject detail = get(pub + "?detail=high").expect(200).json();
		// Index 0 is the only property, now holding the value from the PUT.
		assertEquals("arn:2", detail.getJSONArray("properties").getJSONObject(0).getString("value"));
		assertEquals("[\"SAMPLE_TOPIC\"]", detail.getJSONArray("successTopics").toString());
		call("DELETE", pub, null, null).expect(204);
		call("DELETE", pub, null, null).expect(404);
	}

	@Test
	void subscribersAndPublishersAreListed() throws Exception {
		// The listing names each subscriber; detail=high on one adds its properties, with EMAIL_TO
		// first.
		assertTrue(get("/v2/notifications/subscribers").expect(200).body.contains("\"email\""));
		assertEquals("EMAIL_TO", get("/v2/notifications/subscribers/email?detail=high").expect(200).json()
				.getJSONArray("properties").getJSONObject(0).getString("name"));
		assertTrue(get("/v2/notifications/publishers").expect(200).body.contains("\"sns\""));
		get("/v2/notifications/publishers/sns").expect(200);
		get("/v2/notifications/publishers/none").expect(404);
		get("/v2/notifications/subscribers/none").expect(404);
	}

	@Test
	void temporaryFilesAreStoredWithTheirTimeToLive() throws Exception {
		// "hello" is 5 bytes, hence the size of 5; the uri is placed under the namespace from the
		// path.
		JSONObject stored = call("POST", "/v2/tempstore/ttl/v2ns/a.txt?ttl=60000", kOctets, "hello").expect(200).json();
		assertEquals(5, stored.getInt("size"));
		assertTrue(stored.getString("uri").startsWith("tempstore://v2ns/"), stored.toString());
		// The path for replacing a file adds the id the store gave it to the namespace and name.
		String replaced = "/v2/tempstore/ttl/v2ns/a.txt/" + stored.getLong("id") + "?ttl=1000";
		// The replacement answers with its own ttl, 1000 here.
		assertEquals(1000, call("PUT", replaced, kOctets, "hi").expect(200).json().getLong("ttl"));
		// A ttl of 5 is refused with 422 and a problem whose reason is range.
		assertEquals("range", call("POST", "/v2/tempstore/ttl/v2ns/a.txt?ttl=5", kOctets, "x").expect(422).json()
				.getJSONArray("problems").getJSONObject(0).getString("reason"));
		// Id 0 names no stored file, which answers 422.
		call("PUT", "/v2/tempstore/ttl/v2ns/a.txt/0?ttl=1000", kOctets, "x").expect(422);
	}
}
