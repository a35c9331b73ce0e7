package COM.elrolix.webservices.fmerest.v3;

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
import COM.elrolix.webservices.fmerest.FmeRest;
import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/security: accounts, roles, categories and their resources, LDAP servers, permissions. */
public class SecurityTest {
	static final String kForm = "application/x-www-form-urlencoded", kJson = "application/json";

	static Answer as(String method, String path, String form) throws Exception {
		return FmeRest.call(method, "/v3" + path, FmeRest.kAdmin, FmeRest.kAdminPassword, kForm, form);
	}

	static Answer json(String method, String path, String body) throws Exception {
		return FmeRest.call(method, "/v3" + path, FmeRest.kAdmin, FmeRest.kAdminPassword, kJson, body);
	}

	static void expect(int status, Answer a) {
		assertEquals(status, a.status, a.body);
	}

	static Answer signedIn(String user, String password) throws Exception {
		return FmeRest.call("GET", "/v3/user/info", user, password, null, null);
	}

	@Test
	void accountLifecycle() throws Exception {
		expect(201, as("POST", "/security/accounts", "name=sec_ann&password=Ann1pass&fullName=Ann&email=ann@x.org&roles=fmeuser"));
		expect(409, as("POST", "/security/accounts", "name=sec_ann&password=x"));
		JSONObject ann = new JSONObject(as("GET", "/security/accounts/sec_ann", null).body);
		assertEquals("Ann", ann.getString("fullName"));
		assertEquals("", ann.getString("password"));
		expect(200, signedIn("sec_ann", "Ann1pass"));

		expect(204, as("PUT", "/security/accounts/sec_ann", "name=sec_ann&fullName=Annie&roles=fmeuser&roles=fmeauthor"));
		ann = new JSONObject(as("GET", "/security/accounts/sec_ann", null).body);
		assertEquals("Annie", ann.getString("fullName"));
		assertEquals(2, ann.getJSONArray("roles").length());
		expect(422, as("PUT", "/security/accounts/sec_ann", "fullName=NoName"));

		Answer page = as("GET", "/security/accounts?summary=false&offset=0&limit=1", null);
		assertEquals(1, new JSONObject(page.body).getJSONArray("items").length(), page.body);

		expect(204, as("DELETE", "/security/accounts/sec_ann", null));
		expect(404, as("GET", "/security/accounts/sec_ann", null));
		expect(404, as("DELETE", "/security/accounts?account=sec_ann", null));
		expect(401, signedIn("sec_ann", "Ann1pass"));
	}

	@Test
	void accountPasswordEmailAndState() throws Exception {
		expect(201, as("POST", "/security/accounts", "name=sec_bea&password=Bea1pass&email=bea@x.org"));
		expect(422, as("PUT", "/security/accounts/sec_bea/password", "current=wrong&new=Bea2pass"));
		expect(204, as("PUT", "/security/accounts/sec_bea/password", "current=Bea1pass&new=Bea2pass"));
		expect(200, signedIn("sec_bea", "Bea2pass"));

		expect(422, as("PUT", "/security/accounts/sec_bea/email", "email=b@y.org&password=Bea1pass"));
		expect(204, as("PUT", "/security/accounts/sec_bea/email", "email=b@y.org&password=Bea2pass"));
		assertEquals("b@y.org", new JSONObject(as("GET", "/security/accounts/sec_bea", null).body).getString("email"));

		expect(422, as("PUT", "/security/accounts/sec_bea/enabled", ""));
		expect(204, as("PUT", "/security/accounts/sec_bea/enabled", "value=false"));
		expect(401, signedIn("sec_bea", "Bea2pass"));
		expect(204, as("PUT", "/security/accounts/sec_bea/enabled", "value=true"));

		expect(204, as("PUT", "/security/accounts/sec_bea/passwordChangeNeeded", "passwordChangeNeeded=true"));
		assertTrue(new JSONObject(as("GET", "/security/accounts/sec_bea", null).body).getBoolean("isPasswordChangeNeeded"));
		expect(422, as("PUT", "/security/accounts/sec_bea/password/reset", "currentPassword=Bea2pass"));
		expect(204, as("PUT", "/security/accounts/sec_bea/password/reset", "currentPassword=Bea2pass&newPassword=Bea3pass"));
		assertFalse(new JSONObject(as("GET", "/security/accounts/sec_bea", null).body).getBoolean("isPasswordChangeNeeded"));
		expect(200, signedIn("sec_bea", "Bea3pass"));
		expect(404, as("GET", "/security/accounts/sec_bea/ldap", null));

		// every account at once, then back
		expect(204, as("PUT", "/security/passwordChangeNeeded", "passwordChangeNeeded=true"));
		assertTrue(new JSONObject(as("GET", "/security/accounts/sec_bea", null).body).getBoolean("isPasswordChangeNeeded"));
		expect(204, as("PUT", "/security/passwordChangeNeeded", "passwordChangeNeeded=false"));
		expect(422, as("PUT", "/security/passwordChangeNeeded", ""));
	}

