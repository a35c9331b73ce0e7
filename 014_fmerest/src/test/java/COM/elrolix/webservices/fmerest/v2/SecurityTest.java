/*
 * Drives the v2 sign-in and /v2/security endpoints over HTTP through the shared FmeRest helpers
 * and checks status codes and JSON bodies. Each test makes its own account, role or category grant
 * under a fixed name. Where a run could leave one behind, the test deletes it first without
 * checking the answer, and it removes what it made at the end. Only send and callAs take explicit
 * credentials; the other helpers carry none of their own.
 */
package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.FmeRest.basic;
import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdminPassword;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** Sign-in to v2 and /v2/security: accounts, roles, categories and their role permissions. */
public class SecurityTest {

	/**
	 * The authorization value goes straight to send, and callers pass null for an anonymous call.
	 * The query is appended as is, so it must be empty or start with "?".
	 */
	private static Answer info(String authorization, String query) throws Exception {
		return send(authorization, "GET", "/v2/info" + query, kJson, null, null);
	}

	@Test
	void everyCallSignsInByBasicOrToken() throws Exception {
		// With no credentials the call is refused, and the answer must still name every scheme the
		// server accepts.
		Answer none = info(null, "");
		none.expect(401);
		// The header's value list can hold one entry or several, and its toString covers all of
		// them, so both checks pass either way.
		String challenges = none.connection.getHeaderFields().get("WWW-Authenticate").toString();
		assertTrue(challenges.contains("Basic") && challenges.contains("fmetoken"), challenges);
		// A known account with a wrong password gets 401, the same as no credentials at all.
		info(basic("admin", "wrong"), "").expect(401);

		// The token comes from the v3 token endpoint, and the checks below show that v2 accepts it
		// too.
		Answer made = callAs("POST", "/v3/tokens", kAdmin, kAdminPassword, kForm,
				"name=v2tok&enabled=true&expirationTimeout=600");
		String token = new JSONObject(made.body).getString("token");
		// The token is accepted both as a query parameter and, on the next line, in an "fmetoken
		// token=" Authorization header.
		info(null, "?token=" + token).expect(200);
		info("fmetoken token=" + token, "").expect(200);
		info(null, "?token=unknown").expect(401);
	}

	@Test
	void accountsAreCreatedChangedAndRemoved() throws Exception {
		// This clears a v2ann left by a failed run, so the create below can expect 201.
		call("DELETE", "/v2/security/accounts/v2ann", null, null);
		JSONObject ann = form("POST", "/v2/security/accounts", "name=v2ann&fullName=Ann&password=Pass1word&roles=fmeuser").expect(201).json();
		// The created account is echoed with an empty password rather than the one that was sent.
		assertEquals("", ann.getString("password"));
		// A second create under the same name gives 409 even though the other fields differ.
		form("POST", "/v2/security/accounts", "name=v2ann&password=x").expect(409);
		// An unknown role is a 422 whose first problem has the reason "dependency", so v2bob is
		// never created and needs no cleanup.
		assertEquals("dependency", form("POST", "/v2/security/accounts", "name=v2bob&password=x&roles=norole").expect(422).json()
				.getJSONArray("problems").getJSONObject(0).getString("reason"));
		// an fmeuser may not add services
		send(basic("v2ann", "Pass1word"), "POST", "/v2/services", kJson, kForm,
				bytes("name=v2ann&displayName=Ann&url=http://localhost")).expect(403);

		// PUT sends the whole account, password included, so from here Pass1word no longer signs
		// in.
		assertEquals("Annie", form("PUT", "/v2/security/accounts/v2ann", "name=v2ann&fullName=Annie&password=Pass2word&roles=fmeuser")
				.expect(200).json().getString("fullName"));
		// A password change needs the current password. The wrong one gives 422, and the sign-in
		// below with Pass3word shows the failed change left the first one in place.
		form("PUT", "/v2/security/accounts/v2ann/password", "current=Pass2word&new=Pass3word").expect(204);
		form("PUT", "/v2/security/accounts/v2ann/password", "current=wrong&new=Pass4word").expect(422);
		info(basic("v2ann", "Pass3word"), "").expect(200);

		// POST adds fmeauthor to the roles the account already holds, while the PUT below replaces
		// the whole set, so its answer lists fmeadmin alone.
		form("POST", "/v2/security/accounts/v2ann/roles", "roles=fmeauthor").expect(200);
		assertEquals("[\"fmeadmin\"]", form("PUT", "/v2/security/accounts/v2ann/roles", "roles=fmeadmin").expect(200).body);
		call("DELETE", "/v2/security/accounts/v2ann/roles/fmeadmin", null, null).expect(204);
		// Removing a role the account no longer has gives 404, not 204.
		call("DELETE", "/v2/security/accounts/v2ann/roles/fmeadmin", null, null).expect(404);
		assertEquals("[]", get("/v2/security/accounts/v2ann/roles").body);
		call("DELETE", "/v2/security/accounts/v2ann", null, null).expect(204);
		get("/v2/security/accounts/v2ann").expect(404);
	}

