/*
 * Covers /v2/repositories: listing and reading repositories, publishing items as raw octets or as
 * multipart, reading an item's workspace details, and managing its services and resources.
 * publishV2 runs once before all tests, so kV2Workspace already exists in kV2Repository. Multipart
 * uploads answer 207 with one status per part, in the order the parts were sent. Each test first
 * deletes, without checking, the names it will create.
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
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Repository;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Workspace;
import static COM.elrolix.webservices.fmerest.FmeRest.multipart;
import static COM.elrolix.webservices.fmerest.FmeRest.publishV2;
import static COM.elrolix.webservices.fmerest.FmeRest.resource;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static COM.elrolix.webservices.fmerest.FmeRest.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v2/repositories: the repositories, their items (octet or multipart), an item's details and resources. */
public class RepositoriesTest {
	/**
	 * The path has no /v2 prefix so it can be matched against the end of a Location header; calls
	 * prepend "/v2".
	 */
	private static final String kItems = "/repositories/" + kV2Repository + "/items";

	@BeforeAll
	static void publish() throws Exception {
		publishV2();
	}

	@Test
	void repositoriesAreListedAndRead() throws Exception {
		assertTrue(get("/v2/repositories").expect(200).body.contains("\"name\":\"" + kV2Repository + "\""));
		Answer xml = send(basic("admin", "admin"), "GET", "/v2/repositories/" + kV2Repository + "?accept=xml", "*/*", null, null);
		assertTrue(xml.expect(200).body.startsWith("<repository><name>" + kV2Repository + "</name>"), xml.body);
		// A missing repository answers 404 with reason "missing".
		assertEquals("missing", get("/v2/repositories/none").expect(404).json().getString("reason"));

		// The repository is made through /v3 with an unchecked result, so one left from an earlier
		// run is fine; only the /v2 delete is asserted.
		callAs("POST", "/v3/repositories", kAdmin, kAdminPassword, kForm, "name=V2Gone");
		call("DELETE", "/v2/repositories/V2Gone", null, null).expect(204);
		call("DELETE", "/v2/repositories/V2Gone", null, null).expect(404);
	}

	@Test
	void itemsArePublishedAsOctetsOrMultipart() throws Exception {
		// The workspace text from the test resources is uploaded under several names below.
		String workspace = resource("/v2/" + kV2Workspace);
		call("DELETE", "/v2" + kItems + "/octet.fmw", null, null);
		Answer created = upload("POST", "/v2" + kItems, "octet.fmw", bytes(workspace)).expect(201);
		assertTrue(created.header("Location").endsWith(kItems + "/octet.fmw"), created.header("Location"));
		// The title "Lanes" is read out of the uploaded workspace.
		assertEquals("Lanes", created.json().getString("title"));
		upload("POST", "/v2" + kItems, "octet.fmw", bytes(workspace)).expect(409);
		// A .txt file is refused as a repository item.
		upload("POST", "/v2" + kItems, "notes.txt", bytes("x")).expect(422);

		call("DELETE", "/v2" + kItems + "/multi.fmw", null, null);
		// Three parts in one request: multi.fmw is new (200), octet.fmw already exists (409), and
		// notes.txt is refused (422).
		JSONArray parts = multipart("/v2" + kItems, "file", "multi.fmw", workspace, "file", "octet.fmw", workspace, "file", "notes.txt", "x").expect(207).array();
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertEquals(422, parts.getJSONObject(2).getInt("status"));
		assertTrue(get("/v2" + kItems + "?type=WORKSPACE").expect(200).body.contains("\"multi.fmw\""));
		// None of the items is a template, so that filter gives an empty array.
		assertEquals(0, get("/v2" + kItems + "?type=TEMPLATE").expect(200).array().length());
		get("/v2" + kItems + "?type=BOGUS").expect(400);
		get("/v2" + kItems + "/a%3Fb.fmw").expect(422);
	}

