package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.CoreCalls.delete;
import static COM.elrolix.webservices.fmerest.v3.CoreCalls.form;
import static COM.elrolix.webservices.fmerest.v3.CoreCalls.get;
import static COM.elrolix.webservices.fmerest.v3.CoreCalls.lanes;
import static COM.elrolix.webservices.fmerest.v3.CoreCalls.multipart;
import static COM.elrolix.webservices.fmerest.v3.CoreCalls.upload;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.v3.CoreCalls.Reply;

/** /v3/repositories: repositories, items (upload, download), resources, parameters, datasets, services. */
public class RepositoriesTest {
	private static final String kRepo = "V3CoreRepos", kItem = "/repositories/" + kRepo + "/items/lanes.fmw";

	@BeforeAll
	static void publish() throws Exception {
		CoreCalls.publishLanes(kRepo);
	}

	@AfterAll
	static void remove() throws Exception {
		delete("/repositories/" + kRepo);
	}

	@Test
	void repositoryLifecycle() throws Exception {
		String repo = "/repositories/V3CoreRepoLife";
		delete(repo);
		Reply created = form("POST", "/repositories", "name=V3CoreRepoLife&description=first").expect(201);
		assertTrue(created.header("Location").endsWith("/v3" + repo), created.header("Location"));
		assertEquals(409, form("POST", "/repositories", "name=V3CoreRepoLife").status);
		Reply invalid = form("POST", "/repositories", "description=no+name").expect(422);
		assertEquals("name", invalid.json().getJSONArray("problems").getJSONObject(0).getString("field"));

		form("PUT", repo, "description=second").expect(204);
		assertEquals("second", get(repo).expect(200).json().getString("description"));
		JSONObject page = get("/repositories?owner=admin&offset=0&limit=1").expect(200).json();
		assertEquals(1, page.getJSONArray("items").length());
		assertTrue(page.getInt("totalCount") >= 2, page.toString());

		delete(repo).expect(204);
		delete(repo).expect(404);
		assertEquals(404, get(repo + "/items").status);
	}

	@Test
	void publishAndDownloadItems() throws Exception {
		String items = "/repositories/" + kRepo + "/items";
		assertEquals(409, upload("POST", items, "lanes.fmw", lanes()).status);
		Reply badType = upload("POST", items, "lanes.txt", lanes()).expect(422);
		assertEquals("filename", badType.json().getString("name"));

		// several files at once: one status a part
		JSONArray parts = new JSONArray(multipart(items, "copy.fmw", new String(lanes(), StandardCharsets.UTF_8),
				"notes.doc", "x").expect(207).body);
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals("invalid", parts.getJSONObject(1).getString("reason"));
		assertEquals(2, get(items + "?type=WORKSPACE").json().getInt("totalCount"));
		assertEquals(400, get(items + "?type=BOGUS").status);

		Reply download = get("/repositories/" + kRepo + "/items/copy.fmw?accept=contents").expect(200);
		assertArrayEquals(lanes(), download.bytes);
		assertTrue(download.header("Content-Disposition").contains("copy.fmw"));

		byte[] retitled = new String(lanes(), StandardCharsets.UTF_8).replace("title = Lanes", "title = Copy")
				.getBytes(StandardCharsets.UTF_8);
		assertEquals("Copy", upload("PUT", items + "/copy.fmw", "copy.fmw", retitled).expect(200).json().getString("title"));
		assertEquals(404, upload("PUT", items + "/none.fmw", "none.fmw", retitled).status);

		delete(items + "/copy.fmw").expect(204);
		delete(items + "/copy.fmw").expect(404);
		assertEquals(404, get(items + "/copy.fmw?accept=contents").status);
		assertEquals("item", get(items + "/a%3Cb.fmw").expect(422).json().getString("name"));
	}