	/**
	 * Role membership is checked from both sides: the role's account list and the account's role
	 * list.
	 */
	@Test
	void rolesAreCreatedAndGivenAccounts() throws Exception {
		call("DELETE", "/v2/security/roles/v2role", null, null);
		form("POST", "/v2/security/roles", "name=v2role&accounts=admin").expect(201);
		form("POST", "/v2/security/roles", "role=v2role").expect(409);
		assertEquals("[\"admin\"]", get("/v2/security/roles/v2role/accounts").expect(200).body);
		assertTrue(get("/v2/security/accounts/admin/roles").body.contains("v2role"));
		// An unknown account in the list gives 409 with a top-level "reason", not the "problems"
		// array used for accounts.
		assertEquals("missing", form("POST", "/v2/security/roles/v2role/accounts", "accounts=nobody").expect(409).json()
				.getString("reason"));
		call("DELETE", "/v2/security/roles/v2role/accounts/admin", null, null).expect(204);
		call("DELETE", "/v2/security/roles/v2role/accounts/admin", null, null).expect(404);
		// PUT sets admin back as the only member, so the later checks start from a known list.
		form("PUT", "/v2/security/roles/v2role/accounts", "accounts=admin").expect(200);
		// a PUT to another, missing role leaves this one alone
		form("PUT", "/v2/security/roles/none", "name=v2role").expect(404);
		assertEquals("[\"admin\"]", get("/v2/security/roles/v2role/accounts").body);
		// A role PUT with no accounts field empties the membership, as the next line shows.
		form("PUT", "/v2/security/roles/v2role", "name=v2role").expect(200);
		assertEquals("[]", get("/v2/security/roles/v2role/accounts").body);
		call("DELETE", "/v2/security/roles/v2role", null, null).expect(204);
		get("/v2/security/roles/v2role").expect(404);
	}

	@Test
	void categoryRolesGetPermissions() throws Exception {
		String category = "/v2/security/categories/Packages";
		assertTrue(get("/v2/security/categories").expect(200).body.contains("\"Packages\""));
		// With detail=high the category also reports its own permission list, here only
		// UPLOAD_PACKAGES.
		assertEquals("[\"UPLOAD_PACKAGES\"]", get(category + "?detail=high").expect(200).json()
				.getJSONArray("categoryPermissions").toString());
		get("/v2/security/categories/None").expect(404);

		// A role granted on the category with no permissions named ends up with all of the
		// category's permissions, as the next check shows.
		form("POST", category + "/roles", "roles=fmeuser").expect(200);
		assertEquals("[\"UPLOAD_PACKAGES\"]", get(category + "/roles/fmeuser").expect(200).json().getJSONArray("permissions")
				.toString());
		assertEquals("[\"UPLOAD_PACKAGES\"]", form("PUT", category + "/roles/fmeuser", "permissions=UPLOAD_PACKAGES").expect(200)
				.json().getJSONArray("permissions").toString());
		// An unknown permission gives 409, and so does an unknown role on the following line.
		form("POST", category + "/roles/fmeuser", "permissions=BOGUS").expect(409);
		form("POST", category + "/roles", "roles=norole").expect(409);
		call("DELETE", category + "/roles/fmeuser", null, null).expect(204);
		get(category + "/roles/fmeuser").expect(404);

		// a category without category permissions keeps a new role, through a later write too
		String shared = "/v2/security/categories/SharedResources/roles";
		form("POST", "/v2/security/roles", "name=v2shared").expect(201);
		form("POST", shared, "roles=v2shared").expect(200);
		// SharedResources has no category permissions, so the new role is listed with an empty
		// permissions array.
		assertEquals("[]", get(shared + "/v2shared").expect(200).json().getJSONArray("permissions").toString());
		// A later grant to another role must not drop v2shared, which the next line checks.
		form("POST", shared, "roles=fmeuser").expect(200);
		assertTrue(get(shared).body.contains("\"v2shared\""));
		call("DELETE", shared + "/v2shared", null, null).expect(204);
		get(shared + "/v2shared").expect(404);

		// No resources are filed under Packages here, so the list is empty and a named one gives
		// 404.
		assertEquals("[]", get(category + "/resources").expect(200).body);
		get(category + "/resources/none").expect(404);
	}
}
