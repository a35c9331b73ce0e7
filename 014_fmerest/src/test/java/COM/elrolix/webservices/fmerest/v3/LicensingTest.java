package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.SecurityTest.as;
import static COM.elrolix.webservices.fmerest.v3.SecurityTest.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.v3.MigrationTest.Sent;

/** /v3/licensing: the server reports itself unlicensed and refuses every licence it is offered or asked to fetch. */
public class LicensingTest {

	@Test
	void statusAndIdentity() throws Exception {
		JSONObject status = new JSONObject(as("GET", "/licensing/license/status", null).body);
		assertFalse(status.getBoolean("isLicensed"));
		assertEquals(0, status.getInt("maximumEngines"));
		assertEquals("{}", as("GET", "/licensing/license/capabilities", null).body);
		assertFalse(new JSONObject(as("GET", "/licensing/machinekey", null).body).getString("machineKey").isEmpty());
		assertFalse(new JSONObject(as("GET", "/licensing/systemcode", null).body).getString("systemCode").isEmpty());
		assertEquals("UNINITIALIZED", new JSONObject(as("GET", "/licensing/request/status", null).body).getString("status"));
		assertEquals("UNINITIALIZED", new JSONObject(as("GET", "/licensing/refresh/status", null).body).getString("status"));
	}

	@Test
	void everyLicenceIsRefused() throws Exception {
		Sent file = MigrationTest.send("POST", "/licensing/license", "a licence file".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, file.status, file.text());
		String person = "firstName=A&lastName=B&email=a%40b.org&serialNumber=AAAA-BBBB-CCCC";
		expect(422, as("POST", "/licensing/request", person));
		Sent requestFile = MigrationTest.send("POST", "/licensing/requestfile", person.getBytes(StandardCharsets.UTF_8),
				"Content-Type", SecurityTest.kForm, "Accept", "application/octet-stream");
		assertEquals(422, requestFile.status, requestFile.text());
		expect(422, as("POST", "/licensing/refresh", null));
		for (String payg : new String[] { "status", "config", "credit" }) {
			expect(422, as("GET", "/licensing/payg/" + payg, null));
		}
		assertEquals(422, MigrationTest.send("GET", "/licensing/payg/usage", null, "Accept", "application/octet-stream").status);
		assertFalse(new JSONObject(as("GET", "/licensing/license/status", null).body).getBoolean("isLicensed"));
		assertTrue(file.text().contains("cannot be licensed"), file.text());
	}
}