	@Test
	void accountAndRoleAssignments() throws Exception {
		expect(201, as("POST", "/security/accounts", "name=sec_cal&password=Cal1pass&roles=fmeuser"));
		expect(201, as("POST", "/security/roles", "name=sec_analysts"));
		expect(409, as("POST", "/security/roles", "name=sec_analysts"));

		expect(204, as("POST", "/security/accounts/sec_cal/roles", "roles=sec_analysts"));
		expect(409, as("POST", "/security/accounts/sec_cal/roles", "roles=sec_ghost"));
		assertEquals(new JSONArray("[\"sec_cal\"]").toString(), as("GET", "/security/roles/sec_analysts/accounts", null).body);
		expect(204, as("DELETE", "/security/accounts/sec_cal/roles/sec_analysts", null));
		assertEquals("[\"fmeuser\"]", as("GET", "/security/accounts/sec_cal/roles", null).body);
		expect(404, as("DELETE", "/security/accounts/sec_cal/roles/sec_analysts", null));
		expect(204, as("PUT", "/security/accounts/sec_cal/roles", "roles=fmeauthor"));
		assertEquals("[\"fmeauthor\"]", as("GET", "/security/accounts/sec_cal/roles", null).body);

		expect(204, as("POST", "/security/roles/sec_analysts/accounts", "accounts=sec_cal&accounts=admin"));
		expect(409, as("POST", "/security/roles/sec_analysts/accounts", "accounts=sec_nobody"));
		expect(204, as("DELETE", "/security/roles/sec_analysts/accounts/sec_cal", null));
		assertEquals("[\"admin\"]", as("GET", "/security/roles/sec_analysts/accounts", null).body);
		expect(404, as("DELETE", "/security/roles/sec_analysts/accounts/sec_cal", null));
		expect(204, as("PUT", "/security/roles/sec_analysts/accounts", "accounts=sec_cal"));
		assertEquals("[\"sec_cal\"]", as("GET", "/security/roles/sec_analysts/accounts", null).body);
		expect(204, as("PUT", "/security/roles/sec_analysts", "name=sec_analysts"));
		assertEquals("[]", as("GET", "/security/roles/sec_analysts/accounts", null).body);
		expect(404, as("GET", "/security/roles/sec_analysts/ldap", null));

		expect(204, as("DELETE", "/security/roles/sec_analysts", null));
		expect(404, as("GET", "/security/roles/sec_analysts", null));
		expect(404, as("DELETE", "/security/roles?role=sec_analysts", null));
	}

