/*
 * Checks that the deployed application answers the administrator with status 200 on its v3, v2 and
 * legacy entry points, one request each, and spot-checks the info each one returns.
 */
package COM.elrolix.webservices.fmerest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * /fmerest deploys with its web.xml, and its three APIs answer a signed-in caller: v3, v2 and the
 * legacy REST servlets.
 */
public class DeployTest {

	@Test
	void v3Answers() throws Exception {
		FmeRest.Answer a = FmeRest.get("/v3/info");
		// Passing the body as the message shows the server's reply whenever the status differs.
		assertEquals(200, a.status, a.body);
		JSONObject info = new JSONObject(a.body);
		assertEquals("24000", info.getString("build"));
		assertTrue(info.has("currentTime"), a.body);
	}

	@Test
	void v2Answers() throws Exception {
		FmeRest.Answer a = FmeRest.get("/v2/info");
		assertEquals(200, a.status, a.body);
		assertEquals("2024.0", new JSONObject(a.body).getString("version"));
	}

	@Test
	void legacyAnswers() throws Exception {
		// The .json extension selects the format of the legacy root listing.
		FmeRest.Answer a = FmeRest.get("/.json");
		assertEquals(200, a.status, a.body);
		assertTrue(a.body.contains("/fmerest/repositories"), a.body);
	}
}
