/*
 * Tests the security endpoints for accounts, roles, category and resource permissions and LDAP
 * server definitions, mostly through form-encoded requests sent as admin by the FmeRest helpers.
 * signedIn calls the user info endpoint with given credentials, so its status shows whether an
 * account can log in after each change. Tests use names prefixed sec_ next to the built-in roles
 * fmeuser, fmeauthor and fmeadmin and the admin account. Steps within a test run in order, each
 * reading back what the step before it wrote. categoryResources needs seedResource, which adds its
 * resource through the server session API, because these REST calls only read, update and grant on
 * resources.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdminPassword;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/security: accounts, roles, categories and their resources, LDAP servers, permissions. */
public class SecurityTest {
	/**
	 * The tests read 200 as a working login and 401 for a deleted, disabled or wrongly passworded
	 * account.
	 */
	static Answer signedIn(String user, String password) throws Exception {
		return callAs("GET", "/v3/user/info", user, password, null, null);
	}

	@Test
	void accountLifecycle() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=sec_ann&password=Ann1pass&fullName=Ann&email=ann@x.org&roles=fmeuser"));
		// The repeated name conflicts before the missing fields matter.
		expect(409, form("POST", "/v3/security/accounts", "name=sec_ann&password=x"));
		JSONObject ann = new JSONObject(get("/v3/security/accounts/sec_ann").body);
		assertEquals("Ann", ann.getString("fullName"));
		// A read returns the password as an empty string, never the stored value.
		assertEquals("", ann.getString("password"));
		expect(200, signedIn("sec_ann", "Ann1pass"));

		expect(204, form("PUT", "/v3/security/accounts/sec_ann", "name=sec_ann&fullName=Annie&roles=fmeuser&roles=fmeauthor"));
		ann = new JSONObject(get("/v3/security/accounts/sec_ann").body);
		assertEquals("Annie", ann.getString("fullName"));
		assertEquals(2, ann.getJSONArray("roles").length());
		// The path names the account, but a PUT body without name is still refused with 422.
		expect(422, form("PUT", "/v3/security/accounts/sec_ann", "fullName=NoName"));

		// limit=1 caps the page at one item however many accounts exist.
		Answer page = get("/v3/security/accounts?summary=false&offset=0&limit=1");
		assertEquals(1, new JSONObject(page.body).getJSONArray("items").length(), page.body);

