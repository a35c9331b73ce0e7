/*
 * Drives the notification endpoints: topics, subscriptions with their properties and topic lists,
 * publications, publisher and subscriber schemas, the test endpoints, and sign-in with a token.
 * Besides HTTP answers, some tests read files the server writes, namely mails under
 * data/mail/outbox and per-topic logs at data/notifications/<topic>.log. The server must therefore
 * share this working directory. JSON bodies are written with single quotes, and the asserted
 * statuses rely on the server accepting them. Setup calls such as creating kTopic ignore their
 * status, so a 409 from a topic left by an earlier test or run does no harm.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdminPassword;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoadsWorkspace;
import static COM.elrolix.webservices.fmerest.FmeRest.publishRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static COM.elrolix.webservices.fmerest.FmeRest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/notifications: topics, messages, subscriptions, publications, publishers, subscribers, tests. */
public class NotificationsTest {
	/**
	 * kTopic is the topic shared by several tests and is never deleted. kSubs is the subscriptions
	 * path without the /v3 prefix, so it can be joined into full URLs and also passed to value(),
	 * which adds the prefix itself.
	 */
	private static final String kTopic = "NT_TOPIC", kSubs = "/notifications/subscriptions/";

	/**
	 * Reads the value member of the JSON at /v3 plus path and returns it as a string. An array
	 * value comes back as compact JSON, e.g. [{"name":"MAX_LANES","value":"1"}].
	 */
	private static String value(String path) throws Exception {
		return new JSONObject(get("/v3" + path).body).get("value").toString();
	}

	@Test
	void topics() throws Exception {
		// Topics are created from form fields with 201, and an update answers 204 with no body.
		assertEquals(201, form("POST", "/v3/notifications/topics", fields("name", "NT_ONE", "description", "first")).status);
		assertEquals(204, form("PUT", "/v3/notifications/topics/NT_ONE", fields("description", "changed")).status);
		assertEquals("changed", new JSONObject(get("/v3/notifications/topics/NT_ONE").body).getString("description"));
		assertTrue(get("/v3/notifications/topics?owner=admin").body.contains("\"NT_ONE\""));
		assertEquals(409, form("POST", "/v3/notifications/topics", fields("name", "NT_ONE")).status);
		// Without a name the create fails, and the first entry of problems names the offending
		// field name.
		Answer a = form("POST", "/v3/notifications/topics", fields("description", "no name"));
		assertEquals("name", new JSONObject(a.body).getJSONArray("problems").getJSONObject(0).getString("field"));
		assertEquals(204, delete("/v3/notifications/topics/NT_ONE").status);
		// The second delete gives 404, and its body names the missing topic under what.
		a = delete("/v3/notifications/topics/NT_ONE");
		assertEquals(404, a.status);
		assertEquals("NT_ONE", new JSONObject(a.body).getString("what"));
	}

