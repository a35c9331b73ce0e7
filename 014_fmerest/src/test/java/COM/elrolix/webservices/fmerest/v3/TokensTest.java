/*
 * Drives the token endpoints as the admin, then uses the issued token values on their own
 * requests, so each check ties a token's stored state to what a call made with it may do.
 * withToken carries a token only as a query parameter, with no account or password. Every answer
 * it gets therefore reflects the token alone. The second test grants a restricted token category
 * and resource permissions one at a time and in batches, asking the permission endpoint through
 * the token after each change.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/tokens: tokens of users, their state, and the permissions of restricted tokens. */
public class TokensTest {

	/**
	 * Appends fmetoken with ? or, when the path already has a query, with &. For example,
	 * "/user/info" becomes "/v3/user/info?fmetoken=T" and "/a?x=1" becomes "/v3/a?x=1&fmetoken=T".
	 * The four nulls pass no user, password, content type or body.
	 */
	static Answer withToken(String token, String path) throws Exception {
		return callAs("GET", "/v3" + path + (path.contains("?") ? "&" : "?") + "fmetoken=" + token, null, null, null, null);
	}

	@Test
	void createListAndUseTokens() throws Exception {
		Answer created = json("POST", "/v3/tokens", "{\"name\":\"tok_json\",\"description\":\"first\",\"enabled\":true,\"restricted\":false,\"expirationTimeout\":3600}");
		expect(201, created);
		assertTrue(created.body.contains("tok_json"));
		// The token value appears only in the create answer, because listings leave it out, so it
		// has to be kept from here.
		String token = new JSONObject(created.body).getString("token");
		// A token created with no user field acts for the caller here, as the super-user flag read
		// through it shows.
		assertTrue(new JSONObject(withToken(token, "/user/info").body).getBoolean("superUser"));

		expect(201, form("POST", "/v3/security/accounts", "name=tok_eve&password=Eve1pass"));
		created = form("POST", "/v3/tokens", "name=tok_form&user=tok_eve&enabled=true&expirationDate=2099-01-01T00:00:00");
		expect(201, created);
		String eves = new JSONObject(created.body).getString("token");
		assertFalse(new JSONObject(withToken(eves, "/user/info").body).getBoolean("superUser"));
		// Expiry needs exactly one of a timeout or a date: giving both is 422, and giving neither,
		// as in the next call, is 422 too.
		expect(422, form("POST", "/v3/tokens", "name=tok_both&enabled=true&expirationTimeout=5&expirationDate=2099-01-01T00:00:00"));
		expect(422, form("POST", "/v3/tokens", "name=tok_none&enabled=true"));
		// An unknown user gives 404 rather than 422, even when the expiry is valid.
		expect(404, form("POST", "/v3/tokens", "name=tok_x&user=tok_nobody&enabled=true&expirationTimeout=5"));

		JSONObject list = new JSONObject(get("/v3/tokens?user=tok_eve").body);
		assertEquals(1, list.getInt("totalCount"));
		// Listed items omit the token value itself.
		assertFalse(list.getJSONArray("items").getJSONObject(0).has("token"), list.toString());
		assertEquals("first", new JSONObject(get("/v3/tokens/admin/tok_json").body).getString("description"));

		// Disabling makes calls with the token fail with 401, and enabling it again lets them
		// through. The flag is therefore honoured on every use, not only at creation.
		expect(204, form("PUT", "/v3/tokens/tok_eve/tok_form/enabled", "value=false"));
		expect(401, withToken(eves, "/user/info"));
		expect(204, form("PUT", "/v3/tokens/tok_eve/tok_form/enabled", "value=true"));
		expect(200, withToken(eves, "/user/info"));

		// The full update is accepted both as a form and as JSON, and each is confirmed by reading
		// back its description.
		expect(204, form("PUT", "/v3/tokens/tok_eve/tok_form", "description=form&enabled=true&restricted=false&expirationTimeout=600"));
		assertEquals("form", new JSONObject(get("/v3/tokens/tok_eve/tok_form").body).getString("description"));
		expect(204, json("PUT", "/v3/tokens/tok_eve/tok_form", "{\"description\":\"json\",\"enabled\":true,\"restricted\":false,\"expirationTimeout\":600}"));
		assertEquals("json", new JSONObject(get("/v3/tokens/tok_eve/tok_form").body).getString("description"));

		expect(204, delete("/v3/tokens/tok_eve/tok_form"));
		expect(404, get("/v3/tokens/tok_eve/tok_form"));
		// A deleted token no longer authenticates.
		expect(401, withToken(eves, "/user/info"));
	}

