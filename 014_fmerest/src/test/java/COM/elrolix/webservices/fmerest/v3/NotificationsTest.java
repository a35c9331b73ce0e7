package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/notifications: topics, messages, subscriptions, publications, publishers, subscribers, tests. */
public class NotificationsTest {
	private static final String kTopic = "NT_TOPIC", kSubs = "/notifications/subscriptions/";

	private static String value(String path) throws Exception {
		return new JSONObject(get(path).body).get("value").toString();
	}

	@Test
	void topics() throws Exception {
		assertEquals(201, form("POST", "/notifications/topics", "name", "NT_ONE", "description", "first").status);
		assertEquals(204, form("PUT", "/notifications/topics/NT_ONE", "description", "changed").status);
		assertEquals("changed", new JSONObject(get("/notifications/topics/NT_ONE").body).getString("description"));
		assertTrue(get("/notifications/topics?owner=admin").body.contains("\"NT_ONE\""));
		assertEquals(409, form("POST", "/notifications/topics", "name", "NT_ONE").status);
		FmeRest.Answer a = form("POST", "/notifications/topics", "description", "no name");
		assertEquals("name", new JSONObject(a.body).getJSONArray("problems").getJSONObject(0).getString("field"));
		assertEquals(204, json("DELETE", "/notifications/topics/NT_ONE", null).status);
		a = json("DELETE", "/notifications/topics/NT_ONE", null);
		assertEquals(404, a.status);
		assertEquals("NT_ONE", new JSONObject(a.body).getString("what"));
	}

	/** A message published to a topic reaches the e-mail subscription of the topic. */
	@Test
	void messageReachesSubscription() throws Exception {
		form("POST", "/notifications/topics", "name", "NT_MAIL");
		String to = "nt" + System.nanoTime() + "@example.com";
		json("POST", kSubs, "{'name':'NT_MAILSUB','subscriberName':'email','topics':['NT_MAIL'],'properties':[{'name':'EMAIL_TO','value':'" + to + "'}]}");
		assertEquals(202, json("POST", "/notifications/topics/NT_MAIL/message", "{'city':'Vancouver'}").status);
		assertEquals(202, FmeRest.call("POST", "/v3/notifications/topics/NT_MAIL/message/subscribercontent", FmeRest.kAdmin,
				FmeRest.kAdminPassword, "text/plain", "Plain words").status);
		String mails = "";
		for (File f : new File("data/mail/outbox").listFiles()) {
			mails += text(f).contains(to) ? text(f) : "";
		}
		assertTrue(mails.contains("Vancouver") && mails.contains("Plain words"), mails);
		assertTrue(text(new File("data/notifications/NT_MAIL.log")).contains("Vancouver"));
		FmeRest.Answer a = json("POST", "/notifications/topics/NT_NONE/message", "{'a':'b'}");
		assertEquals("missing", new JSONObject(a.body).getString("reason"));
		json("DELETE", kSubs + "NT_MAILSUB", null);
	}

	/** A message to a topic runs the workspace of a workspace subscription with its published parameters. */
	@Test
	void workspaceSubscriptionRunsAJob() throws Exception {
		AreaCalls.publishRoads();
		form("POST", "/notifications/topics", "name", "NT_RUN");
		form("POST", "/notifications/topics", "name", "NT_RUN_OK");
		File done = new File("data/notifications/NT_RUN_OK.log");
		long before = done.length();
		FmeRest.Answer a = json("POST", kSubs, "{'name':'NT_RUNSUB','subscriberName':'workspace','topics':['NT_RUN'],'successTopics':['NT_RUN_OK'],"
				+ "'properties':[{'name':'REPOSITORY','value':'" + AreaCalls.kRepository + "'},{'name':'WORKSPACE','value':'" + AreaCalls.kWorkspace
				+ "'},{'name':'PUB_PARAMS','value':[{'name':'MAX_LANES','value':'4'}]},{'name':'TM_DIRECTIVES','value':{'priority':50}}]}");
		assertEquals(201, a.status, a.body);
		String path = kSubs + "NT_RUNSUB/properties/";
		assertEquals(204, json("PUT", path + "PUB_PARAMS", "{'name':'PUB_PARAMS','value':[{'name':'MAX_LANES','value':'1'}]}").status);
		assertEquals("[{\"name\":\"MAX_LANES\",\"value\":\"1\"}]", value(path + "PUB_PARAMS"));
		assertEquals(202, json("POST", "/notifications/topics/NT_RUN/message", "{'a':'b'}").status);
		for (int i = 0; i < 100 && done.length() == before; i++) {
			Thread.sleep(100);
		}
		JSONObject result = new JSONObject(text(done).substring((int) before).trim()).getJSONObject("message");
		assertEquals("SUCCESS", result.getString("status"));
		String csv = text(new File(result.getString("OutputLocation"), "roads.csv"));
		assertTrue(csv.contains("Mill Lane") && !csv.contains("High Street"), csv);
		// the parameters must be the workspace's, the workspace must exist, the repository stays required
		assertEquals(422, json("PUT", path + "PUB_PARAMS", "{'name':'PUB_PARAMS','value':[{'name':'NO_SUCH','value':'1'}]}").status);
		assertEquals(422, json("PUT", path + "WORKSPACE", "{'name':'WORKSPACE','value':'none.fmw'}").status);
		assertEquals(422, json("DELETE", path + "REPOSITORY", null).status);
		json("DELETE", kSubs + "NT_RUNSUB", null);
	}

