/*
 * Exercises the server's configuration endpoints: the public URL and its property, the encryption
 * keyfile cycle, the password rules and their expiry, the system e-mail settings and the proxy.
 * Requests go through the FmeRest helpers, with send used wherever raw bytes or explicit content
 * types are needed. Each test ends by switching off or resetting what it changed, so that other
 * tests meet the same defaults. The e-mail test stands up a one-connection socket that sends an
 * SMTP greeting, so the server's connection test has something to reach.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/configuration: the public URL and properties, encryption, password rules and expiry, system e-mail, proxy. */
public class ConfigurationTest {

	@Test
	void baseUrlAndProperties() throws Exception {
		expect(204, form("PUT", "/v3/configuration/baseurl", "value=https%3A%2F%2Ffme.example.org%3A8443"));
		assertEquals("https://fme.example.org:8443", new JSONObject(get("/v3/configuration/properties/FME_SERVER_WEB_URL").body).getString("value"));
		// An http URL that carries a path is answered with 501, and the stored value is left as it
		// was.
		expect(501, form("PUT", "/v3/configuration/baseurl", "value=http%3A%2F%2Fhost%2Fpath"));
		// Writing the property directly changes the same value that baseurl sets, as the read
		// after it shows.
		expect(204, form("PUT", "/v3/configuration/properties/FME_SERVER_WEB_URL", "value=http%3A%2F%2Flocalhost"));
		assertEquals("http://localhost", new JSONObject(get("/v3/configuration/properties/FME_SERVER_WEB_URL").body).getString("value"));
		// An empty form has no value and is refused with 422; unknown property names answer 404
		// for both reading and writing.
		expect(422, form("PUT", "/v3/configuration/properties/FME_SERVER_WEB_URL", ""));
		expect(404, get("/v3/configuration/properties/cfg_none"));
		expect(404, form("PUT", "/v3/configuration/properties/cfg_none", "value=x"));
	}

	@Test
	void encryptionKeys() throws Exception {
		// Generation answers 202, yet the info read straight after already reports SECURE with at
		// least two keys.
		expect(202, form("POST", "/v3/configuration/encryption/keyfile/generate", null));
		JSONObject info = new JSONObject(get("/v3/configuration/encryption/info").body);
		assertEquals("SECURE", info.getString("mode"));
		assertTrue(info.getJSONArray("keys").length() >= 2, info.toString());
		// IDLE means no keyfile operation is still running when the download below starts.
		assertEquals("IDLE", new JSONObject(get("/v3/configuration/encryption/keyfile/status").body).getString("status"));

		// The send arguments are credentials, method, path, accepted type, content type and body;
		// the downloaded keyfile bytes are kept so they can be uploaded again.
		Answer key = send(kAsAdmin, "GET", "/v3/configuration/encryption/keyfile", kOctets, null, null);
		assertEquals(200, key.status, key.body);
		// The reset drops the mode to RESTRICTED, so SECURE after the upload proves that the
		// upload restored it.
		expect(202, form("POST", "/v3/configuration/encryption/reset", null));
		assertEquals("RESTRICTED", new JSONObject(get("/v3/configuration/encryption/info").body).getString("mode"));
		Answer upload = send(kAsAdmin, "POST", "/v3/configuration/encryption/keyfile", null, kOctets, key.bytes);
		assertEquals(202, upload.status, upload.body);
		assertEquals("SECURE", new JSONObject(get("/v3/configuration/encryption/info").body).getString("mode"));
		// Bytes that are not a keyfile are refused with 422.
		Answer bad = send(kAsAdmin, "POST", "/v3/configuration/encryption/keyfile", null, kOctets, "no key".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, bad.status, bad.body);
		// Leaves the encryption reset, in RESTRICTED mode, when the test ends.
		expect(202, form("POST", "/v3/configuration/encryption/reset", null));
	}