	@Test
	void restrictedTokenPermissions() throws Exception {
		// an author may upload packages; a restricted token of hers only where it is given the permission
		expect(201, form("POST", "/v3/security/accounts", "name=tok_fay&password=Fay1pass&roles=fmeauthor"));
		// With restricted true, the token starts without its user's rights, even though the user
		// as an author may upload packages.
		String value = new JSONObject(json("POST", "/v3/tokens", "{\"user\":\"tok_fay\",\"name\":\"tok_r\",\"enabled\":true,\"restricted\":true,\"expirationTimeout\":3600}").body).getString("token");
		String permitted = "/security/ispermitted?permissionName=UPLOAD_PACKAGES&permissionType=CATEGORY";
		// ispermitted answers with a JSON value flag, asked here through the restricted token
		// rather than as the admin.
		assertFalse(new JSONObject(withToken(value, permitted).body).getBoolean("value"));

		expect(204, form("PUT", "/v3/tokens/tok_fay/tok_r/categories/Packages", "permissions=UPLOAD_PACKAGES"));
		JSONArray categories = new JSONArray(get("/v3/tokens/tok_fay/tok_r/categories").body);
		assertEquals("Packages", categories.getJSONObject(0).getString("name"));
		assertTrue(new JSONObject(withToken(value, permitted).body).getBoolean("value"));
		expect(204, delete("/v3/tokens/tok_fay/tok_r/categories/Packages"));
		// A second delete of the same category grant gives 404.
		expect(404, delete("/v3/tokens/tok_fay/tok_r/categories/Packages"));
		assertFalse(new JSONObject(withToken(value, permitted).body).getBoolean("value"));

		// several at once: the ones that fail are told apart in a multi-status answer
		Answer multi = json("PUT", "/v3/tokens/tok_fay/tok_r/categories",
				"{\"items\":[{\"name\":\"Packages\",\"permissions\":[\"UPLOAD_PACKAGES\"]},{\"name\":\"tok_none\",\"permissions\":[\"X\"]}]}");
		// 207 means some items were stored and others failed. The unknown category is named in the
		// body, and only the Packages grant is kept, so the category list then has length one.
		expect(207, multi);
		assertTrue(multi.body.contains("tok_none"), multi.body);
		assertEquals(1, new JSONArray(get("/v3/tokens/tok_fay/tok_r/categories").body).length());

		// Gives the resource grant below an existing resource to name.
		SecurityTest.seedResource("tok_data");
		expect(204, form("PUT", "/v3/tokens/tok_fay/tok_r/resources/SharedResources/tok_data", "permissions=SHAREDRESOURCE_READ"));
		assertTrue(get("/v3/tokens/tok_fay/tok_r/resources").body.contains("SHAREDRESOURCE_READ"));
		// An item with an empty permission list clears that grant. The resource list then reads as
		// an empty JSON array, and deleting the grant gives 404.
		expect(204, json("PUT", "/v3/tokens/tok_fay/tok_r/resources",
				"{\"items\":[{\"category\":\"SharedResources\",\"name\":\"tok_data\",\"permissions\":[]}]}"));
		assertEquals("[]", get("/v3/tokens/tok_fay/tok_r/resources").body);
		expect(404, delete("/v3/tokens/tok_fay/tok_r/resources/SharedResources/tok_data"));
		// An unknown token name under an existing user gives 404.
		expect(404, get("/v3/tokens/tok_fay/tok_none/categories"));
	}
}