		expect(204, delete("/v3/security/accounts/sec_ann"));
		expect(404, get("/v3/security/accounts/sec_ann"));
		// The query form of delete also answers 404 once the account is gone.
		expect(404, delete("/v3/security/accounts?account=sec_ann"));
		expect(401, signedIn("sec_ann", "Ann1pass"));
	}

	@Test
	void accountPasswordEmailAndState() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=sec_bea&password=Bea1pass&email=bea@x.org"));
		// The wrong current password leaves the password unchanged, which is why the next PUT with
		// the original succeeds.
		expect(422, form("PUT", "/v3/security/accounts/sec_bea/password", "current=wrong&new=Bea2pass"));
		expect(204, form("PUT", "/v3/security/accounts/sec_bea/password", "current=Bea1pass&new=Bea2pass"));
		expect(200, signedIn("sec_bea", "Bea2pass"));

		// Changing the email needs the current password; the replaced one is refused with 422.
		expect(422, form("PUT", "/v3/security/accounts/sec_bea/email", "email=b@y.org&password=Bea1pass"));
		expect(204, form("PUT", "/v3/security/accounts/sec_bea/email", "email=b@y.org&password=Bea2pass"));
		assertEquals("b@y.org", new JSONObject(get("/v3/security/accounts/sec_bea").body).getString("email"));

		// A missing value is refused rather than read as false.
		expect(422, form("PUT", "/v3/security/accounts/sec_bea/enabled", ""));
		expect(204, form("PUT", "/v3/security/accounts/sec_bea/enabled", "value=false"));
		// A disabled account fails login with the same 401 as a deleted one.
		expect(401, signedIn("sec_bea", "Bea2pass"));
		expect(204, form("PUT", "/v3/security/accounts/sec_bea/enabled", "value=true"));

		expect(204, form("PUT", "/v3/security/accounts/sec_bea/passwordChangeNeeded", "passwordChangeNeeded=true"));
		assertTrue(new JSONObject(get("/v3/security/accounts/sec_bea").body).getBoolean("isPasswordChangeNeeded"));
		// Reset without newPassword is 422; a full reset also clears isPasswordChangeNeeded, as
		// the next read shows.
		expect(422, form("PUT", "/v3/security/accounts/sec_bea/password/reset", "currentPassword=Bea2pass"));
		expect(204, form("PUT", "/v3/security/accounts/sec_bea/password/reset", "currentPassword=Bea2pass&newPassword=Bea3pass"));
		assertFalse(new JSONObject(get("/v3/security/accounts/sec_bea").body).getBoolean("isPasswordChangeNeeded"));
		expect(200, signedIn("sec_bea", "Bea3pass"));
		// A local account has no LDAP record, so this is 404.
		expect(404, get("/v3/security/accounts/sec_bea/ldap"));

		// every account at once, then back
		expect(204, form("PUT", "/v3/security/passwordChangeNeeded", "passwordChangeNeeded=true"));
		assertTrue(new JSONObject(get("/v3/security/accounts/sec_bea").body).getBoolean("isPasswordChangeNeeded"));
		expect(204, form("PUT", "/v3/security/passwordChangeNeeded", "passwordChangeNeeded=false"));
		expect(422, form("PUT", "/v3/security/passwordChangeNeeded", ""));
	}

	@Test
	void accountAndRoleAssignments() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=sec_cal&password=Cal1pass&roles=fmeuser"));
		expect(201, form("POST", "/v3/security/roles", "name=sec_analysts"));
		expect(409, form("POST", "/v3/security/roles", "name=sec_analysts"));

		expect(204, form("POST", "/v3/security/accounts/sec_cal/roles", "roles=sec_analysts"));
		// Adding a role that does not exist is a conflict, 409, not 404.
		expect(409, form("POST", "/v3/security/accounts/sec_cal/roles", "roles=sec_ghost"));
		// The expected body is built through JSONArray so that the server's compact output is
		// compared.
		assertEquals(new JSONArray("[\"sec_cal\"]").toString(), get("/v3/security/roles/sec_analysts/accounts").body);
		expect(204, delete("/v3/security/accounts/sec_cal/roles/sec_analysts"));
		// Only fmeuser from the create step remains.
		assertEquals("[\"fmeuser\"]", get("/v3/security/accounts/sec_cal/roles").body);
		expect(404, delete("/v3/security/accounts/sec_cal/roles/sec_analysts"));
		// PUT replaces the whole role list, so fmeuser is gone.
		expect(204, form("PUT", "/v3/security/accounts/sec_cal/roles", "roles=fmeauthor"));
		assertEquals("[\"fmeauthor\"]", get("/v3/security/accounts/sec_cal/roles").body);

		// POST adds to the members; admin joins alongside sec_cal, and an unknown account is 409.
		expect(204, form("POST", "/v3/security/roles/sec_analysts/accounts", "accounts=sec_cal&accounts=admin"));
		expect(409, form("POST", "/v3/security/roles/sec_analysts/accounts", "accounts=sec_nobody"));
		expect(204, delete("/v3/security/roles/sec_analysts/accounts/sec_cal"));
		assertEquals("[\"admin\"]", get("/v3/security/roles/sec_analysts/accounts").body);
		expect(404, delete("/v3/security/roles/sec_analysts/accounts/sec_cal"));
		// PUT replaces the members, dropping admin.
		expect(204, form("PUT", "/v3/security/roles/sec_analysts/accounts", "accounts=sec_cal"));
		assertEquals("[\"sec_cal\"]", get("/v3/security/roles/sec_analysts/accounts").body);
		// Updating the role with a name only also empties its members.
		expect(204, form("PUT", "/v3/security/roles/sec_analysts", "name=sec_analysts"));
		assertEquals("[]", get("/v3/security/roles/sec_analysts/accounts").body);
		expect(404, get("/v3/security/roles/sec_analysts/ldap"));

		expect(204, delete("/v3/security/roles/sec_analysts"));
		expect(404, get("/v3/security/roles/sec_analysts"));
		// The query form of delete also answers 404 once the role is gone.
		expect(404, delete("/v3/security/roles?role=sec_analysts"));
	}

	@Test
	void categoryRolesAndPermissions() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=sec_dan&password=Dan1pass&roles=fmeuser"));
		// Reused three times as sec_dan, who holds only fmeuser, so value tracks what fmeuser is
		// granted on Packages: false, then true, then false.
		String permitted = "/v3/security/ispermitted?permissionName=UPLOAD_PACKAGES&permissionType=CATEGORY";
		assertEquals(false, new JSONObject(callAs("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));

		JSONObject packages = new JSONObject(get("/v3/security/categories/Packages").body);
		assertEquals("[\"UPLOAD_PACKAGES\"]", packages.getJSONArray("categoryPermissions").toString());
		expect(409, form("POST", "/v3/security/categories/Packages/roles", "roles=sec_ghost"));
		expect(204, form("POST", "/v3/security/categories/Packages/roles", "roles=fmeuser"));
		// PUT sets fmeuser's permissions on the category; an unknown permission name on POST is
		// 409.
		expect(204, form("PUT", "/v3/security/categories/Packages/roles/fmeuser", "permissions=UPLOAD_PACKAGES"));
		expect(409, form("POST", "/v3/security/categories/Packages/roles/fmeuser", "permissions=NO_SUCH"));
		assertEquals("[\"UPLOAD_PACKAGES\"]", new JSONObject(get("/v3/security/categories/Packages/roles/fmeuser").body).getJSONArray("permissions").toString());
		assertEquals(true, new JSONObject(callAs("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));
		JSONArray mine = new JSONArray(callAs("GET", "/v3/security/categorypermissions", "sec_dan", "Dan1pass", null, null).body);
		// Only the first entry of the caller's category permissions is checked.
		assertTrue(mine.getJSONObject(0).getBoolean("allowed"), mine.toString());

		expect(204, delete("/v3/security/categories/Packages/roles/fmeuser/permissions/UPLOAD_PACKAGES"));
		// Removing the role's only permission also removes the role from the category, hence 404.
		expect(404, get("/v3/security/categories/Packages/roles/fmeuser"));
		// a category without category permissions keeps a new role
		expect(201, form("POST", "/v3/security/roles", "name=sec_shared"));
		expect(204, form("POST", "/v3/security/categories/SharedResources/roles", "roles=sec_shared"));
		// expect returns the answer, so its body can be read in the same line.
		assertEquals("[]", new JSONObject(expect(200, get("/v3/security/categories/SharedResources/roles/sec_shared")).body).getJSONArray("permissions").toString());
		assertEquals(false, new JSONObject(callAs("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));
		expect(404, get("/v3/security/categories/NoSuchCategory"));
		// A missing query is 422, while an unknown permissionType is 400.
		expect(422, get("/v3/security/ispermitted"));
		expect(400, get("/v3/security/ispermitted?permissionName=X&permissionType=nonsense"));
	}

	/** A resource of the category SharedResources, added the way the core adds one for a thing it makes. */
	static void seedResource(String name) throws Exception {
		// Opens a new admin session on localhost port 7071 for each call and closes it at the end.
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(new FMEServerConnectionInfo("localhost", 7071, kAdmin, kAdminPassword), null);
		IFMESecurityManager security = session.getSecurityManager();
		// categoryResources reads the second argument back as displayName and puts the name in
		// clientID.
		IFMEApplicationResource resource = security.createApplicationResource(name, "Data", name, "SharedResources");
		security.addApplicationResource(resource);
		session.close();
	}

	@Test
	void categoryResources() throws Exception {
		seedResource("sec_data");
		JSONObject list = new JSONObject(get("/v3/security/categories/SharedResources/resources").body);
		assertTrue(list.toString().contains("sec_data"), list.toString());
		// Kept without the /v3 prefix, which each call adds.
		String path = "/security/categories/SharedResources/resources/sec_data";
		assertEquals("Data", new JSONObject(get("/v3" + path).body).getString("displayName"));
		expect(204, json("PUT", "/v3" + path, "{\"name\":\"sec_data\",\"category\":\"SharedResources\",\"displayName\":\"Data files\",\"clientID\":\"sec_data\",\"roles\":[\"fmeadmin\"]}"));
		assertEquals("Data files", new JSONObject(get("/v3" + path).body).getString("displayName"));
		// A body whose name differs from the resource in the path is refused with 422.
		expect(422, json("PUT", "/v3" + path, "{\"name\":\"other\",\"category\":\"SharedResources\",\"displayName\":\"D\",\"clientID\":\"c\",\"roles\":[]}"));

		expect(204, form("POST", "/v3" + path + "/roles", "roles=fmeuser"));
		// Two permissions are set, and deleting one leaves only SHAREDRESOURCE_DOWNLOAD.
		expect(204, form("PUT", "/v3" + path + "/roles/fmeuser", "permissions=SHAREDRESOURCE_READ&permissions=SHAREDRESOURCE_DOWNLOAD"));
		assertEquals(2, new JSONObject(get("/v3" + path + "/roles/fmeuser").body).getJSONArray("permissions").length());
		expect(204, delete("/v3" + path + "/roles/fmeuser/permissions/SHAREDRESOURCE_READ"));
		assertEquals("[\"SHAREDRESOURCE_DOWNLOAD\"]", new JSONObject(get("/v3" + path + "/roles/fmeuser").body).getJSONArray("permissions").toString());
		expect(200, get("/v3" + path + "/dependencies?permissions=SHAREDRESOURCE_READ"));
		// The dependencies query needs a permissions parameter; without one it is 422.
		expect(422, get("/v3" + path + "/dependencies"));
		expect(404, get("/v3/security/categories/SharedResources/resources/sec_none"));
	}

	@Test
	void ldapServers() throws Exception {
		// The equals signs inside the search user and bases are percent-encoded so the form parser
		// does not split on them; replace("None", ...) edits only the encryption value, the sole
		// field holding that text.
		String server = "name=sec_corp&host=localhost&port=10389&encryption=None&authentication=Basic&searchUser=cn%3Dadmin&searchUserPassword=pw";
		expect(201, form("POST", "/v3/security/ldap/servers", server + "&searchBases=dc%3Dexample&enableSynchronization=true&synchronizationInterval=600"));
		expect(409, form("POST", "/v3/security/ldap/servers", server));
		// An unknown encryption value is 400 rather than 422.
		expect(400, form("POST", "/v3/security/ldap/servers", server.replace("None", "Nonsense")));
		JSONObject corp = new JSONObject(get("/v3/security/ldap/servers/sec_corp").body);
		assertEquals(600, corp.getInt("synchronizationInterval"));
		// A read returns the search password as an empty string.
		assertEquals("", corp.getString("searchUserPassword"));
		// The PUT changes port and encryption and sends no searchBases.
		expect(204, form("PUT", "/v3/security/ldap/servers/sec_corp", server.replace("10389", "10636").replace("None", "SSL")));
		assertEquals(10636, new JSONObject(get("/v3/security/ldap/servers/sec_corp").body).getInt("port"));
		// totalCount 1 assumes no other LDAP server is defined.
		assertEquals(1, new JSONObject(get("/v3/security/ldap/servers").body).getInt("totalCount"));

		// the stand-in reaches no directory: look-ups, synchronisation and imports are unavailable
		expect(503, get("/v3/security/ldap/servers/sec_corp/users"));
		expect(503, form("POST", "/v3/security/ldap/servers/sec_corp/synchronize", null));
		expect(503, form("POST", "/v3/security/ldap/servers/sec_corp/importuser", "distinguishedName=uid%3Dx&userName=sec_x"));
		// Without userName the import is 422 rather than 503, so input checks come before any
		// directory access.
		expect(422, form("POST", "/v3/security/ldap/servers/sec_corp/importuser", "distinguishedName=uid%3Dx"));

		expect(204, delete("/v3/security/ldap/servers/sec_corp"));
		expect(404, get("/v3/security/ldap/servers/sec_corp"));
	}
}
