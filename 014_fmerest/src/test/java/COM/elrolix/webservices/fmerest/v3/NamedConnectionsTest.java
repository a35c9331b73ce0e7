/*
 * Drives the named-connection endpoints of the v3 REST interface through the static request
 * helpers, checking the status code and JSON body of each answer. One test takes a database
 * connection through creation, rejected duplicate and invalid creations, category-filtered
 * listing, a partial update, and deletion. The other does the same for a web service definition
 * and then runs both OAuth flows against definitions it creates. Each call depends on the server
 * state left by the calls before it in the same method, so the steps must keep their order.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/namedconnections: connection types, connections, web services and their OAuth exchanges. */
public class NamedConnectionsTest {
	/**
	 * Body for a POSTGRES connection in the DATABASE category; it is posted twice in
	 * connections(), the second time to provoke the 409 conflict, so nc_pg must not exist when
	 * that test starts. Its DATABASE parameter gis is checked later to show that an update keeps
	 * parameters it does not name.
	 */
	static final String kDatabase = "{\"name\":\"nc_pg\",\"category\":\"DATABASE\",\"type\":\"POSTGRES\",\"parameters\":["
			+ "{\"name\":\"HOST\",\"value\":\"db\"},{\"name\":\"PORT\",\"value\":\"5432\"},{\"name\":\"DATABASE\",\"value\":\"gis\"},"
			+ "{\"name\":\"USER_NAME\",\"value\":\"u\"},{\"name\":\"PASSWORD\",\"value\":\"secret\"}]}";

	@Test
	void connections() throws Exception {
		// The type query filters the connection types, and the first item returned must be the
		// POSTGRES one.
		JSONObject types = new JSONObject(get("/v3/namedconnections/types?type=POSTGRES").body);
		assertEquals("POSTGRES", types.getJSONArray("items").getJSONObject(0).getString("type"));

		Answer created = json("POST", "/v3/namedconnections/connections", kDatabase);
		expect(201, created);
		// The creating account is reported as the owner, here admin.
		assertEquals("admin", new JSONObject(created.body).getString("owner"));
		expect(409, json("POST", "/v3/namedconnections/connections", kDatabase));
		// An unknown category and a missing category are both rejected with 422, before any name
		// check could matter.
		expect(422, json("POST", "/v3/namedconnections/connections", "{\"name\":\"nc_x\",\"category\":\"WHAT\",\"type\":\"POSTGRES\"}"));
		expect(422, json("POST", "/v3/namedconnections/connections", "{\"name\":\"nc_x\",\"type\":\"POSTGRES\"}"));
		// A second connection in another category, so the category filter below has something it
		// must leave out.
		expect(201, json("POST", "/v3/namedconnections/connections",
				"{\"name\":\"nc_basic\",\"category\":\"BASIC\",\"type\":\"HTTP\",\"userName\":\"u\",\"password\":\"p\",\"authenticationMethod\":\"BASIC\"}"));

		JSONObject list = new JSONObject(get("/v3/namedconnections/connections?category=DATABASE").body);
		// Checks the whole list as a string: nc_pg must be present and nc_basic absent; the
		// message shows the list on failure.
		assertTrue(list.toString().contains("nc_pg") && !list.toString().contains("nc_basic"), list.toString());
		expect(200, json("PUT", "/v3/namedconnections/connections/nc_pg",
				"{\"name\":\"nc_pg\",\"category\":\"DATABASE\",\"type\":\"POSTGRES\",\"parameters\":[{\"name\":\"HOST\",\"value\":\"db2\"}]}"));
		JSONObject pg = new JSONObject(get("/v3/namedconnections/connections/nc_pg").body);
		// The update sent only HOST, yet the stored list now holds db2 and still holds gis from
		// the original body, so a PUT merges parameters rather than replacing the list.
		assertTrue(pg.getJSONArray("parameters").toString().contains("\"db2\""), pg.toString());
		assertTrue(pg.getJSONArray("parameters").toString().contains("\"gis\""), pg.toString());
		// Refreshing authorization info on a database connection is refused with 422; the OAuth
		// connection below accepts it.
		expect(422, form("POST", "/v3/namedconnections/connections/nc_pg/refreshauthorizationinfo", null));

		// A delete answers 204 once; afterwards both the read and a second delete answer 404.
		expect(204, delete("/v3/namedconnections/connections/nc_pg"));
		expect(404, get("/v3/namedconnections/connections/nc_pg"));
		expect(404, delete("/v3/namedconnections/connections/nc_pg"));
	}