	/** A file property given as a temporary store URI is kept as the uploaded file's path. */
	@Test
	void uploadedFileProperty() throws Exception {
		form("POST", "/notifications/topics", "name", kTopic);
		AreaCalls.Raw r = AreaCalls.send(true, "POST", "/tempstore/nt/ca.pem", "application/json", "application/octet-stream",
				AreaCalls.bytes("no certificate"));
		String uri = new JSONObject(r.text()).getString("uri");
		assertEquals("tempstore://nt/ca.pem", uri);
		json("POST", kSubs, "{'name':'NT_HTTP','subscriberName':'http','topics':['" + kTopic + "'],'properties':["
				+ "{'name':'URL','value':'https://localhost:1/'},{'name':'CA_CERTIFICATE','value':'" + uri + "'}]}");
		String ca = value(kSubs + "NT_HTTP/properties/CA_CERTIFICATE");
		assertTrue(ca.endsWith("ca.pem") && new File(ca).isFile(), ca);
		JSONObject test = new JSONObject(json("POST", "/notifications/test/subscriptions/NT_HTTP", "{}").body);
		assertTrue(test.getString("message").contains("holds no certificate"), test.toString());
		json("DELETE", kSubs + "NT_HTTP", null);
	}

	@Test
	void subscriptionPropertiesAndTopics() throws Exception {
		form("POST", "/notifications/topics", "name", kTopic);
		FmeRest.Answer a = json("POST", kSubs, "{'name':'NT_SUB','subscriberName':'email','topics':['" + kTopic + "'],'properties':["
				+ "{'name':'EMAIL_TO','value':'a@example.com'},{'name':'SMTP_SERVER_PASSWORD','value':'secret'}]}");
		assertEquals(201, a.status, a.body);
		String path = kSubs + "NT_SUB";
		// the schema's defaults fill the properties not given; passwords are not shown
		String props = new JSONObject(get(path).body).getJSONArray("properties").toString();
		assertTrue(props.contains("{\"name\":\"EMAIL_SUBJECT\",\"value\":\"Notification\"}") && !props.contains("secret"), props);

		assertEquals(204, json("PUT", path + "/properties/EMAIL_TO", "{'name':'EMAIL_TO','value':'b@example.com'}").status);
		assertEquals("b@example.com", value(path + "/properties/EMAIL_TO"));
		assertEquals(422, json("PUT", path + "/properties/EMAIL_TO", "{'name':'EMAIL_FROM','value':'x'}").status);
		assertEquals(404, get(path + "/properties/NO_SUCH").status);
		assertEquals(204, json("DELETE", path + "/properties/EMAIL_SUBJECT", null).status);

		assertEquals(204, form("POST", path + "/topics", "topics", "SAMPLE_TOPIC").status);
		assertEquals(204, form("PUT", path + "/successtopics", "topics", "SAMPLE_TOPIC", "topics", kTopic).status);
		assertEquals(204, form("POST", path + "/failuretopics", "topics", kTopic).status);
		assertEquals(204, json("DELETE", path + "/successtopics/" + kTopic, null).status);
		a = form("POST", path + "/topics", "topics", "NT_NONE");
		assertEquals("[\"NT_NONE\"]", new JSONObject(a.body).getJSONArray("dependencies").toString());
		assertEquals(404, json("DELETE", path + "/failuretopics/NT_NONE", null).status);
		JSONObject sub = new JSONObject(get(path).body);
		assertEquals(2, sub.getJSONArray("topics").length());
		assertEquals("[\"SAMPLE_TOPIC\"]", sub.getJSONArray("successTopics").toString());
		assertEquals("[\"" + kTopic + "\"]", sub.getJSONArray("failureTopics").toString());

		// a replacement keeps the properties it does not name
		assertEquals(204, json("PUT", path, "{'name':'NT_SUB','subscriberName':'email','topics':['" + kTopic + "'],"
				+ "'properties':[{'name':'EMAIL_FROM','value':'me@example.com'}]}").status);
		assertTrue(get(path).body.contains("b@example.com"));
		assertEquals(422, json("PUT", path, "{'name':'OTHER','subscriberName':'email','topics':[]}").status);
		assertEquals(422, json("POST", kSubs, "{'name':'NT_BAD','subscriberName':'email','topics':['NT_NONE'],'properties':[]}").status);
		assertEquals(204, json("DELETE", path, null).status);
		assertEquals(404, get(path).status);
	}