	@Test
	void passwordRulesAndExpiry() throws Exception {
		// Passwords must be at least 10 characters long, hold upper and lower case plus a special
		// character or a digit, and must not contain the user name.
		String rules = "minimumLength=10&uppercaseRequired=true&lowercaseRequired=true&specialCharacterOrNumberRequired=true&allowedToContainUsername=false";
		expect(204, form("PUT", "/v3/configuration/passwordrule", "enabled=true&" + rules));
		// The finally block switches the rule off even if an assertion fails, so later tests that
		// create accounts do not meet it.
		try {
			JSONObject rule = new JSONObject(get("/v3/configuration/passwordrule").body);
			assertEquals(10, rule.getInt("minimumLength"));
			// Short1 has 6 characters, below the minimum length of 10.
			expect(422, form("POST", "/v3/security/accounts", "name=cfg_kim&password=Short1"));
			// cfg_kim_Long1 is 13 characters long with upper case, lower case and a digit, but it
			// contains the account name.
			expect(422, form("POST", "/v3/security/accounts", "name=cfg_kim&password=cfg_kim_Long1"));
			// Longer1pass has 11 characters, an upper-case L, lower case and the digit 1, and no
			// user name, so the account is created.
			expect(201, form("POST", "/v3/security/accounts", "name=cfg_kim&password=Longer1pass"));
			// alllowercase1 lacks an upper-case letter, so the rule is applied to password changes
			// as well.
			expect(422, form("PUT", "/v3/security/accounts/cfg_kim/password", "current=Longer1pass&new=alllowercase1"));
			expect(204, form("PUT", "/v3/configuration/passwordrule/enable", "enabled=false"));
			assertFalse(new JSONObject(get("/v3/configuration/passwordrule").body).getBoolean("enabled"));
			// With the rule disabled, "lower" is accepted although it is 5 characters long with no
			// capital and no digit.
			expect(204, form("PUT", "/v3/security/accounts/cfg_kim/password", "current=Longer1pass&new=lower"));
			// An empty form has no enabled value and is refused with 422.
			expect(422, form("PUT", "/v3/configuration/passwordrule/enable", ""));
		} finally {
			// Its answer is not checked: this only guarantees the rule ends disabled.
			form("PUT", "/v3/configuration/passwordrule/enable", "enabled=false");
		}

		// Unlike the other settings here, password expiration is sent as JSON.
		expect(204, json("PUT", "/v3/configuration/passwordexpiration", "{\"enabled\":true,\"daysUntilExpiration\":30}"));
		JSONObject expiry = new JSONObject(get("/v3/configuration/passwordexpiration").body);
		assertTrue(expiry.getBoolean("enabled"));
		assertEquals(30, expiry.getInt("daysUntilExpiration"));
		// 400 days is refused with 422, while the 30 days sent before were accepted.
		expect(422, json("PUT", "/v3/configuration/passwordexpiration", "{\"enabled\":true,\"daysUntilExpiration\":400}"));
		// Leaves expiration disabled when the test ends.
		expect(204, json("PUT", "/v3/configuration/passwordexpiration", "{\"enabled\":false,\"daysUntilExpiration\":90}"));
	}

	@Test
	void systemEmailAndProxy() throws Exception {
		// Port 0 lets the system choose a free port, which is read back with getLocalPort and
		// handed to the server.
		try (ServerSocket smtp = new ServerSocket(0)) {
			// Accepts a single connection and sends an SMTP greeting, which is enough for the
			// server's test to report success.
			Thread greeter = new Thread(() -> {
				try (Socket s = smtp.accept(); OutputStream out = s.getOutputStream()) {
					out.write("220 test SMTP\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					// Blocks until the client sends a byte or closes, so the socket is not closed
					// before the greeting is read.
					s.getInputStream().read();
				} catch (Exception e) {
					// the test reads the outcome from the server's answer
				}
			});
			greeter.start();
			String email = "SMTP_SERVER=localhost&SMTP_SERVER_PORT=" + smtp.getLocalPort() + "&EMAIL_FROM=fme%40example.org";
			expect(204, form("PUT", "/v3/configuration/systememail", email));
			assertTrue(get("/v3/configuration/systememail").body.contains("fme@example.org"));
			// The test endpoint takes the same settings and answers with JSON whose success flag
			// reports whether the server was reached.
			JSONObject test = new JSONObject(form("POST", "/v3/configuration/systememail/test", email).body);
			assertTrue(test.getBoolean("success"), test.toString());
			// Waits at most 5 seconds for the greeter thread; the try-with-resources then closes
			// the listening socket.
			greeter.join(5000);
		}
		// No greeter listens on port 1 of localhost, so the connection test reports success as
		// false.
		JSONObject refused = new JSONObject(form("POST", "/v3/configuration/systememail/test", "SMTP_SERVER=localhost&SMTP_SERVER_PORT=1").body);
		assertFalse(refused.getBoolean("success"), refused.toString());

		// An enabled proxy that needs BASIC authentication with user px.
		String proxy = "{\"enabled\":true,\"host\":\"proxy.local\",\"port\":3128,\"scheme\":\"http\",\"nonProxyHosts\":[\"localhost\"],"
				+ "\"requiresAuthentication\":true,\"credentials\":{\"userName\":\"px\",\"password\":\"secret\",\"authenticationMethod\":\"BASIC\"}}";
		expect(204, json("PUT", "/v3/configuration/proxyconfig", proxy));
		JSONObject stored = new JSONObject(get("/v3/configuration/proxyconfig").body);
		assertEquals(3128, stored.getInt("port"));
		assertEquals("px", stored.getJSONObject("credentials").getString("userName"));
		// The stored password is read back as an empty string, while the user name comes back as
		// sent.
		assertEquals("", stored.getJSONObject("credentials").getString("password"));
		// The same configuration with an empty user name, while authentication is still required,
		// is refused with 422.
		expect(422, json("PUT", "/v3/configuration/proxyconfig", proxy.replace("\"userName\":\"px\"", "\"userName\":\"\"")));
		// Leaves the proxy disabled, with no host and no authentication.
		expect(204, json("PUT", "/v3/configuration/proxyconfig", "{\"enabled\":false,\"host\":\"\",\"port\":0,\"scheme\":\"http\",\"requiresAuthentication\":false}"));
	}
}
