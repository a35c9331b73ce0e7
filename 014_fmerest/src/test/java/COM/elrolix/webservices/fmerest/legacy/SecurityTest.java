/*
 * Drives the /security and /services endpoints over HTTP and checks how a request signs in. The
 * plain helpers call, get and form carry a signed-in identity, since they succeed on paths that
 * refuse an anonymous caller. callAs instead takes a user and password for each request, and with
 * both null the only credential is a token query parameter, if there is one. Each test first
 * deletes its names without checking the answer, so leftovers from a failed run do not cause 409s.
 */
package COM.elrolix.webservices.fmerest.legacy;

import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.doc;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.token;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/**
 * NewRESTServlet's /security (accounts, roles, categories, resources and their permissions) and
 * /services (a service's base properties and registration flags, also reached through
 * RestServlet's /services), and signing in to both servlets by basic authentication or token.
 */
public class SecurityTest {

	@Test
	void accountsAndRolesAreManaged() throws Exception {
		// The root document lists each collection as an element with a name and a uri.
		assertTrue(expect(200, get("/security.xml")).body.contains("<accounts><name>accounts</name><uri>/fmerest/security/accounts</uri></accounts>"));
		call("DELETE", "/security/accounts/leguser.json", null, null);
		call("DELETE", "/security/roles/legrole.json", null, null);
		// The role is made first, because the account names it, and an unknown role is refused as
		// checked below.
		expect(201, form("POST", "/security/roles.json", "name=legrole&description=legacy"));
		JSONObject account = doc(expect(201, form("POST", "/security/accounts.json", "name=leguser&fullName=Leg+User&password=pw1&roles=legrole")));
		assertTrue(account.getString("uri").endsWith("/fmerest/security/accounts/leguser"));
		// The created account is returned without its password.
		assertFalse(account.getJSONObject("account").has("password"));
		expect(409, form("POST", "/security/accounts.json", "name=leguser&password=pw1"));
		// The PUT repeats the same name. Sending a different one answers 400 with the reason
		// "immutable".
		expect(200, form("PUT", "/security/accounts/leguser.json", "name=leguser&fullName=Leg+Two&roles=legrole"));
		String xml = expect(200, get("/security/accounts/leguser.xml")).body;
		// The exact string fixes the element order, with roles first, then name and fullName.
		assertTrue(xml.contains("<account><roles><role>legrole</role></roles><name>leguser</name><fullName>Leg Two</fullName></account>"), xml);
		assertEquals("[\"leguser\"]", doc(get("/security/roles/legrole/accounts.json")).getJSONArray("accounts").toString());

		JSONObject problems = doc(expect(400, form("PUT", "/security/accounts/leguser.json", "name=other"))).getJSONObject("statusInfo");
		assertEquals("immutable", problems.getJSONArray("problems").getJSONObject(0).getString("reason"));
		// For an unknown role, the first problem's value names that role.
		problems = doc(expect(400, form("POST", "/security/accounts.json", "name=leguser2&roles=legnorole"))).getJSONObject("statusInfo");
		assertEquals("legnorole", problems.getJSONArray("problems").getJSONObject(0).getString("value"));

		// the user changes the password, signed in as itself
		expect(204, callAs("PUT", "/security/accounts/leguser/password.json", "leguser", "pw1", kForm, "old=pw1&new=pw2"));
		// Once the password has changed, the old one answers 401. This check and the next depend
		// on the PUT above having run first.
		expect(401, callAs("GET", "/security/accounts/leguser.json", "leguser", "pw1", null, null));
		expect(200, callAs("GET", "/security/accounts/leguser.json", "leguser", "pw2", null, null));

		expect(204, call("DELETE", "/security/accounts/leguser.json", null, null));
		expect(404, get("/security/accounts/leguser.json"));
		expect(204, call("DELETE", "/security/roles/legrole.json", null, null));
		// A second delete of the same role answers 404.
		expect(404, call("DELETE", "/security/roles/legrole.json", null, null));
	}

	@Test
	void categoriesResourcesAndPermissionsAreManaged() throws Exception {
		String cat = "/security/categories/LegCat";
		call("DELETE", cat + ".json", null, null);
		expect(201, form("POST", "/security/categories.json",
				"name=LegCat&displayName=Legacy&categoryPermissions=UPLOAD_PACKAGES&resourcePermissions=SHAREDRESOURCE_READ"));
		// An unknown resource permission is reported with the reason "dependency".
		JSONObject problems = doc(expect(400, form("POST", "/security/categories.json",
				"name=LegCat2&categoryPermissions=UPLOAD_PACKAGES&resourcePermissions=NO_SUCH"))).getJSONObject("statusInfo");
		assertEquals("dependency", problems.getJSONArray("problems").getJSONObject(0).getString("reason"));

		// The resource is created with the role fmeauthor, which the roles listing then returns.
		expect(201, form("POST", cat + "/resources.json", "name=res1&displayName=Res&clientID=fmerest&roles=fmeauthor"));
		assertEquals("[\"fmeauthor\"]", doc(expect(200, get(cat + "/resources/res1/roles.json"))).getJSONArray("roles").toString());
		String perms = cat + "/resources/res1/roles/fmeauthor/permissions";
		// POST adds a permission, and the DELETE below removes it by name from the path.
		expect(200, form("POST", perms + ".json", "permissions=SHAREDRESOURCE_READ"));
		assertEquals("[\"SHAREDRESOURCE_READ\"]", doc(get(perms + ".json")).getJSONArray("permissions").toString());
		expect(204, call("DELETE", perms + "/SHAREDRESOURCE_READ.json", null, null));
		assertFalse(get(perms + ".json").body.contains("SHAREDRESOURCE_READ"));
		// A resource with only a name is refused with 400.
		expect(400, form("POST", cat + "/resources.json", "name=res2"));
		expect(204, call("DELETE", cat + "/resources/res1.json", null, null));
		expect(404, get(cat + "/resources/res1.json"));

		// the permissions of a role of a category
		String user = "/security/categories/SharedResources/roles/fmeuser/permissions";
		// These changes apply to the existing SharedResources category and its fmeuser role, not
		// to a category this test creates.
		expect(200, form("POST", user + ".json", "permissions=SHAREDRESOURCE_WRITE"));
		assertTrue(doc(get(user + ".json")).getJSONArray("permissions").toString().contains("SHAREDRESOURCE_WRITE"));
		expect(204, call("DELETE", user + "/SHAREDRESOURCE_WRITE.json", null, null));
		// PUT replaces the whole set, and the permissions come back in the order they were sent.
		expect(200, form("PUT", user + ".json", "permissions=SHAREDRESOURCE_READ&permissions=SHAREDRESOURCE_DOWNLOAD"));
		assertEquals("[\"SHAREDRESOURCE_READ\",\"SHAREDRESOURCE_DOWNLOAD\"]", doc(get(user + ".json")).getJSONArray("permissions").toString());
		// A role the category does not have answers 404.
		expect(404, get("/security/categories/SharedResources/roles/legnorole/permissions.json"));

		expect(204, call("DELETE", cat + ".json", null, null));
		// A second delete of the category answers 404.
		expect(404, call("DELETE", cat + ".json", null, null));
		expect(404, get("/security/categories/LegNone.json"));
	}