	@Test
	void webServicesAndOAuth() throws Exception {
		// A web service is keyed by its type field, which also forms its path.
		expect(201, json("POST", "/v3/namedconnections/webservices", "{\"type\":\"nc_http\",\"category\":\"BASIC\",\"description\":\"b\",\"authenticationMethod\":\"BASIC\"}"));
		expect(409, json("POST", "/v3/namedconnections/webservices", "{\"type\":\"nc_http\",\"category\":\"BASIC\",\"authenticationMethod\":\"BASIC\"}"));
		// The replacement switches authenticationMethod from BASIC to DIGEST, which the read below
		// confirms.
		expect(200, json("PUT", "/v3/namedconnections/webservices/nc_http", "{\"type\":\"nc_http\",\"category\":\"BASIC\",\"description\":\"b2\",\"authenticationMethod\":\"DIGEST\"}"));
		assertEquals("DIGEST", new JSONObject(get("/v3/namedconnections/webservices/nc_http").body).getString("authenticationMethod"));
		expect(204, delete("/v3/namedconnections/webservices/nc_http"));
		expect(404, get("/v3/namedconnections/webservices/nc_http"));

		// OAuth 2: a connection refreshes its access token and takes a nonce
		expect(201, json("POST", "/v3/namedconnections/webservices", "{\"type\":\"nc_oauth\",\"category\":\"OAUTH\",\"clientID\":\"cid\",\"clientSecret\":\"sec\","
				+ "\"authorizationUrl\":\"http://localhost/auth\",\"authCodeForTokenUrl\":\"http://localhost/token\",\"tokenRefreshUrl\":\"http://localhost/refresh\","
				+ "\"redirectUri\":\"http://localhost/fmeoauth\",\"tokenRefreshRequestFormat\":\"JSON\"}"));
		// An OAUTH definition without client and URL fields is rejected with 422.
		expect(422, json("POST", "/v3/namedconnections/webservices", "{\"type\":\"nc_bad\",\"category\":\"OAUTH\"}"));
		expect(201, json("POST", "/v3/namedconnections/connections",
				"{\"name\":\"nc_o2\",\"category\":\"OAUTH\",\"type\":\"nc_oauth\",\"accessToken\":\"at1\",\"refreshToken\":\"rt1\",\"expiryTime\":3600}"));
		// The refresh answers with an array whose first element carries the new access token under
		// value. The token must differ from at1 and must now be the connection's stored
		// accessToken.
		JSONArray refreshed = new JSONArray(form("POST", "/v3/namedconnections/connections/nc_o2/refreshauthorizationinfo", null).body);
		String access = refreshed.getJSONObject(0).getString("value");
		assertNotEquals("at1", access);
		assertEquals(access, new JSONObject(get("/v3/namedconnections/connections/nc_o2").body).getString("accessToken"));
		// The nonce endpoint answers with an object named nonce.
		assertEquals("nonce", new JSONObject(form("POST", "/v3/namedconnections/connections/nc_o2/nonce", null).body).getString("name"));

		// OAuth 1: a request token is traded once for an access token
		expect(201, json("POST", "/v3/namedconnections/webservices", "{\"type\":\"nc_v1\",\"category\":\"OAUTHV1\",\"consumerKey\":\"ck\",\"consumerSecret\":\"cs\","
				+ "\"requestTokenUrl\":\"http://localhost/rt\",\"authorizationUrl\":\"http://localhost/a\",\"accessTokenUrl\":\"http://localhost/at\"}"));
		JSONObject request = new JSONObject(form("POST", "/v3/namedconnections/webservices/nc_v1/requesttoken", null).body);
		// The exchange form is built from the request token and secret just issued, plus the
		// verifier v.
		String exchange = "requestToken=" + request.getString("token") + "&requestTokenSecret=" + request.getString("secret") + "&verifier=v";
		JSONObject accessToken = new JSONObject(form("POST", "/v3/namedconnections/webservices/nc_v1/accesstoken", exchange).body);
		assertTrue(accessToken.getString("token").length() > 0, accessToken.toString());
		// Repeating the same exchange gives 422, because a request token can be traded only once.
		expect(422, form("POST", "/v3/namedconnections/webservices/nc_v1/accesstoken", exchange));
		// Asking a request token from a web service that does not exist gives 404.
		expect(404, form("POST", "/v3/namedconnections/webservices/nc_none/requesttoken", null));
	}
}
