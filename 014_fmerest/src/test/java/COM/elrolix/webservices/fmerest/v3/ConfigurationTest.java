package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.SecurityTest.as;
import static COM.elrolix.webservices.fmerest.v3.SecurityTest.expect;
import static COM.elrolix.webservices.fmerest.v3.SecurityTest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.v3.MigrationTest.Sent;

/** /v3/configuration: the public URL and properties, encryption, password rules and expiry, system e-mail, proxy. */
public class ConfigurationTest {

	@Test
	void baseUrlAndProperties() throws Exception {
		expect(204, as("PUT", "/configuration/baseurl", "value=https%3A%2F%2Ffme.example.org%3A8443"));
		assertEquals("https://fme.example.org:8443", new JSONObject(as("GET", "/configuration/properties/FME_SERVER_WEB_URL", null).body).getString("value"));
		expect(501, as("PUT", "/configuration/baseurl", "value=http%3A%2F%2Fhost%2Fpath"));
		expect(204, as("PUT", "/configuration/properties/FME_SERVER_WEB_URL", "value=http%3A%2F%2Flocalhost"));
		assertEquals("http://localhost", new JSONObject(as("GET", "/configuration/properties/FME_SERVER_WEB_URL", null).body).getString("value"));
		expect(422, as("PUT", "/configuration/properties/FME_SERVER_WEB_URL", ""));
		expect(404, as("GET", "/configuration/properties/cfg_none", null));
		expect(404, as("PUT", "/configuration/properties/cfg_none", "value=x"));
	}

	@Test
	void encryptionKeys() throws Exception {
		expect(202, as("POST", "/configuration/encryption/keyfile/generate", null));
		JSONObject info = new JSONObject(as("GET", "/configuration/encryption/info", null).body);
		assertEquals("SECURE", info.getString("mode"));
		assertTrue(info.getJSONArray("keys").length() >= 2, info.toString());
		assertEquals("IDLE", new JSONObject(as("GET", "/configuration/encryption/keyfile/status", null).body).getString("status"));

		Sent key = MigrationTest.send("GET", "/configuration/encryption/keyfile", null, "Accept", "application/octet-stream");
		assertEquals(200, key.status, key.text());
		expect(202, as("POST", "/configuration/encryption/reset", null));
		assertEquals("RESTRICTED", new JSONObject(as("GET", "/configuration/encryption/info", null).body).getString("mode"));
		Sent upload = MigrationTest.send("POST", "/configuration/encryption/keyfile", key.body);
		assertEquals(202, upload.status, upload.text());
		assertEquals("SECURE", new JSONObject(as("GET", "/configuration/encryption/info", null).body).getString("mode"));
		Sent bad = MigrationTest.send("POST", "/configuration/encryption/keyfile", "no key".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, bad.status, bad.text());
		expect(202, as("POST", "/configuration/encryption/reset", null));
	}

	@Test
	void passwordRulesAndExpiry() throws Exception {
		String rules = "minimumLength=10&uppercaseRequired=true&lowercaseRequired=true&specialCharacterOrNumberRequired=true&allowedToContainUsername=false";
		expect(204, as("PUT", "/configuration/passwordrule", "enabled=true&" + rules));
		try {
			JSONObject rule = new JSONObject(as("GET", "/configuration/passwordrule", null).body);
			assertEquals(10, rule.getInt("minimumLength"));
			expect(422, as("POST", "/security/accounts", "name=cfg_kim&password=Short1"));
			expect(422, as("POST", "/security/accounts", "name=cfg_kim&password=cfg_kim_Long1"));
			expect(201, as("POST", "/security/accounts", "name=cfg_kim&password=Longer1pass"));
			expect(422, as("PUT", "/security/accounts/cfg_kim/password", "current=Longer1pass&new=alllowercase1"));
			expect(204, as("PUT", "/configuration/passwordrule/enable", "enabled=false"));
			assertFalse(new JSONObject(as("GET", "/configuration/passwordrule", null).body).getBoolean("enabled"));
			expect(204, as("PUT", "/security/accounts/cfg_kim/password", "current=Longer1pass&new=lower"));
			expect(422, as("PUT", "/configuration/passwordrule/enable", ""));
		} finally {
			as("PUT", "/configuration/passwordrule/enable", "enabled=false");
		}

		expect(204, json("PUT", "/configuration/passwordexpiration", "{\"enabled\":true,\"daysUntilExpiration\":30}"));
		JSONObject expiry = new JSONObject(as("GET", "/configuration/passwordexpiration", null).body);
		assertTrue(expiry.getBoolean("enabled"));
		assertEquals(30, expiry.getInt("daysUntilExpiration"));
		expect(422, json("PUT", "/configuration/passwordexpiration", "{\"enabled\":true,\"daysUntilExpiration\":400}"));
		expect(204, json("PUT", "/configuration/passwordexpiration", "{\"enabled\":false,\"daysUntilExpiration\":90}"));
	}

	@Test
	void systemEmailAndProxy() throws Exception {
		try (ServerSocket smtp = new ServerSocket(0)) {
			Thread greeter = new Thread(() -> {
				try (Socket s = smtp.accept(); OutputStream out = s.getOutputStream()) {
					out.write("220 test SMTP\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					s.getInputStream().read();
				} catch (Exception e) {
					// the test reads the outcome from the server's answer
				}
			});
			greeter.start();
			String email = "SMTP_SERVER=localhost&SMTP_SERVER_PORT=" + smtp.getLocalPort() + "&EMAIL_FROM=fme%40example.org";
			expect(204, as("PUT", "/configuration/systememail", email));
			assertTrue(as("GET", "/configuration/systememail", null).body.contains("fme@example.org"));
			JSONObject test = new JSONObject(as("POST", "/configuration/systememail/test", email).body);
			assertTrue(test.getBoolean("success"), test.toString());
			greeter.join(5000);
		}
		JSONObject refused = new JSONObject(as("POST", "/configuration/systememail/test", "SMTP_SERVER=localhost&SMTP_SERVER_PORT=1").body);
		assertFalse(refused.getBoolean("success"), refused.toString());

		String proxy = "{\"enabled\":true,\"host\":\"proxy.local\",\"port\":3128,\"scheme\":\"http\",\"nonProxyHosts\":[\"localhost\"],"
				+ "\"requiresAuthentication\":true,\"credentials\":{\"userName\":\"px\",\"password\":\"secret\",\"authenticationMethod\":\"BASIC\"}}";
		expect(204, json("PUT", "/configuration/proxyconfig", proxy));
		JSONObject stored = new JSONObject(as("GET", "/configuration/proxyconfig", null).body);
		assertEquals(3128, stored.getInt("port"));
		assertEquals("px", stored.getJSONObject("credentials").getString("userName"));
		assertEquals("", stored.getJSONObject("credentials").getString("password"));
		expect(422, json("PUT", "/configuration/proxyconfig", proxy.replace("\"userName\":\"px\"", "\"userName\":\"\"")));
		expect(204, json("PUT", "/configuration/proxyconfig", "{\"enabled\":false,\"host\":\"\",\"port\":0,\"scheme\":\"http\",\"requiresAuthentication\":false}"));
	}
}