	@Test
	void publications() throws Exception {
		form("POST", "/notifications/topics", "name", kTopic);
		FmeRest.Answer a = json("POST", "/notifications/publications", "{'name':'NT_PUB','publisherName':'sns','topics':['" + kTopic
				+ "'],'properties':[{'name':'subscriptionArn','value':'arn:a'}]}");
		assertEquals(201, a.status, a.body);
		String path = "/notifications/publications/NT_PUB";
		assertEquals(204, json("PUT", path + "/properties/subscriptionArn", "{'name':'subscriptionArn','value':'arn:b'}").status);
		assertEquals("arn:b", value(path + "/properties/subscriptionArn"));
		assertEquals(204, form("PUT", path + "/failuretopics", "topics", "SAMPLE_TOPIC").status);
		assertEquals(204, json("DELETE", path + "/topics/" + kTopic, null).status);
		JSONObject pub = new JSONObject(get(path).body);
		assertEquals(0, pub.getJSONArray("topics").length());
		assertEquals("[\"SAMPLE_TOPIC\"]", pub.getJSONArray("failureTopics").toString());
		assertTrue(get("/notifications/publications").body.contains("NT_PUB"));
		assertTrue(new JSONObject(json("POST", "/notifications/test/publications/NT_PUB", "{}").body).getBoolean("success"));
		assertEquals(204, json("DELETE", path, null).status);
		assertEquals(404, json("POST", "/notifications/test/publications/NT_PUB", "{}").status);
	}

	@Test
	void publishersSubscribersAndTests() throws Exception {
		assertTrue(get("/notifications/subscribers").body.contains("\"EMAIL_TO\""));
		assertTrue(get("/notifications/publishers/sns").body.contains("\"subscriptionArn\""));
		assertEquals(404, get("/notifications/subscribers/nosuch").status);
		// nothing listens on port 1 of this machine
		form("POST", "/notifications/topics", "name", kTopic);
		JSONObject test = new JSONObject(json("POST", "/notifications/test/subscriptions", "{'name':'NT_T','subscriberName':'email','topics':['"
				+ kTopic + "'],'properties':[{'name':'EMAIL_TO','value':'a@example.com'},{'name':'SMTP_SERVER','value':'localhost'},"
				+ "{'name':'SMTP_SERVER_PORT','value':'1'}]}").body);
		assertFalse(test.getBoolean("success"), test.toString());
		assertTrue(test.getString("message").contains("localhost:1"), test.toString());
		assertEquals(404, json("POST", "/notifications/test/subscriptions/NT_NONE", "{}").status);
	}

	/** Signed in with a token (fmetoken query parameter) instead of a password. */
	@Test
	void tokenSignIn() throws Exception {
		String token = new JSONObject(form("POST", "/tokens", "name", "nt-token", "enabled", "true", "expirationTimeout", "600").body)
				.getString("token");
		assertEquals(200, FmeRest.call("GET", "/v3/notifications/topics/SAMPLE_TOPIC?fmetoken=" + token, null, null, null, null).status);
		assertEquals(401, FmeRest.call("GET", "/v3/notifications/topics/SAMPLE_TOPIC", null, null, null, null).status);
		json("DELETE", "/tokens/admin/nt-token", null);
	}
}