	@Test
	void rolesAreAssignedToACategory() throws Exception {
		String roles = "/security/categories/Packages/roles";
		// Adds fmeuser to Packages. Deleting the role below removes it again, together with the
		// permission given to it.
		expect(200, form("POST", roles + ".json", "roles=fmeuser"));
		assertTrue(doc(get(roles + ".json")).getJSONArray("roles").toString().contains("fmeuser"));
		expect(200, form("POST", roles + "/fmeuser/permissions.json", "permissions=UPLOAD_PACKAGES"));
		expect(204, call("DELETE", roles + "/fmeuser.json", null, null));
		assertFalse(doc(get(roles + ".json")).getJSONArray("roles").toString().contains("fmeuser"));
	}

	@Test
	void serviceBasePropertiesAreReadAndSet() throws Exception {
		call("DELETE", "/services/legbase.json", null, null);
		// The base properties are sent as lowercase form parameters.
		expect(200, form("POST", "/services.json", "service=legbase&description=first&displayname=Base&isenabled=true&isregallowed=true"));
		// RestServlet hands a service's base property to NewRESTServlet
		assertEquals("first", doc(expect(200, get("/services/legbase/description.json"))).getString("value"));
		expect(200, form("PUT", "/services/legbase/description.json", "value=second"));
		// The value set through /services is read back under /api/services.
		assertEquals("second", doc(get("/api/services/legbase/description.json")).getString("value"));
		assertEquals("second", doc(get("/services/legbase.json")).getJSONObject("service").getString("description"));
		assertTrue(expect(200, get("/api/services/legbase/enabled.xml")).body.contains("<value>true</value>"));
		// With isregallowed=true the service reports workspaces as true and templates as false.
		JSONObject flags = doc(expect(200, get("/api/services/legbase/flags.json"))).getJSONObject("registrationTypes");
		assertTrue(flags.getBoolean("workspaces") && !flags.getBoolean("templates"), flags.toString());
		assertFalse(doc(get("/api/services/legbase/flags/templates.json")).getBoolean("templates"));
		assertTrue(get("/api/services.json").body.contains("\"name\":\"legbase\""));
		expect(404, get("/api/services/legnone/description.json"));
		// A base property cannot be deleted, so the request answers 405.
		expect(405, call("DELETE", "/api/services/legbase/description.json", null, null));
		expect(200, call("DELETE", "/services/legbase.json", null, null));
	}

	@Test
	void signInIsByBasicAuthenticationOrToken() throws Exception {
		// With a null user and password, the token in the query is the only credential.
		String token = token();
		Answer a = expect(200, callAs("GET", "/repositories.json?token=" + token, null, null, null, null));
		// links carry the caller's token
		assertTrue(a.body.contains("\"uri\":\"/fmerest/repositories/LegacyTests?token=" + token + "\""), a.body);
		expect(200, callAs("GET", "/security/accounts/admin.json?token=" + token, null, null, null, null));

		// Without credentials the answer is 401, and its JSON names the token provider to sign in
		// at.
		JSONObject refused = doc(expect(401, callAs("GET", "/repositories.json", null, null, null, null)));
		assertEquals("http://localhost:8080/fmetoken", refused.getString("tokenProvider"));
		expect(401, callAs("GET", "/repositories.json?token=nonsense", null, null, null, null));
		expect(401, callAs("GET", "/jobs.json", "admin", "wrong", null, null));
		// For an .html request, the 401 body is a page with a form that sends the caller to the
		// token provider.
		Answer page = expect(401, callAs("GET", "/repositories.html", null, null, null, null));
		assertTrue(page.body.contains("<form method=\"get\" action=\"http://localhost:8080/fmetoken\">"), page.body);

		// /security answers 403 to an anonymous caller, where /repositories answers 401. A bad
		// token or password still gives 401.
		expect(403, callAs("GET", "/security/accounts.json", null, null, null, null));
		expect(401, callAs("GET", "/security/accounts.json?token=nonsense", null, null, null, null));
		expect(401, callAs("GET", "/notifications/topics.json", "admin", "wrong", null, null));
	}
}
