/*
 * Drives the repository endpoints: repository lifecycle, item upload, replacement and download,
 * workspace details, services, property categories, and resources. Before all tests the lanes
 * workspace is published into V3CoreRepos, and after all tests that repository is deleted. The
 * shared item is changed by several tests, so each one checks state it set itself, for example by
 * replacing the whole service list before counting it. Answers are checked fluently:
 * expect(status) returns the same answer, so json() or bytes can follow.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.lanes;
import static COM.elrolix.webservices.fmerest.FmeRest.multipart;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLanes;
import static COM.elrolix.webservices.fmerest.FmeRest.upload;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/repositories: repositories, items (upload, download), resources, parameters, datasets, services. */
public class RepositoriesTest {
	/**
	 * kItem leaves out the /v3 prefix so it can be extended into parameter, dataset, service,
	 * property and resource paths.
	 */
	private static final String kRepo = "V3CoreRepos", kItem = "/repositories/" + kRepo + "/items/lanes.fmw";

	@BeforeAll
	static void publish() throws Exception {
		publishLanes(kRepo);
	}

	@AfterAll
	static void remove() throws Exception {
		delete("/v3/repositories/" + kRepo);
	}

	@Test
	void repositoryLifecycle() throws Exception {
		String repo = "/v3/repositories/V3CoreRepoLife";
		// Removes any repository left by an earlier run so the creation gives 201 rather than 409;
		// this status is not checked.
		delete(repo);
		// The Location header of the new repository ends with its path.
		Answer created = form("POST", "/v3/repositories", "name=V3CoreRepoLife&description=first").expect(201);
		assertTrue(created.header("Location").endsWith(repo), created.header("Location"));
		assertEquals(409, form("POST", "/v3/repositories", "name=V3CoreRepoLife").status);
		Answer invalid = form("POST", "/v3/repositories", "description=no+name").expect(422);
		assertEquals("name", invalid.json().getJSONArray("problems").getJSONObject(0).getString("field"));

		form("PUT", repo, "description=second").expect(204);
		assertEquals("second", get(repo).expect(200).json().getString("description"));
		// With limit 1 the page holds one item, while totalCount counts all matches, at least
		// V3CoreRepos and V3CoreRepoLife.
		JSONObject page = get("/v3/repositories?owner=admin&offset=0&limit=1").expect(200).json();
		assertEquals(1, page.getJSONArray("items").length());
		assertTrue(page.getInt("totalCount") >= 2, page.toString());

		delete(repo).expect(204);
		delete(repo).expect(404);
		// After its repository is deleted, the item list gives 404 too.
		assertEquals(404, get(repo + "/items").status);
	}

	@Test
	void publishAndDownloadItems() throws Exception {
		String items = "/repositories/" + kRepo + "/items";
		// lanes.fmw is already published, so posting it again gives 409; a .txt name gives 422
		// with name filename.
		assertEquals(409, upload("POST", "/v3" + items, "lanes.fmw", lanes()).status);
		Answer badType = upload("POST", "/v3" + items, "lanes.txt", lanes()).expect(422);
		assertEquals("filename", badType.json().getString("name"));

		// several files at once: one status a part
		JSONArray parts = new JSONArray(multipart("/v3" + items, "file", "copy.fmw", new String(lanes(), StandardCharsets.UTF_8), "file",
				"notes.doc", "x").expect(207).body);
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals("invalid", parts.getJSONObject(1).getString("reason"));
		// lanes.fmw and copy.fmw make 2 workspaces; an unknown type filter gives 400.
		assertEquals(2, get("/v3" + items + "?type=WORKSPACE").json().getInt("totalCount"));
		assertEquals(400, get("/v3" + items + "?type=BOGUS").status);

		// accept=contents returns the stored bytes unchanged, named in Content-Disposition.
		Answer download = get("/v3/repositories/" + kRepo + "/items/copy.fmw?accept=contents").expect(200);
		assertArrayEquals(lanes(), download.bytes);
		assertTrue(download.header("Content-Disposition").contains("copy.fmw"));

		// Changes the title line so that the PUT answer, titled Copy, shows the new file was read.
		// A PUT to a missing item gives 404 and creates nothing.
		byte[] retitled = new String(lanes(), StandardCharsets.UTF_8).replace("title = Lanes", "title = Copy")
				.getBytes(StandardCharsets.UTF_8);
		assertEquals("Copy", upload("PUT", "/v3" + items + "/copy.fmw", "copy.fmw", retitled).expect(200).json().getString("title"));
		assertEquals(404, upload("PUT", "/v3" + items + "/none.fmw", "none.fmw", retitled).status);

		delete("/v3" + items + "/copy.fmw").expect(204);
		delete("/v3" + items + "/copy.fmw").expect(404);
		assertEquals(404, get("/v3" + items + "/copy.fmw?accept=contents").status);
		// %3C is the escape for <, which is refused in an item name with 422 and name item.
		assertEquals("item", get("/v3" + items + "/a%3Cb.fmw").expect(422).json().getString("name"));
	}

