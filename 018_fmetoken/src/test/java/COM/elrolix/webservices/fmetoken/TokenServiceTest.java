/*
 * Starts an embedded container with the token web application at /fmetoken on a free port, creates
 * two users if they are missing, and calls the service over HTTP to generate, view and refuse
 * tokens. Each token it hands out is then used to open a session on the core server, which shows
 * that the core accepts it. A user's token persists across the tests of the class, so a test that
 * needs a new token asks for update=true. Expiration answers are checked by parsing the returned
 * date and comparing it with the requested lifetime, within a minute.
 */
package COM.elrolix.webservices.fmetoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.start.Container;
import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.TokenCredential;

/**
 * The token service as the program deploys it (/fmetoken), on the core stand-in that every web
 * application of the JVM shares.
 */
public class TokenServiceTest {
	private static Container container_;
	private static String base_;

	/** The settings' bounds (fmetoken.properties). */
	private static final long kMinExpiration = 60, kMaxExpiration = 31536000;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the container pick a free port, which getPort reads back for the base URL.
		container_ = new Container(0);
		container_.deploy("018_fmetoken/src/main/webapp", "/fmetoken");
		container_.start();
		base_ = "http://localhost:" + container_.getPort() + "/fmetoken/";
		IFMEServerSession admin = signIn(new BasicCredential("admin", "admin"));
		IFMESecurityManager sm = admin.getSecurityManager();
		// tokenuser is given tokens, while tokenless never is, so the view for it must fail. Each
		// password is the user name with pw appended.
		for (String user : new String[] { "tokenuser", "tokenless" }) {
			if (!sm.userAccountExists(user)) {
				sm.addUserAccount(sm.createUserAccount(user, user + "pw"));
			}
		}
		// The admin session is only needed for setup and is closed here.
		admin.disconnect();
	}

	@AfterAll
	static void stop() throws Exception {
		container_.stop();
	}

	/** Signs in to the core as /fmerest and the download services do. */
	private static IFMEServerSession signIn(COM.elrolix.webservices.security.Credential credential) throws Exception {
		IFMEServerSession session = FMEServer.createServerSession();
		// The credential builds the connection info, so the same helper signs in with either a
		// password or a token.
		session.init(credential.createConnectionInfo(session, "localhost", 7071), Collections.<String, String>emptyMap());
		return session;
	}

	private static Answer get(String path, String... headers) throws IOException {
		// The extra arguments are handed to the fixture as headers, and no body is sent.
		return ServiceFixture.send("GET", base_ + path, null, null, headers);
	}

	private static long secondsUntil(String expirationDate) throws Exception {
		// The date is parsed in the JVM's default time zone, and the integer division drops the
		// fraction of a second.
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expirationDate);
		return (d.getTime() - System.currentTimeMillis()) / 1000;
	}

	/** A generated token signs in to the core, as /fmerest and the download services use it. */
	@Test
	void generatedTokenSignsIn() throws Exception {
		Answer a = get("generate?user=admin&password=admin&expiration=2&timeunit=hour");
		assertEquals(200, a.status);
		// A token is 40 lowercase hex characters.
		assertTrue(a.text().matches("[0-9a-f]{40}"), a.text());

		IFMEServerSession session = signIn(new TokenCredential(null, a.text(), null));
		// The core reports the token's owner as the signed-in user.
		assertEquals("admin", session.getIdentity().getUserName());
		session.disconnect();
	}

	@Test
	void jsonAndXmlAnswers() throws Exception {
		JSONObject json = get("generate.json?user=tokenuser&password=tokenuserpw&expiration=1&timeunit=day").json();
		assertTrue(json.getString("token").matches("[0-9a-f]{40}"));
		// clientAddress comes back as an empty string.
		assertEquals("", json.getString("clientAddress"));
		long seconds = secondsUntil(json.getString("expirationDate"));
		// One day is 86400 s, and a minute of slack absorbs request time and rounding.
		assertTrue(Math.abs(seconds - 86400) < 60, "expires in " + seconds + " s");

		Answer xml = get("generate.xml?user=tokenuser&password=tokenuserpw");
		assertEquals(200, xml.status);
		// The XML request gives no expiration and still returns the same token, because the user's
		// token is reused.
		assertTrue(xml.text().contains("<token>" + json.getString("token") + "</token>"), xml.text());

		// the view answers the user's token
		assertEquals(json.getString("token"), get("view.json?user=tokenuser&password=tokenuserpw").json().getString("token"));
	}

	/** A user's token is extended, not replaced, unless an update is asked for. */
	@Test
	void tokenIsReusedUntilAnUpdateIsAsked() throws Exception {
		String first = get("generate?user=admin&password=admin").text();
		// Five days is 432000 s, and asking again extends the existing token to that lifetime.
		JSONObject again = get("generate.json?user=admin&password=admin&expiration=5&timeunit=day").json();
		assertEquals(first, again.getString("token"));
		long seconds = secondsUntil(again.getString("expirationDate"));
		assertTrue(Math.abs(seconds - 5 * 86400) < 60, "expires in " + seconds + " s");

		// update=true replaces the token, and view then returns the new one.
		String renewed = get("generate?user=admin&password=admin&update=true").text();
		assertNotEquals(first, renewed);
		assertEquals(renewed, get("view?user=admin&password=admin").text());
	}

	/** A requested expiration outside the settings' bounds is moved to the nearer bound. */
	@Test
	void expirationIsClamped() throws Exception {
		// 400 days is 34560000 s, above the 31536000 s upper bound, so the token ends at that
		// bound from now.
		JSONObject longest = get("generate.json?user=tokenuser&password=tokenuserpw&update=true&expiration=400&timeunit=day").json();
		assertTrue(Math.abs(secondsUntil(longest.getString("expirationDate")) - kMaxExpiration) < 60);

		// An expiration of 1 with no timeunit ends at the 60 s lower bound.
		JSONObject shortest = get("generate.json?user=tokenuser&password=tokenuserpw&update=true&expiration=1").json();
		assertTrue(Math.abs(secondsUntil(shortest.getString("expirationDate")) - kMinExpiration) < 60);
	}

	@Test
	void refusedRequests() throws Exception {
		// Without a password the answer is 400 with a plain-text reason.
		Answer missing = get("generate?user=admin");
		assertEquals(400, missing.status);
		assertEquals("The user name or the password is missing.", missing.text());

		assertEquals(401, get("generate?user=admin&password=wrong").status);

		// A non-numeric expiration fails with 400, and the JSON form reports failure in
		// statusInfo.
		Answer badExpiration = get("generate.json?user=admin&password=admin&expiration=soon");
		assertEquals(400, badExpiration.status);
		assertEquals("failure", badExpiration.json().getJSONObject("statusInfo").getString("status"));

		// tokenless has never been given a token, so view answers 404.
		Answer none = get("view.json?user=tokenless&password=tokenlesspw");
		assertEquals(404, none.status);
		assertEquals("failure", none.json().getJSONObject("statusInfo").getString("status"));
	}

	/** Single sign-on: the Negotiate data goes to the core, which signs the user in. */
	@Test
	void singleSignOnToken() throws Exception {
		Answer challenge = get("sso");
		// With no Authorization header the service answers 401 with a bare Negotiate challenge.
		assertEquals(401, challenge.status);
		assertEquals("Negotiate", challenge.header("WWW-Authenticate"));

		// the first round asks the stand-in's "KDC" for a ticket: not yet signed in, the ticket comes back
		Answer round1 = get("sso", "Authorization", "Negotiate " + base64("STANDIN-AS-REQ admin:admin"));
		// The first round is refused with 403 but returns the ticket in the WWW-Authenticate
		// header, after the Negotiate prefix.
		assertEquals(403, round1.status);
		String ticket = round1.header("WWW-Authenticate").substring("Negotiate ".length());

		// Sending that ticket back completes the exchange with 200, a Negotiate header and a body
		// of user name and token separated by a comma.
		Answer round2 = get("sso", "Authorization", "Negotiate " + ticket);
		assertEquals(200, round2.status);
		assertTrue(round2.header("WWW-Authenticate").startsWith("Negotiate "));
		String[] userAndToken = round2.text().split(",");
		assertEquals("admin", userAndToken[0]);
		IFMEServerSession session = signIn(new TokenCredential(null, userAndToken[1], null));
		assertEquals("admin", session.getIdentity().getUserName());
		session.disconnect();

		Answer refused = get("sso", "Authorization", "Negotiate " + base64("STANDIN-AS-REQ admin:wrong"));
		// A wrong password yields 403 with no ticket header at all.
		assertEquals(403, refused.status);
		assertEquals(null, refused.header("WWW-Authenticate"));
	}

	private static String base64(String s) {
		// Encodes the UTF-8 bytes of the text for the Negotiate header.
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
