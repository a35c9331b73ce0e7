package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.v2.V2.call;
import static COM.elrolix.webservices.fmerest.v2.V2.form;
import static COM.elrolix.webservices.fmerest.v2.V2.get;
import static COM.elrolix.webservices.fmerest.v2.V2.multipart;
import static COM.elrolix.webservices.fmerest.v2.V2.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v2/repositories: the repositories, their items (octet or multipart), an item's details and resources. */
public class RepositoriesTest {
	private static final String kItems = "/repositories/" + V2.kRepository + "/items";

	@BeforeAll
	static void publish() throws Exception {
		V2.publish();
	}

	@Test
	void repositoriesAreListedAndRead() throws Exception {
		assertTrue(get("/repositories").expect(200).body.contains("\"name\":\"" + V2.kRepository + "\""));
		V2.Answer xml = V2.send(V2.basic("admin", "admin"), "GET", "/repositories/" + V2.kRepository + "?accept=xml", "*/*", null, null);
		assertTrue(xml.expect(200).body.startsWith("<repository><name>" + V2.kRepository + "</name>"), xml.body);
		assertEquals("missing", get("/repositories/none").expect(404).object().getString("reason"));

		FmeRest.call("POST", "/v3/repositories", FmeRest.kAdmin, FmeRest.kAdminPassword, V2.kForm, "name=V2Gone");
		call("DELETE", "/repositories/V2Gone", null, null).expect(204);
		call("DELETE", "/repositories/V2Gone", null, null).expect(404);
	}

	@Test
	void itemsArePublishedAsOctetsOrMultipart() throws Exception {
		String workspace = V2.resource(V2.kWorkspace);
		call("DELETE", kItems + "/octet.fmw", null, null);
		V2.Answer created = upload("POST", kItems, "octet.fmw", workspace).expect(201);
		assertTrue(created.header("Location").endsWith(kItems + "/octet.fmw"), created.header("Location"));
		assertEquals("Lanes", created.object().getString("title"));
		upload("POST", kItems, "octet.fmw", workspace).expect(409);
		upload("POST", kItems, "notes.txt", "x").expect(422);

		call("DELETE", kItems + "/multi.fmw", null, null);
		JSONArray parts = multipart(kItems, "multi.fmw", workspace, "octet.fmw", workspace, "notes.txt", "x").expect(207).array();
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertEquals(422, parts.getJSONObject(2).getInt("status"));
		assertTrue(get(kItems + "?type=WORKSPACE").expect(200).body.contains("\"multi.fmw\""));
		assertEquals(0, get(kItems + "?type=TEMPLATE").expect(200).array().length());
		get(kItems + "?type=BOGUS").expect(400);
		get(kItems + "/a%3Fb.fmw").expect(422);
	}

	@Test
	void itemIsReadDownloadedReplacedAndRemoved() throws Exception {
		String item = kItems + "/item.fmw";
		call("DELETE", item, null, null);
		upload("POST", kItems, "item.fmw", V2.resource(V2.kWorkspace)).expect(201);
		assertEquals("WORKSPACE", get(item).expect(200).object().getString("type"));
		V2.Answer download = V2.send(V2.basic("admin", "admin"), "GET", item, V2.kOctet, null, null).expect(200);
		assertTrue(download.body.contains("title = Lanes") && download.header("Content-Disposition").contains("item.fmw"));
		assertEquals("Replaced", call("PUT", item, V2.kOctet, "title = Replaced\n").expect(200).object().getString("title"));
		call("PUT", kItems + "/none.fmw", V2.kOctet, "x").expect(404);

		call("DELETE", item, null, null).expect(204);
		call("DELETE", item, null, null).expect(404);
	}

	@Test
	void workspaceDetailsAreRead() throws Exception {
		String item = kItems + "/" + V2.kWorkspace;
		assertEquals("4", get(item + "/parameters/MAX_LANES").expect(200).object().getString("defaultValue"));
		get(item + "/parameters/NONE").expect(404);
		assertEquals("CSV_OUT", get(item + "/datasets/destination").expect(200).array().getJSONObject(0).getString("name"));
		String source = item + "/datasets/source/CSV_IN";
		assertEquals("roads", get(source + "/featuretypes").expect(200).array().getJSONObject(0).getString("name"));
		assertEquals("int32", get(source + "/featuretypes/roads/attributes/lanes").expect(200).object().getString("type"));
		assertEquals("CSV_IN", get(item + "/properties/categories/fmejobsubmitter_FMEUSERPROPDATA/HTTP_DATASET").expect(200)
				.object().getString("value"));
	}

	@Test
	void itemServicesAreRegisteredAndRemoved() throws Exception {
		String services = kItems + "/" + V2.kWorkspace + "/services";
		form("PUT", services, "services=fmejobsubmitter").expect(200);
		JSONArray added = form("POST", services, "services=fmedatadownload&services=nosuch").expect(207).array();
		assertEquals("[409, 200]", "[" + added.getJSONObject(0).getInt("status") + ", " + added.getJSONObject(1).getInt("status") + "]");
		assertEquals(2, get(services).expect(200).array().length());
		call("DELETE", services + "/fmedatadownload", null, null).expect(204);
		call("DELETE", services + "/fmedatadownload", null, null).expect(404);
	}

	@Test
	void itemResourcesAreUploadedDownloadedReplacedAndRemoved() throws Exception {
		String resources = kItems + "/" + V2.kWorkspace + "/resources";
		call("DELETE", resources + "/a.txt", null, null);
		call("DELETE", resources + "/b.txt", null, null);
		assertEquals(3, upload("POST", resources, "a.txt", "abc").expect(201).object().getInt("size"));
		upload("POST", resources, "a.txt", "abc").expect(409);
		JSONArray parts = multipart(resources, "b.txt", "b", "a.txt", "a").expect(207).array();
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertTrue(get(resources).expect(200).body.contains("\"b.txt\""));

		call("PUT", resources + "/a.txt", V2.kOctet, "new").expect(200);
		assertEquals("new", V2.send(V2.basic("admin", "admin"), "GET", resources + "/a.txt", V2.kOctet, null, null).expect(200).body);
		call("PUT", resources + "/none.txt", V2.kOctet, "x").expect(404);
		call("DELETE", resources + "/b.txt", null, null).expect(204);
		call("DELETE", resources + "/b.txt", null, null).expect(404);
	}
}