	@Test
	void itemIsReadDownloadedReplacedAndRemoved() throws Exception {
		String item = kItems + "/item.fmw";
		call("DELETE", "/v2" + item, null, null);
		upload("POST", "/v2" + kItems, "item.fmw", bytes(resource("/v2/" + kV2Workspace))).expect(201);
		assertEquals("WORKSPACE", get("/v2" + item).expect(200).json().getString("type"));
		// With an octets Accept the GET returns the file itself, named in Content-Disposition,
		// instead of JSON.
		Answer download = send(basic("admin", "admin"), "GET", "/v2" + item, kOctets, null, null).expect(200);
		assertTrue(download.body.contains("title = Lanes") && download.header("Content-Disposition").contains("item.fmw"));
		// The title is read again from the new content, so it becomes "Replaced".
		assertEquals("Replaced", call("PUT", "/v2" + item, kOctets, "title = Replaced\n").expect(200).json().getString("title"));
		// Replacing a missing item is 404 and does not create it.
		call("PUT", "/v2" + kItems + "/none.fmw", kOctets, "x").expect(404);

		call("DELETE", "/v2" + item, null, null).expect(204);
		call("DELETE", "/v2" + item, null, null).expect(404);
	}

	@Test
	void workspaceDetailsAreRead() throws Exception {
		String item = kItems + "/" + kV2Workspace;
		assertEquals("4", get("/v2" + item + "/parameters/MAX_LANES").expect(200).json().getString("defaultValue"));
		get("/v2" + item + "/parameters/NONE").expect(404);
		assertEquals("CSV_OUT", get("/v2" + item + "/datasets/destination").expect(200).array().getJSONObject(0).getString("name"));
		String source = item + "/datasets/source/CSV_IN";
		assertEquals("roads", get("/v2" + source + "/featuretypes").expect(200).array().getJSONObject(0).getString("name"));
		assertEquals("int32", get("/v2" + source + "/featuretypes/roads/attributes/lanes").expect(200).json().getString("type"));
		// The category and property names form the path to one stored workspace property.
		assertEquals("CSV_IN", get("/v2" + item + "/properties/categories/fmejobsubmitter_FMEUSERPROPDATA/HTTP_DATASET").expect(200)
				.json().getString("value"));
	}

	@Test
	void itemServicesAreRegisteredAndRemoved() throws Exception {
		String services = kItems + "/" + kV2Workspace + "/services";
		// The PUT sets the service list to fmejobsubmitter alone before the POST adds more.
		form("PUT", "/v2" + services, "services=fmejobsubmitter").expect(200);
		JSONArray added = form("POST", "/v2" + services, "services=fmedatadownload&services=nosuch").expect(207).array();
		assertEquals("[409, 200]", "[" + added.getJSONObject(0).getInt("status") + ", " + added.getJSONObject(1).getInt("status") + "]");
		assertEquals(2, get("/v2" + services).expect(200).array().length());
		// A second delete of the same service is 404.
		call("DELETE", "/v2" + services + "/fmedatadownload", null, null).expect(204);
		call("DELETE", "/v2" + services + "/fmedatadownload", null, null).expect(404);
	}

	@Test
	void itemResourcesAreUploadedDownloadedReplacedAndRemoved() throws Exception {
		String resources = kItems + "/" + kV2Workspace + "/resources";
		call("DELETE", "/v2" + resources + "/a.txt", null, null);
		call("DELETE", "/v2" + resources + "/b.txt", null, null);
		// "abc" is 3 bytes.
		assertEquals(3, upload("POST", "/v2" + resources, "a.txt", bytes("abc")).expect(201).json().getInt("size"));
		upload("POST", "/v2" + resources, "a.txt", bytes("abc")).expect(409);
		// b.txt is new, and a.txt, the second part, already exists, so index 1 is 409.
		JSONArray parts = multipart("/v2" + resources, "file", "b.txt", "b", "file", "a.txt", "a").expect(207).array();
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertTrue(get("/v2" + resources).expect(200).body.contains("\"b.txt\""));

		call("PUT", "/v2" + resources + "/a.txt", kOctets, "new").expect(200);
		// The octets Accept returns the replaced bytes, so the body is exactly "new".
		assertEquals("new", send(basic("admin", "admin"), "GET", "/v2" + resources + "/a.txt", kOctets, null, null).expect(200).body);
		call("PUT", "/v2" + resources + "/none.txt", kOctets, "x").expect(404);
		call("DELETE", "/v2" + resources + "/b.txt", null, null).expect(204);
		call("DELETE", "/v2" + resources + "/b.txt", null, null).expect(404);
	}
}
