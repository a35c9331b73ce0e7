/*
 * Checks that the server reports itself unlicensed, that it still gives out a machine key and a
 * system code, and that every way of licensing it fails with 422: a licence file, an online or
 * file-based request, a refresh and each pay-as-you-go query. After all those attempts the status
 * is read again to show nothing changed.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/licensing: the server reports itself unlicensed and refuses every licence it is offered or asked to fetch. */
public class LicensingTest {

	@Test
	void statusAndIdentity() throws Exception {
		// Unlicensed means no engines allowed and an empty capabilities object.
		JSONObject status = new JSONObject(get("/v3/licensing/license/status").body);
		assertFalse(status.getBoolean("isLicensed"));
		assertEquals(0, status.getInt("maximumEngines"));
		assertEquals("{}", get("/v3/licensing/license/capabilities").body);
		// The machine key and the system code are both present and non-empty even without a
		// licence.
		assertFalse(new JSONObject(get("/v3/licensing/machinekey").body).getString("machineKey").isEmpty());
		assertFalse(new JSONObject(get("/v3/licensing/systemcode").body).getString("systemCode").isEmpty());
		// Neither a licence request nor a refresh has been started, so both report UNINITIALIZED.
		assertEquals("UNINITIALIZED", new JSONObject(get("/v3/licensing/request/status").body).getString("status"));
		assertEquals("UNINITIALIZED", new JSONObject(get("/v3/licensing/refresh/status").body).getString("status"));
	}

	@Test
	void everyLicenceIsRefused() throws Exception {
		// Arbitrary bytes sent as a licence file are refused with 422; the message is checked at
		// the end.
		Answer file = send(kAsAdmin, "POST", "/v3/licensing/license", null, kOctets, "a licence file".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, file.status, file.body);
		// %40 is the encoded '@'; the same details serve the online request and the request file.
		String person = "firstName=A&lastName=B&email=a%40b.org&serialNumber=AAAA-BBBB-CCCC";
		expect(422, form("POST", "/v3/licensing/request", person));
		// Asking for a request file sends the same details as raw form bytes and accepts an octet
		// stream back, yet it is still refused.
		Answer requestFile = send(kAsAdmin, "POST", "/v3/licensing/requestfile", kOctets, kForm, person.getBytes(StandardCharsets.UTF_8));
		assertEquals(422, requestFile.status, requestFile.body);
		// A refresh with no body is refused as well.
		expect(422, form("POST", "/v3/licensing/refresh", null));
		// Each pay-as-you-go query answers 422.
		for (String payg : new String[] { "status", "config", "credit" }) {
			expect(422, get("/v3/licensing/payg/" + payg));
		}
		// Usage is sent with an octet-stream Accept header and is refused with 422 too.
		assertEquals(422, send(kAsAdmin, "GET", "/v3/licensing/payg/usage", kOctets, null, null).status);
		// After all the refused attempts the server is still unlicensed.
		assertFalse(new JSONObject(get("/v3/licensing/license/status").body).getBoolean("isLicensed"));
		// The refusal of the licence file says that the server cannot be licensed.
		assertTrue(file.body.contains("cannot be licensed"), file.body);
	}
}
