/*
 * Tests service definitions through form requests: create, conflict, listing, partial PUT,
 * single-property PUT, delete and validation. Each test that creates v3coresvc deletes it first,
 * so a leftover from an earlier run cannot cause 409, and oneProperty deletes it again in finally
 * so a failed assertion leaves nothing behind. serviceLifecycle depends on its step order, since
 * later reads check what earlier PUTs kept.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/services: service definitions and their properties. */
public class ServicesTest {
	/**
	 * Also the path the create step checks the Location header against.
	 */
	private static final String kService = "/v3/services/v3coresvc";

	@Test
	void serviceLifecycle() throws Exception {
		delete(kService);
		Answer created = form("POST", "/v3/services", "name=v3coresvc&displayName=Core&url=http://localhost/core&description=d")
				.expect(201);
		assertTrue(created.header("Location").endsWith(kService), created.header("Location"));
		// A repeated name is 409 with reason exists, even though url differs.
		assertEquals("exists", form("POST", "/v3/services", "name=v3coresvc&displayName=Core&url=x").expect(409).json()
				.getString("reason"));
		assertTrue(get("/v3/services").expect(200).body.contains("\"v3coresvc\""));

		// PUT keeps what it is not given
		form("PUT", kService, "displayName=Core+2&enabled=false").expect(204);
		JSONObject service = get(kService).expect(200).json();
		assertEquals("Core 2", service.getString("displayName"));
		assertEquals("d", service.getString("description"));
		assertFalse(service.getBoolean("enabled"));
		// This PUT has no enabled field, so the false from the step before it stays.
		form("PUT", kService, "description=e").expect(204);
		assertFalse(get(kService).json().getBoolean("enabled"));
		// service was read before the description PUT; WORKSPACE is registered without being sent.
		assertTrue(service.getJSONObject("registers").getBoolean("WORKSPACE"));
		assertEquals(0, new JSONArray(get(kService + "/properties").expect(200).body).length());

		delete(kService).expect(204);
		delete(kService).expect(404);
		assertEquals(404, get(kService).status);
	}

	@Test
	void oneProperty() throws Exception {
		delete(kService);
		form("POST", "/v3/services", "name=v3coresvc&displayName=Core&url=http://localhost/core").expect(201);
		try {
			// The URL property segment sets the field that reads back as url.
			form("PUT", kService + "/URL", "value=http://localhost/other").expect(204);
			form("PUT", kService + "/enabled", "value=false").expect(204);
			JSONObject service = get(kService).json();
			assertEquals("http://localhost/other", service.getString("url"));
			assertFalse(service.getBoolean("enabled"));
			// An empty body names the missing field value; an unknown property is 400 and names
			// property.
			assertEquals("value", form("PUT", kService + "/enabled", "").expect(422).json().getString("name"));
			assertEquals("property", form("PUT", kService + "/colour", "value=red").expect(400).json().getString("name"));
			assertEquals(404, form("PUT", "/v3/services/v3corenone/URL", "value=x").status);
		} finally {
			delete(kService);
		}
	}

	@Test
	void invalidDefinitions() throws Exception {
		// With only url sent, the problems come in the order name, then displayName, and that
		// order is asserted.
		JSONArray problems = form("POST", "/v3/services", "url=http://localhost/x").expect(422).json().getJSONArray("problems");
		assertEquals(2, problems.length(), problems.toString());
		assertEquals("name", problems.getJSONObject(0).getString("field"));
		assertEquals("displayName", problems.getJSONObject(1).getString("field"));
		assertEquals(404, get("/v3/services/v3corenone").status);
	}
}