	@Test
	void workspaceDetails() throws Exception {
		JSONObject item = get(kItem).expect(200).json();
		assertEquals("Lanes", item.getString("title"));
		assertEquals(3, item.getJSONArray("parameters").length());

		JSONObject choice = get(kItem + "/parameters/SURVEYED_BY").expect(200).json();
		JSONObject province = choice.getJSONArray("listOptions").getJSONObject(1);
		assertEquals("Province", province.getString("caption"));
		assertEquals("province", province.getString("value"));
		assertEquals(404, get(kItem + "/parameters/NOPE").status);
		assertTrue(get(kItem + "/properties").body.contains("HTTP_DATASET"));

		String source = kItem + "/datasets/source/CSV_IN";
		assertEquals("CSV", get(source).expect(200).json().getString("format"));
		assertEquals("CSV_OUT", new JSONArray(get(kItem + "/datasets/destination").body).getJSONObject(0).getString("name"));
		assertEquals(404, get(kItem + "/datasets/source/NOPE").status);
		assertEquals(1, new JSONArray(get(source + "/featuretypes").body).length());
		assertEquals("int32", get(source + "/featuretypes/roads/attributes/lanes").expect(200).json().getString("type"));
		assertEquals(2, new JSONArray(get(source + "/featuretypes/roads/attributes").body).length());
		assertEquals(404, get(source + "/featuretypes/roads/attributes/nope").status);
		assertTrue(get(source + "/properties").body.contains("KEYWORD_SUFFIX"));
	}

	@Test
	void itemServices() throws Exception {
		String services = kItem + "/services";
		form("PUT", services, "services=fmedatadownload&services=fmedatastreaming").expect(200);
		assertEquals(2, new JSONArray(get(services).body).length());

		JSONArray added = new JSONArray(form("POST", services, "services=fmejobsubmitter&services=nosuchservice")
				.expect(207).body);
		assertEquals("fmejobsubmitter", added.getJSONObject(1).getString("name"));
		assertEquals("missing", added.getJSONObject(0).getString("reason"));
		assertEquals(3, new JSONArray(get(services).body).length());

		delete(services + "/fmedatastreaming").expect(204);
		delete(services + "/fmedatastreaming").expect(404);
	}

	@Test
	void itemProperties() throws Exception {
		String category = kItem + "/properties/categories/v3core";
		assertEquals("1", CoreCalls.json("POST", category, "{\"A\":\"1\",\"B\":\"2\"}").expect(200).json().getString("A"));
		form("PUT", category + "/A", "value=9").expect(200);
		delete(category + "/B").expect(204);
		delete(category + "/B").expect(404);
		// the workspace keeps the change
		JSONArray properties = new JSONArray(get(category).expect(200).body);
		assertEquals(1, properties.length());
		assertEquals("9", properties.getJSONObject(0).getString("value"));
		delete(category).expect(204);
		assertEquals(404, get(category).status);
	}

	@Test
	void itemResources() throws Exception {
		String resources = kItem + "/resources";
		byte[] csv = "name,lanes\nSide Road,1\n".getBytes(StandardCharsets.UTF_8);
		assertEquals(csv.length, upload("POST", resources, "extra.csv", csv).expect(201).json().getInt("size"));
		assertEquals(409, upload("POST", resources, "extra.csv", csv).status);
		assertArrayEquals(csv, get(resources + "/extra.csv?accept=contents").expect(200).bytes);
		assertEquals(3, upload("PUT", resources + "/extra.csv", "extra.csv", "a,b".getBytes(StandardCharsets.UTF_8))
				.expect(200).json().getInt("size"));

		JSONArray parts = new JSONArray(multipart(resources, "more.txt", "more", "extra.csv", "again").expect(207).body);
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertEquals(2, new JSONArray(get(resources).body).length());

		delete(resources + "/more.txt").expect(204);
		delete(resources + "/more.txt").expect(404);
		// a file download that fails still answers with its problem body
		Reply missing = get(resources + "/more.txt?accept=contents").expect(404);
		assertTrue(missing.type.startsWith("application/json"), missing.type);
		assertEquals("more.txt", missing.json().getString("what"));
	}
}