	@Test
	void workspaceDetails() throws Exception {
		JSONObject item = get("/v3" + kItem).expect(200).json();
		assertEquals("Lanes", item.getString("title"));
		// The lanes workspace publishes 3 parameters; the option at index 1 of SURVEYED_BY has
		// caption Province and value province.
		assertEquals(3, item.getJSONArray("parameters").length());

		JSONObject choice = get("/v3" + kItem + "/parameters/SURVEYED_BY").expect(200).json();
		JSONObject province = choice.getJSONArray("listOptions").getJSONObject(1);
		assertEquals("Province", province.getString("caption"));
		assertEquals("province", province.getString("value"));
		assertEquals(404, get("/v3" + kItem + "/parameters/NOPE").status);
		assertTrue(get("/v3" + kItem + "/properties").body.contains("HTTP_DATASET"));

		String source = kItem + "/datasets/source/CSV_IN";
		assertEquals("CSV", get("/v3" + source).expect(200).json().getString("format"));
		assertEquals("CSV_OUT", new JSONArray(get("/v3" + kItem + "/datasets/destination").body).getJSONObject(0).getString("name"));
		assertEquals(404, get("/v3" + kItem + "/datasets/source/NOPE").status);
		// The CSV source has a single feature type roads with two attributes, of which lanes is
		// int32.
		assertEquals(1, new JSONArray(get("/v3" + source + "/featuretypes").body).length());
		assertEquals("int32", get("/v3" + source + "/featuretypes/roads/attributes/lanes").expect(200).json().getString("type"));
		assertEquals(2, new JSONArray(get("/v3" + source + "/featuretypes/roads/attributes").body).length());
		assertEquals(404, get("/v3" + source + "/featuretypes/roads/attributes/nope").status);
		assertTrue(get("/v3" + source + "/properties").body.contains("KEYWORD_SUFFIX"));
	}

	@Test
	void itemServices() throws Exception {
		String services = kItem + "/services";
		// The PUT replaces the service list with two entries, so the count is 2 whatever earlier
		// runs left.
		form("PUT", "/v3" + services, "services=fmedatadownload&services=fmedatastreaming").expect(200);
		assertEquals(2, new JSONArray(get("/v3" + services).body).length());

		// The results list the unknown service first with reason missing and the added
		// fmejobsubmitter second, not in request order; 3 services follow.
		JSONArray added = new JSONArray(form("POST", "/v3" + services, "services=fmejobsubmitter&services=nosuchservice")
				.expect(207).body);
		assertEquals("fmejobsubmitter", added.getJSONObject(1).getString("name"));
		assertEquals("missing", added.getJSONObject(0).getString("reason"));
		assertEquals(3, new JSONArray(get("/v3" + services).body).length());

		delete("/v3" + services + "/fmedatastreaming").expect(204);
		delete("/v3" + services + "/fmedatastreaming").expect(404);
	}

	@Test
	void itemProperties() throws Exception {
		String category = kItem + "/properties/categories/v3core";
		// Posting a category with A and B echoes the stored values, so A reads 1. A is then set to
		// 9 and B removed, leaving one property with value 9.
		assertEquals("1", json("POST", "/v3" + category, "{\"A\":\"1\",\"B\":\"2\"}").expect(200).json().getString("A"));
		form("PUT", "/v3" + category + "/A", "value=9").expect(200);
		delete("/v3" + category + "/B").expect(204);
		delete("/v3" + category + "/B").expect(404);
		// the workspace keeps the change
		JSONArray properties = new JSONArray(get("/v3" + category).expect(200).body);
		assertEquals(1, properties.length());
		assertEquals("9", properties.getJSONObject(0).getString("value"));
		// Deleting the category removes it, so reading it gives 404.
		delete("/v3" + category).expect(204);
		assertEquals(404, get("/v3" + category).status);
	}

	@Test
	void itemResources() throws Exception {
		String resources = kItem + "/resources";
		byte[] csv = "name,lanes\nSide Road,1\n".getBytes(StandardCharsets.UTF_8);
		// The answer's size is the byte length of the uploaded CSV. A second POST of the same name
		// gives 409, and a PUT of a,b makes the size 3.
		assertEquals(csv.length, upload("POST", "/v3" + resources, "extra.csv", csv).expect(201).json().getInt("size"));
		assertEquals(409, upload("POST", "/v3" + resources, "extra.csv", csv).status);
		assertArrayEquals(csv, get("/v3" + resources + "/extra.csv?accept=contents").expect(200).bytes);
		assertEquals(3, upload("PUT", "/v3" + resources + "/extra.csv", "extra.csv", "a,b".getBytes(StandardCharsets.UTF_8))
				.expect(200).json().getInt("size"));

		// In a multipart upload the new more.txt gets 200 and the existing extra.csv gets 409 as
		// that part's status, leaving 2 resources.
		JSONArray parts = new JSONArray(multipart("/v3" + resources, "file", "more.txt", "more", "file", "extra.csv", "again").expect(207).body);
		assertEquals(200, parts.getJSONObject(0).getInt("status"));
		assertEquals(409, parts.getJSONObject(1).getInt("status"));
		assertEquals(2, new JSONArray(get("/v3" + resources).body).length());

		delete("/v3" + resources + "/more.txt").expect(204);
		delete("/v3" + resources + "/more.txt").expect(404);
		// a file download that fails still answers with its problem body
		Answer missing = get("/v3" + resources + "/more.txt?accept=contents").expect(404);
		// The error answer is JSON and names the missing file under what.
		assertTrue(missing.type.startsWith(kJson), missing.type);
		assertEquals("more.txt", missing.json().getString("what"));
	}
}