	@Test
	void categoryRolesAndPermissions() throws Exception {
		expect(201, as("POST", "/security/accounts", "name=sec_dan&password=Dan1pass&roles=fmeuser"));
		String permitted = "/v3/security/ispermitted?permissionName=UPLOAD_PACKAGES&permissionType=CATEGORY";
		assertEquals(false, new JSONObject(FmeRest.call("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));

		JSONObject packages = new JSONObject(as("GET", "/security/categories/Packages", null).body);
		assertEquals("[\"UPLOAD_PACKAGES\"]", packages.getJSONArray("categoryPermissions").toString());
		expect(409, as("POST", "/security/categories/Packages/roles", "roles=sec_ghost"));
		expect(204, as("POST", "/security/categories/Packages/roles", "roles=fmeuser"));
		expect(204, as("PUT", "/security/categories/Packages/roles/fmeuser", "permissions=UPLOAD_PACKAGES"));
		expect(409, as("POST", "/security/categories/Packages/roles/fmeuser", "permissions=NO_SUCH"));
		assertEquals("[\"UPLOAD_PACKAGES\"]", new JSONObject(as("GET", "/security/categories/Packages/roles/fmeuser", null).body).getJSONArray("permissions").toString());
		assertEquals(true, new JSONObject(FmeRest.call("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));
		JSONArray mine = new JSONArray(FmeRest.call("GET", "/v3/security/categorypermissions", "sec_dan", "Dan1pass", null, null).body);
		assertTrue(mine.getJSONObject(0).getBoolean("allowed"), mine.toString());

		expect(204, as("DELETE", "/security/categories/Packages/roles/fmeuser/permissions/UPLOAD_PACKAGES", null));
		expect(404, as("GET", "/security/categories/Packages/roles/fmeuser", null));
		assertEquals(false, new JSONObject(FmeRest.call("GET", permitted, "sec_dan", "Dan1pass", null, null).body).getBoolean("value"));
		expect(404, as("GET", "/security/categories/NoSuchCategory", null));
		expect(422, as("GET", "/security/ispermitted", null));
		expect(400, as("GET", "/security/ispermitted?permissionName=X&permissionType=nonsense", null));
	}

	/** A resource of the category SharedResources, added the way the core adds one for a thing it makes. */
	static void seedResource(String name) throws Exception {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(new FMEServerConnectionInfo("localhost", 7071, FmeRest.kAdmin, FmeRest.kAdminPassword), null);
		IFMESecurityManager security = session.getSecurityManager();
		IFMEApplicationResource resource = security.createApplicationResource(name, "Data", name, "SharedResources");
		security.addApplicationResource(resource);
		session.close();
	}

	@Test
	void categoryResources() throws Exception {
		seedResource("sec_data");
		JSONObject list = new JSONObject(as("GET", "/security/categories/SharedResources/resources", null).body);
		assertTrue(list.toString().contains("sec_data"), list.toString());
		String path = "/security/categories/SharedResources/resources/sec_data";
		assertEquals("Data", new JSONObject(as("GET", path, null).body).getString("displayName"));
		expect(204, json("PUT", path, "{\"name\":\"sec_data\",\"category\":\"SharedResources\",\"displayName\":\"Data files\",\"clientID\":\"sec_data\",\"roles\":[\"fmeadmin\"]}"));
		assertEquals("Data files", new JSONObject(as("GET", path, null).body).getString("displayName"));
		expect(422, json("PUT", path, "{\"name\":\"other\",\"category\":\"SharedResources\",\"displayName\":\"D\",\"clientID\":\"c\",\"roles\":[]}"));

		expect(204, as("POST", path + "/roles", "roles=fmeuser"));
		expect(204, as("PUT", path + "/roles/fmeuser", "permissions=SHAREDRESOURCE_READ&permissions=SHAREDRESOURCE_DOWNLOAD"));
		assertEquals(2, new JSONObject(as("GET", path + "/roles/fmeuser", null).body).getJSONArray("permissions").length());
		expect(204, as("DELETE", path + "/roles/fmeuser/permissions/SHAREDRESOURCE_READ", null));
		assertEquals("[\"SHAREDRESOURCE_DOWNLOAD\"]", new JSONObject(as("GET", path + "/roles/fmeuser", null).body).getJSONArray("permissions").toString());
		expect(200, as("GET", path + "/dependencies?permissions=SHAREDRESOURCE_READ", null));
		expect(422, as("GET", path + "/dependencies", null));
		expect(404, as("GET", "/security/categories/SharedResources/resources/sec_none", null));
	}

	@Test
	void ldapServers() throws Exception {
		String server = "name=sec_corp&host=localhost&port=10389&encryption=None&authentication=Basic&searchUser=cn%3Dadmin&searchUserPassword=pw";
		expect(201, as("POST", "/security/ldap/servers", server + "&searchBases=dc%3Dexample&enableSynchronization=true&synchronizationInterval=600"));
		expect(409, as("POST", "/security/ldap/servers", server));
		expect(400, as("POST", "/security/ldap/servers", server.replace("None", "Nonsense")));
		JSONObject corp = new JSONObject(as("GET", "/security/ldap/servers/sec_corp", null).body);
		assertEquals(600, corp.getInt("synchronizationInterval"));
		assertEquals("", corp.getString("searchUserPassword"));
		expect(204, as("PUT", "/security/ldap/servers/sec_corp", server.replace("10389", "10636").replace("None", "SSL")));
		assertEquals(10636, new JSONObject(as("GET", "/security/ldap/servers/sec_corp", null).body).getInt("port"));
		assertEquals(1, new JSONObject(as("GET", "/security/ldap/servers", null).body).getInt("totalCount"));

		// the stand-in reaches no directory: look-ups, synchronisation and imports are unavailable
		expect(503, as("GET", "/security/ldap/servers/sec_corp/users", null));
		expect(503, as("POST", "/security/ldap/servers/sec_corp/synchronize", null));
		expect(503, as("POST", "/security/ldap/servers/sec_corp/importuser", "distinguishedName=uid%3Dx&userName=sec_x"));
		expect(422, as("POST", "/security/ldap/servers/sec_corp/importuser", "distinguishedName=uid%3Dx"));

		expect(204, as("DELETE", "/security/ldap/servers/sec_corp", null));
		expect(404, as("GET", "/security/ldap/servers/sec_corp", null));
	}
}
