package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/projects: projects, their items, icons, exports and tests. */
public class ProjectsTest {
	private static final String kProjects = "/projects/projects/";

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	void projectWithItems() throws Exception {
		form("POST", "/notifications/topics", "name", "PJ_TOPIC");
		FmeRest.Answer a = json("POST", kProjects, "{'name':'PJ_ONE','description':'d','topics':[{'name':'PJ_TOPIC'}]}");
		assertEquals(201, a.status, a.body);
		assertEquals(201, form("POST", "/notifications/topics", "name", "PJ_SECOND").status);
		assertEquals(204, form("POST", kProjects + "PJ_ONE/items", "type", "topics", "item", "PJ_SECOND").status);
		assertEquals(204, form("POST", kProjects + "PJ_ONE/items", "type", "resourcepaths", "scope",
				"FME_SHAREDRESOURCE_DATA", "item", "/backup").status);
		JSONObject p = new JSONObject(get(kProjects + "PJ_ONE").body);
		assertEquals(2, p.getJSONArray("topics").length(), p.toString());
		assertEquals("/backup", p.getJSONArray("resourcePaths").getJSONObject(0).getString("path"));
		assertEquals(204, json("DELETE", kProjects + "PJ_ONE/items/topics/PJ_SECOND", null).status);
		assertEquals(204, json("DELETE", kProjects + "PJ_ONE/items/resourcepaths/FME_SHAREDRESOURCE_DATA/backup", null).status);
		p = new JSONObject(get(kProjects + "PJ_ONE").body);
		assertEquals(1, p.getJSONArray("topics").length(), p.toString());
		assertFalse(p.has("resourcePaths"), p.toString());
		assertEquals(400, json("DELETE", kProjects + "PJ_ONE/items/nosuchtype/x", null).status);
		assertEquals(422, form("POST", kProjects + "PJ_ONE/items", "type", "topics").status);

		assertEquals(204, json("PUT", kProjects + "PJ_ONE", "{'name':'PJ_ONE','description':'changed','topics':[]}").status);
		p = new JSONObject(get(kProjects + "PJ_ONE").body);
		assertEquals("changed", p.getString("description"));
		assertTrue(get("/projects/projects?summary=true").body.contains("\"PJ_ONE\""));
		assertEquals(422, json("PUT", kProjects + "PJ_ONE", "{'description':'x'}").status);
		assertEquals(204, json("DELETE", kProjects + "PJ_ONE", null).status);
		assertEquals(404, json("DELETE", kProjects + "PJ_ONE", null).status);
		// deleting a project keeps its items
		assertEquals(200, get("/notifications/topics/PJ_TOPIC").status);
	}

	@Test
	void projectItemsMustExist() throws Exception {
		FmeRest.Answer a = json("POST", kProjects, "{'name':'PJ_BAD','topics':[{'name':'PJ_NONE'}]}");
		assertEquals(422, a.status, a.body);
		JSONObject test = new JSONObject(json("POST", "/projects/test/projects", "{'name':'PJ_T','topics':[{'name':'PJ_NONE'}]}").body);
		assertFalse(test.getBoolean("success"));
		assertEquals("topics", test.getJSONArray("messages").getJSONObject(0).getString("type"));
		assertTrue(new JSONObject(json("POST", "/projects/test/projects", "{'name':'PJ_T'}").body).getBoolean("success"));
		assertEquals(422, json("POST", kProjects, "{'description':'no name'}").status);
		assertEquals(404, get(kProjects + "PJ_NONE").status);
		assertTrue(get("/projects/itemtypes").body.contains("\"resourceConnections\""));
	}

	@Test
	void deleteAllRemovesTheItems() throws Exception {
		form("POST", "/notifications/topics", "name", "PJ_GONE");
		assertEquals(201, json("POST", kProjects, "{'name':'PJ_ALL','topics':[{'name':'PJ_GONE'}]}").status);
		FmeRest.Answer a = json("POST", kProjects + "PJ_ALL/deleteall", null);
		assertEquals(200, a.status, a.body);
		assertTrue(new JSONObject(a.body).getBoolean("projectDeleted"));
		assertEquals(404, get("/notifications/topics/PJ_GONE").status);
		assertEquals(404, json("POST", kProjects + "PJ_ALL/deleteall", null).status);
	}

	@Test
	void iconAndExport() throws Exception {
		assertEquals(201, json("POST", kProjects, "{'name':'PJ_ICON'}").status);
		byte[] png = png();
		AreaCalls.Raw r = send(true, "PUT", "/projects/projects/PJ_ICON/icon", "application/json", "application/octet-stream", png);
		assertEquals(204, r.status, r.text());
		assertTrue(new JSONObject(get(kProjects + "PJ_ICON").body).getBoolean("hasIcon"));
		r = send(true, "GET", "/projects/projects/PJ_ICON/icon", "application/octet-stream", null, null);
		assertArrayEquals(png, r.body);
		assertEquals(204, json("DELETE", kProjects + "PJ_ICON/icon", null).status);
		assertEquals(404, send(true, "GET", "/projects/projects/PJ_ICON/icon", "*/*", null, null).status);

		r = send(true, "POST", "/projects/projects/PJ_ICON/export/download", "*/*", "application/x-www-form-urlencoded",
				"exportPackageName=pj.fsproject".getBytes("UTF-8"));
		assertEquals(200, r.status, r.text());
		assertTrue(r.header("Content-Disposition").contains("pj.fsproject"));
		assertTrue(r.header("FME-Server-Task-ID").matches("\\d+"));
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
			assertTrue(zip.getNextEntry() != null);
		}
		r = send(true, "POST", "/projects/projects/PJ_ICON/export/download", "*/*", "application/x-www-form-urlencoded",
				"x=1".getBytes("UTF-8"));
		assertEquals(422, r.status, r.text());

		FmeRest.Answer a = form("POST", kProjects + "PJ_ICON/export/resource", "resourceName", "FME_SHAREDRESOURCE_TEMP",
				"exportPackage", "/pj-export.fsproject");
		assertEquals(202, a.status, a.body);
		long id = new JSONObject(a.body).getLong("id");
		assertEquals(id, new JSONObject(get("/migration/tasks/id/" + id).body).getLong("id"));
		assertEquals(422, form("POST", kProjects + "PJ_ICON/export/resource", "resourceName", "FME_SHAREDRESOURCE_TEMP").status);
		json("DELETE", kProjects + "PJ_ICON", null);
	}
}