	/** A message published to a topic reaches the e-mail subscription of the topic. */
	@Test
	void messageReachesSubscription() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", "NT_MAIL"));
		// nanoTime makes the recipient unique to this run, so mails from earlier runs in the
		// outbox are not matched.
		String to = "nt" + System.nanoTime() + "@example.com";
		json("POST", "/v3" + kSubs, "{'name':'NT_MAILSUB','subscriberName':'email','topics':['NT_MAIL'],'properties':[{'name':'EMAIL_TO','value':'" + to + "'}]}");
		assertEquals(202, json("POST", "/v3/notifications/topics/NT_MAIL/message", "{'city':'Vancouver'}").status);
		// The same topic also takes a plain-text message through subscribercontent, sent with
		// explicit credentials and a text/plain content type.
		assertEquals(202, callAs("POST", "/v3/notifications/topics/NT_MAIL/message/subscribercontent", kAdmin,
				kAdminPassword, "text/plain", "Plain words").status);
		// Joins every outbox file that mentions this run's recipient. The outbox directory must
		// exist, since File.listFiles returns null otherwise. There is no waiting, so the mails
		// are expected to be written by the time the 202 answers return.
		String mails = "";
		for (File f : new File("data/mail/outbox").listFiles()) {
			mails += text(f).contains(to) ? text(f) : "";
		}
		assertTrue(mails.contains("Vancouver") && mails.contains("Plain words"), mails);
		// The topic's log also records the JSON message.
		assertTrue(text(new File("data/notifications/NT_MAIL.log")).contains("Vancouver"));
		// A message to a topic that does not exist is refused with reason missing.
		Answer a = json("POST", "/v3/notifications/topics/NT_NONE/message", "{'a':'b'}");
		assertEquals("missing", new JSONObject(a.body).getString("reason"));
		delete("/v3" + kSubs + "NT_MAILSUB");
	}

	/** A message to a topic runs the workspace of a workspace subscription with its published parameters. */
	@Test
	void workspaceSubscriptionRunsAJob() throws Exception {
		// Publishes the roads workspace that the subscription below runs.
		publishRoads();
		form("POST", "/v3/notifications/topics", fields("name", "NT_RUN"));
		form("POST", "/v3/notifications/topics", fields("name", "NT_RUN_OK"));
		// Keeps the success topic's log length before the run, so that only the entry appended by
		// this job is parsed.
		File done = new File("data/notifications/NT_RUN_OK.log");
		long before = done.length();
		// The subscription's properties mix value shapes: strings for REPOSITORY and WORKSPACE, an
		// array of name and value pairs for PUB_PARAMS, and an object for TM_DIRECTIVES.
		Answer a = json("POST", "/v3" + kSubs, "{'name':'NT_RUNSUB','subscriberName':'workspace','topics':['NT_RUN'],'successTopics':['NT_RUN_OK'],"
				+ "'properties':[{'name':'REPOSITORY','value':'" + kRoads + "'},{'name':'WORKSPACE','value':'" + kRoadsWorkspace
				+ "'},{'name':'PUB_PARAMS','value':[{'name':'MAX_LANES','value':'4'}]},{'name':'TM_DIRECTIVES','value':{'priority':50}}]}");
		assertEquals(201, a.status, a.body);
		String path = kSubs + "NT_RUNSUB/properties/";
		// Changes MAX_LANES from 4 to 1 before any message is sent, so the job must run with 1.
		assertEquals(204, json("PUT", "/v3" + path + "PUB_PARAMS", "{'name':'PUB_PARAMS','value':[{'name':'MAX_LANES','value':'1'}]}").status);
		assertEquals("[{\"name\":\"MAX_LANES\",\"value\":\"1\"}]", value(path + "PUB_PARAMS"));
		assertEquals(202, json("POST", "/v3/notifications/topics/NT_RUN/message", "{'a':'b'}").status);
		// Polls at most 100 times at 100 ms, about ten seconds, until the success topic's log
		// grows past its old length.
		for (int i = 0; i < 100 && done.length() == before; i++) {
			Thread.sleep(100);
		}
		// Parses the text appended after the old length as one JSON object; its message member
		// holds the job status and OutputLocation.
		JSONObject result = new JSONObject(text(done).substring((int) before).trim()).getJSONObject("message");
		assertEquals("SUCCESS", result.getString("status"));
		String csv = text(new File(result.getString("OutputLocation"), "roads.csv"));
		// The roads kept in the output CSV show that the job ran with the updated MAX_LANES value.
		assertTrue(csv.contains("Mill Lane") && !csv.contains("High Street"), csv);
		// the parameters must be the workspace's, the workspace must exist, the repository stays required
		assertEquals(422, json("PUT", "/v3" + path + "PUB_PARAMS", "{'name':'PUB_PARAMS','value':[{'name':'NO_SUCH','value':'1'}]}").status);
		assertEquals(422, json("PUT", "/v3" + path + "WORKSPACE", "{'name':'WORKSPACE','value':'none.fmw'}").status);
		assertEquals(422, delete("/v3" + path + "REPOSITORY").status);
		delete("/v3" + kSubs + "NT_RUNSUB");
	}

	/** A file property given as a temporary store URI is kept as the uploaded file's path. */
	@Test
	void uploadedFileProperty() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", kTopic));
		// Uploads the file bytes to the temporary store as the admin caller, asking for a JSON
		// answer; the answer's uri names the stored file.
		Answer r = send(kAsAdmin, "POST", "/v3/tempstore/nt/ca.pem", kJson, kOctets,
				bytes("no certificate"));
		String uri = new JSONObject(r.body).getString("uri");
		assertEquals("tempstore://nt/ca.pem", uri);
		json("POST", "/v3" + kSubs, "{'name':'NT_HTTP','subscriberName':'http','topics':['" + kTopic + "'],'properties':["
				+ "{'name':'URL','value':'https://localhost:1/'},{'name':'CA_CERTIFICATE','value':'" + uri + "'}]}");
		// The stored property no longer holds the tempstore URI but a path ending in ca.pem to a
		// file that exists.
		String ca = value(kSubs + "NT_HTTP/properties/CA_CERTIFICATE");
		assertTrue(ca.endsWith("ca.pem") && new File(ca).isFile(), ca);
		// The test endpoint checks the stored subscription, and its message reports that the
		// uploaded file holds no certificate.
		JSONObject test = new JSONObject(json("POST", "/v3/notifications/test/subscriptions/NT_HTTP", "{}").body);
		assertTrue(test.getString("message").contains("holds no certificate"), test.toString());
		delete("/v3" + kSubs + "NT_HTTP");
	}

	@Test
	void subscriptionPropertiesAndTopics() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", kTopic));
		Answer a = json("POST", "/v3" + kSubs, "{'name':'NT_SUB','subscriberName':'email','topics':['" + kTopic + "'],'properties':["
				+ "{'name':'EMAIL_TO','value':'a@example.com'},{'name':'SMTP_SERVER_PASSWORD','value':'secret'}]}");
		assertEquals(201, a.status, a.body);
		String path = kSubs + "NT_SUB";
		// the schema's defaults fill the properties not given; passwords are not shown
		String props = new JSONObject(get("/v3" + path).body).getJSONArray("properties").toString();
		assertTrue(props.contains("{\"name\":\"EMAIL_SUBJECT\",\"value\":\"Notification\"}") && !props.contains("secret"), props);

		// Replaces one property through its own path; the read-back below shows the new address.
		assertEquals(204, json("PUT", "/v3" + path + "/properties/EMAIL_TO", "{'name':'EMAIL_TO','value':'b@example.com'}").status);
		assertEquals("b@example.com", value(path + "/properties/EMAIL_TO"));
		// The body names EMAIL_FROM while the path names EMAIL_TO, so the request is refused with
		// 422.
		assertEquals(422, json("PUT", "/v3" + path + "/properties/EMAIL_TO", "{'name':'EMAIL_FROM','value':'x'}").status);
		assertEquals(404, get("/v3" + path + "/properties/NO_SUCH").status);
		assertEquals(204, delete("/v3" + path + "/properties/EMAIL_SUBJECT").status);

		// Traces the topic lists. Topics become kTopic and SAMPLE_TOPIC. Success topics are
		// replaced by SAMPLE_TOPIC and kTopic, then lose kTopic. Failure topics gain kTopic. The
		// checks below expect 2 topics, success [SAMPLE_TOPIC] and failure [kTopic].
		assertEquals(204, form("POST", "/v3" + path + "/topics", fields("topics", "SAMPLE_TOPIC")).status);
		assertEquals(204, form("PUT", "/v3" + path + "/successtopics", fields("topics", "SAMPLE_TOPIC", "topics", kTopic)).status);
		assertEquals(204, form("POST", "/v3" + path + "/failuretopics", fields("topics", kTopic)).status);
		assertEquals(204, delete("/v3" + path + "/successtopics/" + kTopic).status);
		// Adding a topic that does not exist is refused, and its dependencies list names NT_NONE.
		a = form("POST", "/v3" + path + "/topics", fields("topics", "NT_NONE"));
		assertEquals("[\"NT_NONE\"]", new JSONObject(a.body).getJSONArray("dependencies").toString());
		assertEquals(404, delete("/v3" + path + "/failuretopics/NT_NONE").status);
		JSONObject sub = new JSONObject(get("/v3" + path).body);
		assertEquals(2, sub.getJSONArray("topics").length());
		assertEquals("[\"SAMPLE_TOPIC\"]", sub.getJSONArray("successTopics").toString());
		assertEquals("[\"" + kTopic + "\"]", sub.getJSONArray("failureTopics").toString());

		// a replacement keeps the properties it does not name
		assertEquals(204, json("PUT", "/v3" + path, "{'name':'NT_SUB','subscriberName':'email','topics':['" + kTopic + "'],"
				+ "'properties':[{'name':'EMAIL_FROM','value':'me@example.com'}]}").status);
		assertTrue(get("/v3" + path).body.contains("b@example.com"));
		// A replacement whose name differs from the path is refused with 422, as is creating a
		// subscription to a missing topic.
		assertEquals(422, json("PUT", "/v3" + path, "{'name':'OTHER','subscriberName':'email','topics':[]}").status);
		assertEquals(422, json("POST", "/v3" + kSubs, "{'name':'NT_BAD','subscriberName':'email','topics':['NT_NONE'],'properties':[]}").status);
		assertEquals(204, delete("/v3" + path).status);
		assertEquals(404, get("/v3" + path).status);
	}

	@Test
	void publications() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", kTopic));
		Answer a = json("POST", "/v3/notifications/publications", "{'name':'NT_PUB','publisherName':'sns','topics':['" + kTopic
				+ "'],'properties':[{'name':'subscriptionArn','value':'arn:a'}]}");
		assertEquals(201, a.status, a.body);
		String path = "/notifications/publications/NT_PUB";
		// Publication properties are replaced one at a time, as for subscriptions.
		assertEquals(204, json("PUT", "/v3" + path + "/properties/subscriptionArn", "{'name':'subscriptionArn','value':'arn:b'}").status);
		assertEquals("arn:b", value(path + "/properties/subscriptionArn"));
		// After the failure topics are set and the only topic is removed, topics is an empty array
		// rather than absent.
		assertEquals(204, form("PUT", "/v3" + path + "/failuretopics", fields("topics", "SAMPLE_TOPIC")).status);
		assertEquals(204, delete("/v3" + path + "/topics/" + kTopic).status);
		JSONObject pub = new JSONObject(get("/v3" + path).body);
		assertEquals(0, pub.getJSONArray("topics").length());
		assertEquals("[\"SAMPLE_TOPIC\"]", pub.getJSONArray("failureTopics").toString());
		assertTrue(get("/v3/notifications/publications").body.contains("NT_PUB"));
		// The test endpoint on the stored publication reports success; after deletion it answers
		// 404.
		assertTrue(new JSONObject(json("POST", "/v3/notifications/test/publications/NT_PUB", "{}").body).getBoolean("success"));
		assertEquals(204, delete("/v3" + path).status);
		assertEquals(404, json("POST", "/v3/notifications/test/publications/NT_PUB", "{}").status);
	}

	@Test
	void publishersSubscribersAndTests() throws Exception {
		// The subscriber and publisher schemas list their property names, such as EMAIL_TO and
		// subscriptionArn.
		assertTrue(get("/v3/notifications/subscribers").body.contains("\"EMAIL_TO\""));
		assertTrue(get("/v3/notifications/publishers/sns").body.contains("\"subscriptionArn\""));
		assertEquals(404, get("/v3/notifications/subscribers/nosuch").status);
		// nothing listens on port 1 of this machine
		form("POST", "/v3/notifications/topics", fields("name", kTopic));
		// This test endpoint takes a whole subscription body instead of a stored name, and points
		// its SMTP server at port 1. It must report failure, with the server and port in its
		// message.
		JSONObject test = new JSONObject(json("POST", "/v3/notifications/test/subscriptions", "{'name':'NT_T','subscriberName':'email','topics':['"
				+ kTopic + "'],'properties':[{'name':'EMAIL_TO','value':'a@example.com'},{'name':'SMTP_SERVER','value':'localhost'},"
				+ "{'name':'SMTP_SERVER_PORT','value':'1'}]}").body);
		assertFalse(test.getBoolean("success"), test.toString());
		assertTrue(test.getString("message").contains("localhost:1"), test.toString());
		assertEquals(404, json("POST", "/v3/notifications/test/subscriptions/NT_NONE", "{}").status);
	}

	/** Signed in with a token (fmetoken query parameter) instead of a password. */
	@Test
	void tokenSignIn() throws Exception {
		// Creates a token that expires after 600 and reads its value from the answer.
		String token = new JSONObject(form("POST", "/v3/tokens", fields("name", "nt-token", "enabled", "true", "expirationTimeout", "600")).body)
				.getString("token");
		// callAs passes no user, password, content type or body, so the fmetoken query parameter
		// alone authenticates; the same call without it gives 401.
		assertEquals(200, callAs("GET", "/v3/notifications/topics/SAMPLE_TOPIC?fmetoken=" + token, null, null, null, null).status);
		assertEquals(401, callAs("GET", "/v3/notifications/topics/SAMPLE_TOPIC", null, null, null, null).status);
		delete("/v3/tokens/admin/nt-token");
	}
}
