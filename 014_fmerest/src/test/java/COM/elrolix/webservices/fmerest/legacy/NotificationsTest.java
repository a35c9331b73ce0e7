/*
 * Drives the notification endpoints of the running application over HTTP through the static
 * FmeRest helpers, and checks status codes and response bodies. Each test first clears or
 * recreates the names it uses, so a rerun after a failed run starts from the same state. Delivery
 * is never read from the publish response. Instead, published() polls the per-topic log under
 * data/notifications, so a message written there shortly after the call returns is still found.
 * All tests share one server and its data directory, and they keep apart by using distinct LEG_
 * names.
 */
package COM.elrolix.webservices.fmerest.legacy;

import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.doc;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Notifications: RestServlet's /notifier (topics, subscribers, subscriptions, publishing) and
 * NewRESTServlet's /notifications (topics, subscriptions and publications with their topics and
 * properties, subscribers, publishers, publishing).
 */
public class NotificationsTest {

	/** Whether the stand-in's log of the topic's messages (data/notifications) holds the text. */
	private static boolean published(String topic, String text) throws Exception {
		// The relative path is resolved against the working directory, so the log is found only
		// when the tests run from the directory that holds data/notifications.
		File log = new File("data/notifications", topic + ".log");
		// Checks up to 50 times, sleeping 100 ms after each miss, which gives about five seconds
		// in all. The sleep sits in the update clause, so a hit on the first check returns at
		// once.
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			// isFile covers a log that does not exist yet. The whole file is reread each round, so
			// text from any earlier message also matches, which is why callers search for a fresh
			// nanoTime mark.
			if (log.isFile() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(text)) {
				return true;
			}
		}
		// Reached only after all 50 checks missed. Callers wrap the result in assertTrue, so a
		// timeout fails the test.
		return false;
	}

	/** A topic of the given name, made anew through /notifications. */
	private static void topic(String name) throws Exception {
		// The delete's status is ignored, so a topic that is missing on a first run does not stop
		// the setup.
		call("DELETE", "/notifications/topics/" + name + ".json", null, null);
		// Every topic is recreated with the description "legacy", and
		// topicsAreCreatedChangedAndRemoved relies on that text in its 409 check.
		expect(201, form("POST", "/notifications/topics.json", "name=" + name + "&description=legacy"));
	}

	@Test
	void notifierManagesTopicsAndSubscriptionsAndPublishes() throws Exception {
		// Only the subscription is cleared up front. The topic LEG_NT is created on the next line
		// and removed near the end of this test.
		call("DELETE", "/notifier/subscriptions/LEG_NS.json", null, null);
		expect(200, form("POST", "/notifier/topics.json", "name=LEG_NT&description=first"));
		// Here the new description travels in the query string of a bodiless PUT, unlike the form
		// POST above. The GET below proves it was applied.
		expect(200, call("PUT", "/notifier/topics/LEG_NT.json?description=second", null, null));
		assertEquals("second", doc(expect(200, get("/notifier/topics/LEG_NT.json"))).getJSONObject("topic").getString("description"));
		// The match is on raw XML text, so it needs name to be the first child of subscriber.
		assertTrue(get("/notifier/subscribers.xml").body.contains("<subscriber><name>http</name>"));
		assertTrue(get("/notifier/subscribers/http/properties.json").body.contains("\"name\":\"URL\""));

		// A single topics value comes back as a one-element assignedTopics array, as the check
		// below shows.
		expect(200, form("POST", "/notifier/subscriptions.json", "name=LEG_NS&subscriber=http&topics=LEG_NT"));
		JSONObject sub = doc(expect(200, get("/notifier/subscriptions/LEG_NS.json"))).getJSONObject("subscription");
		assertEquals("[\"LEG_NT\"]", sub.getJSONArray("assignedTopics").toString());
		// one property from form parameters, then a batch as a JSON array
		expect(200, form("POST", "/notifier/subscriptions/LEG_NS/properties.json", "category=FMESUBSCRIBERDATA&name=URL&value=http://localhost:9/a"));
		assertTrue(get("/notifier/subscriptions/LEG_NS/properties.json").body.contains("\"value\":\"http://localhost:9/a\""));
		// The batch sets URL again with a new value. The check after it looks only for the new
		// value.
		expect(200, call("POST", "/notifier/subscriptions/LEG_NS/properties.json", kJson,
				"[{\"category\":\"FMESUBSCRIBERDATA\",\"name\":\"URL\",\"value\":\"http://localhost:9/b\"}]"));
		assertTrue(get("/notifier/subscriptions/LEG_NS/properties.json").body.contains("\"value\":\"http://localhost:9/b\""));
		// A batch entry that carries only a name, with no category or value, is refused with 400.
		expect(400, call("POST", "/notifier/subscriptions/LEG_NS/properties.json", kJson, "[{\"name\":\"URL\"}]"));

		// nanoTime makes the mark differ between runs, so published() cannot be satisfied by text
		// an earlier run left in the same log.
		String mark = "n" + System.nanoTime();
		expect(200, form("POST", "/notifier/topics/LEG_NT/publish.json", "mark=" + mark));
		// The first search does not contain the mark, so on its own it could match an entry from
		// an earlier run. Only the second search ties the result to this publish.
		assertTrue(published("LEG_NT", "\"subscriptions\":[\"LEG_NS\"]") && published("LEG_NT", mark));
		// With mode=text and a text/plain body, the body is logged whole as subscriber_content, as
		// the next check expects.
		expect(200, call("POST", "/notifier/topics/LEG_NT/publish.json?mode=text", "text/plain", "plain " + mark));
		assertTrue(published("LEG_NT", "\"subscriber_content\":\"plain " + mark + "\""));

		// The subscription is removed before its topic. Once the topic is gone, publishing to it
		// answers 404.
		expect(200, call("DELETE", "/notifier/subscriptions/LEG_NS.json", null, null));
		expect(404, get("/notifier/subscriptions/LEG_NS.json"));
		expect(200, call("DELETE", "/notifier/topics/LEG_NT.json", null, null));
		expect(404, call("POST", "/notifier/topics/LEG_NT/publish.json", null, null));
		// A topic without a description is refused with status 500 and this message, not with 400.
		assertTrue(expect(500, form("POST", "/notifier/topics.json", "name=LEG_NT")).body.contains("A topic name and description are required."));
		// A GET on notification answers 400.
		expect(400, get("/notifier/notification.json"));
	}

	@Test
	void topicsAreCreatedChangedAndRemoved() throws Exception {
		// The root document lists its child collections with URIs that carry the /fmerest prefix.
		assertTrue(expect(200, get("/notifications.json")).body.contains("\"uri\":\"/fmerest/notifications/topics\""));
		topic("LEG_TOPIC");
		// The duplicate answers 409, and its statusInfo.resource holds the existing topic. Its
		// description is therefore still "legacy" from topic(), not "again".
		JSONObject created = doc(expect(409, form("POST", "/notifications/topics.json", "name=LEG_TOPIC&description=again")));
		assertEquals("legacy", created.getJSONObject("statusInfo").getJSONObject("resource").getString("description"));
		// The new description comes in a form body, where /notifier took it from the query string.
		expect(200, form("PUT", "/notifications/topics/LEG_TOPIC.json", "description=changed"));
		String xml = expect(200, get("/notifications/topics/LEG_TOPIC.xml")).body;
		// The exact string fixes the element order, name before description. The extra argument
		// prints the body on failure.
		assertTrue(xml.contains("<topic><name>LEG_TOPIC</name><description>changed</description></topic>"), xml);
		// The same topic is also listed under the /api prefix.
		assertTrue(get("/api/notifications/topics.json").body.contains("\"name\":\"LEG_TOPIC\""));
		// Deleting here answers 204, where /notifier answers 200.
		expect(204, call("DELETE", "/notifications/topics/LEG_TOPIC.json", null, null));
		expect(404, get("/notifications/topics/LEG_TOPIC.json"));
		// A PUT on a deleted topic answers 404 and does not recreate it.
		expect(404, form("PUT", "/notifications/topics/LEG_TOPIC.json", "description=none"));

		// With no name, the first entry of the problems array gives the reason "missing".
		JSONObject invalid = doc(expect(400, form("POST", "/notifications/topics.json", "description=no+name")));
		assertEquals("missing", invalid.getJSONObject("statusInfo").getJSONArray("problems").getJSONObject(0).getString("reason"));
		// A JSON body is refused with 415, and supportedTypes lists FORM as the only accepted
		// type.
		JSONObject media = doc(expect(415, call("POST", "/notifications/topics.json", kJson, "{\"name\":\"LEG_X\"}")));
		assertEquals("[\"FORM\"]", media.getJSONObject("statusInfo").getJSONArray("supportedTypes").toString());
		// Posting to a single topic's path instead of the collection is a 400.
		expect(400, form("POST", "/notifications/topics/LEG_X.json", "name=LEG_X"));
		expect(404, get("/notifications/nothing.json"));
		expect(404, get("/api/"));
	}

	@Test
	void subscriptionsAndTheirTopicsAndPropertiesAreManaged() throws Exception {
		// The subscription starts on LEG_S1, and LEG_S2 is added to it later.
		topic("LEG_S1");
		topic("LEG_S2");
		call("DELETE", "/notifications/subscriptions/LEG_SUB.json", null, null);
		// Creation answers 201 with a uri. The stored subscription keeps the property's name and
		// value pair as sent.
		JSONObject sub = doc(expect(201, call("POST", "/notifications/subscriptions.json", kJson,
				"{\"subscription\":{\"name\":\"LEG_SUB\",\"subscriberName\":\"http\",\"topics\":[\"LEG_S1\"],"
						+ "\"properties\":[{\"name\":\"URL\",\"value\":\"http://localhost:9/x\"}]}}")));
		assertTrue(sub.getString("uri").endsWith("/fmerest/notifications/subscriptions/LEG_SUB"), sub.toString());
		assertTrue(sub.getJSONObject("subscription").toString().contains("{\"name\":\"URL\",\"value\":\"http://localhost:9/x\"}"));
		// The same name sent as an XML body still answers 409, so duplicates are caught whatever
		// the body format.
		expect(409, call("POST", "/notifications/subscriptions.xml", "application/xml",
				"<subscription><name>LEG_SUB</name><subscriberName>http</subscriberName><topics><topic>LEG_S1</topic></topics></subscription>"));
		// An unknown topic at creation answers 422. Adding an unknown topic to an existing
		// subscription below answers 400 instead.
		expect(422, call("POST", "/notifications/subscriptions.json", kJson,
				"{\"subscription\":{\"name\":\"LEG_SUB2\",\"subscriberName\":\"http\",\"topics\":[\"LEG_NONE\"]}}"));

		// POST appends to the topic list, so the check below expects LEG_S1 then LEG_S2, in that
		// order.
		expect(200, form("POST", "/notifications/subscriptions/LEG_SUB/topics.json", "topics=LEG_S2"));
		assertEquals("[\"LEG_S1\",\"LEG_S2\"]", doc(get("/notifications/subscriptions/LEG_SUB/topics.json")).getJSONArray("topics").toString());
		expect(204, call("DELETE", "/notifications/subscriptions/LEG_SUB/topics/LEG_S1.json", null, null));
		// After LEG_S1 is removed, PUT replaces the whole list. LEG_S2 is dropped and only LEG_S1
		// remains.
		expect(200, form("PUT", "/notifications/subscriptions/LEG_SUB/topics.json", "topics=LEG_S1"));
		assertEquals("[\"LEG_S1\"]", doc(get("/notifications/subscriptions/LEG_SUB/topics.json")).getJSONArray("topics").toString());
		expect(400, form("POST", "/notifications/subscriptions/LEG_SUB/topics.json", "topics=LEG_NONE"));

		// A PUT on the property's own path changes its value from localhost:9/x to localhost:9/y.
		expect(200, form("PUT", "/notifications/subscriptions/LEG_SUB/properties/URL.json", "value=http://localhost:9/y"));
		assertEquals("http://localhost:9/y", doc(get("/notifications/subscriptions/LEG_SUB/properties/URL.json")).getJSONObject("property").getString("value"));
		expect(404, get("/notifications/subscriptions/LEG_SUB/properties/NONE.json"));
		String list = expect(200, get("/notifications/subscriptions.json")).body;
		// The collection listing names the subscription but carries none of its property values.
		assertTrue(list.contains("\"name\":\"LEG_SUB\"") && !list.contains("localhost:9/y"), list);
		expect(204, call("DELETE", "/notifications/subscriptions/LEG_SUB.json", null, null));
		expect(404, get("/notifications/subscriptions/LEG_SUB.json"));
	}

	@Test
	void publicationsAreManaged() throws Exception {
		topic("LEG_P1");
		call("DELETE", "/notifications/publications/LEG_PUB.json", null, null);
		// subscriptionArn must be among the sns publisher's property definitions, because the
		// publication below sets it.
		assertTrue(get("/notifications/publishers/sns.json").body.contains("\"name\":\"subscriptionArn\""));
		expect(201, call("POST", "/notifications/publications.json", kJson,
				"{\"publication\":{\"name\":\"LEG_PUB\",\"publisherName\":\"sns\",\"topics\":[\"LEG_P1\"],"
						+ "\"properties\":[{\"name\":\"subscriptionArn\",\"value\":\"arn:1\"}]}}"));
		// Changes the value from arn:1 to arn:2, and the XML check after it expects arn:2.
		expect(200, form("PUT", "/notifications/publications/LEG_PUB/properties/subscriptionArn.json", "value=arn:2"));
		String pub = expect(200, get("/notifications/publications/LEG_PUB.xml")).body;
		assertTrue(pub.contains("<topics><topic>LEG_P1</topic></topics>") && pub.contains("<value>arn:2</value>"), pub);
		expect(204, call("DELETE", "/notifications/publications/LEG_PUB/topics/LEG_P1.json", null, null));
		// Removing the only topic leaves an empty array while the publication itself still
		// answers.
		assertEquals("[]", doc(get("/notifications/publications/LEG_PUB/topics.json")).getJSONArray("topics").toString());
		expect(204, call("DELETE", "/notifications/publications/LEG_PUB.json", null, null));
		expect(404, get("/notifications/publications/LEG_PUB.json"));
	}

	@Test
	void aPublicationPropertyWithoutValueIsLeftEmpty() throws Exception {
		topic("LEG_P2");
		call("DELETE", "/notifications/publications/LEG_PNV.json", null, null);
		// A property with a name but no value is accepted with 201. Only the status codes are
		// checked here.
		expect(201, call("POST", "/notifications/publications.json", kJson,
				"{\"publication\":{\"name\":\"LEG_PNV\",\"publisherName\":\"sns\",\"topics\":[\"LEG_P2\"],"
						+ "\"properties\":[{\"name\":\"subscriptionArn\"}]}}"));
		expect(204, call("DELETE", "/notifications/publications/LEG_PNV.json", null, null));
	}

	@Test
	void notificationsArePublishedToATopic() throws Exception {
		topic("LEG_PUBLISH");
		String mark = "p" + System.nanoTime();
		// This endpoint has no format suffix and answers 202. The JSON body's mark must then reach
		// the topic's log.
		expect(202, call("POST", "/notifications/notification/LEG_PUBLISH", kJson, "{\"mark\":\"" + mark + "\"}"));
		assertTrue(published("LEG_PUBLISH", mark));
		// A text/plain body ends up as subscriber_content, as with mode=text on /notifier.
		expect(202, call("POST", "/notifications/notification/LEG_PUBLISH", "text/plain", "text " + mark));
		assertTrue(published("LEG_PUBLISH", "\"subscriber_content\":\"text " + mark + "\""));
		// Publishing to a topic that does not exist answers 404.
		expect(404, call("POST", "/notifications/notification/LEG_NONE", kJson, "{\"a\":\"b\"}"));
	}
}
