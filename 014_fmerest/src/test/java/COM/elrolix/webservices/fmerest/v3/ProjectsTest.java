/*
 * Drives the project endpoints: creation with items, adding and removing single items,
 * replacement, listing, validation through the test endpoint, delete-all, icons, and export to a
 * download or to a resource. Topics are created through the notification endpoints first, because
 * a project may only reference items that exist. A plain project delete keeps its items, while
 * deleteall also removes them.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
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

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/projects: projects, their items, icons, exports and tests. */
public class ProjectsTest {
	/**
	 * Collection path with a trailing slash: posting to it creates a project, and appending a name
	 * addresses one project.
	 */
	private static final String kProjects = "/v3/projects/projects/";

	/**
	 * Encodes a blank 2 by 2 RGB image as PNG; it is used as the project icon and compared byte
	 * for byte after download.
	 */
	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	void projectWithItems() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", "PJ_TOPIC"));
		Answer a = json("POST", kProjects, "{'name':'PJ_ONE','description':'d','topics':[{'name':'PJ_TOPIC'}]}");
		assertEquals(201, a.status, a.body);
		assertEquals(201, form("POST", "/v3/notifications/topics", fields("name", "PJ_SECOND")).status);
		// Items are added from form fields that give their type and name; a resource path also
		// needs the scope of its resource.
		assertEquals(204, form("POST", kProjects + "PJ_ONE/items", fields("type", "topics", "item", "PJ_SECOND")).status);
		assertEquals(204, form("POST", kProjects + "PJ_ONE/items", fields("type", "resourcepaths", "scope",
				"FME_SHAREDRESOURCE_DATA", "item", "/backup")).status);
		JSONObject p = new JSONObject(get(kProjects + "PJ_ONE").body);
		// PJ_TOPIC from the creation plus PJ_SECOND gives 2 topics.
		assertEquals(2, p.getJSONArray("topics").length(), p.toString());
		assertEquals("/backup", p.getJSONArray("resourcePaths").getJSONObject(0).getString("path"));
		assertEquals(204, delete(kProjects + "PJ_ONE/items/topics/PJ_SECOND").status);
		// A resource path is removed by scope followed by the path, so /backup under its scope
		// becomes .../FME_SHAREDRESOURCE_DATA/backup.
		assertEquals(204, delete(kProjects + "PJ_ONE/items/resourcepaths/FME_SHAREDRESOURCE_DATA/backup").status);
		p = new JSONObject(get(kProjects + "PJ_ONE").body);
		assertEquals(1, p.getJSONArray("topics").length(), p.toString());
		// Once its last resource path is removed, resourcePaths is left out of the project rather
		// than sent empty.
		assertFalse(p.has("resourcePaths"), p.toString());
		// An unknown item type gives 400, while a topic item without its name gives 422.
		assertEquals(400, delete(kProjects + "PJ_ONE/items/nosuchtype/x").status);
		assertEquals(422, form("POST", kProjects + "PJ_ONE/items", fields("type", "topics")).status);

		assertEquals(204, json("PUT", kProjects + "PJ_ONE", "{'name':'PJ_ONE','description':'changed','topics':[]}").status);
		p = new JSONObject(get(kProjects + "PJ_ONE").body);
		assertEquals("changed", p.getString("description"));
		assertTrue(get("/v3/projects/projects?summary=true").body.contains("\"PJ_ONE\""));
		// A replacement without a name is refused with 422.
		assertEquals(422, json("PUT", kProjects + "PJ_ONE", "{'description':'x'}").status);
		assertEquals(204, delete(kProjects + "PJ_ONE").status);
		assertEquals(404, delete(kProjects + "PJ_ONE").status);
		// deleting a project keeps its items
		assertEquals(200, get("/v3/notifications/topics/PJ_TOPIC").status);
	}

	@Test
	void projectItemsMustExist() throws Exception {
		Answer a = json("POST", kProjects, "{'name':'PJ_BAD','topics':[{'name':'PJ_NONE'}]}");
		assertEquals(422, a.status, a.body);
		// The test endpoint does not refuse a bad project; it answers success false, and its first
		// message names the item type topics.
		JSONObject test = new JSONObject(json("POST", "/v3/projects/test/projects", "{'name':'PJ_T','topics':[{'name':'PJ_NONE'}]}").body);
		assertFalse(test.getBoolean("success"));
		assertEquals("topics", test.getJSONArray("messages").getJSONObject(0).getString("type"));
		assertTrue(new JSONObject(json("POST", "/v3/projects/test/projects", "{'name':'PJ_T'}").body).getBoolean("success"));
		assertEquals(422, json("POST", kProjects, "{'description':'no name'}").status);
		assertEquals(404, get(kProjects + "PJ_NONE").status);
		// The item types listing includes resourceConnections.
		assertTrue(get("/v3/projects/itemtypes").body.contains("\"resourceConnections\""));
	}

	@Test
	void deleteAllRemovesTheItems() throws Exception {
		form("POST", "/v3/notifications/topics", fields("name", "PJ_GONE"));
		assertEquals(201, json("POST", kProjects, "{'name':'PJ_ALL','topics':[{'name':'PJ_GONE'}]}").status);
		// deleteall takes no body, reports projectDeleted, and removes the project's topic as
		// well. A second call gives 404 because the project is gone.
		Answer a = json("POST", kProjects + "PJ_ALL/deleteall", null);
		assertEquals(200, a.status, a.body);
		assertTrue(new JSONObject(a.body).getBoolean("projectDeleted"));
		assertEquals(404, get("/v3/notifications/topics/PJ_GONE").status);
		assertEquals(404, json("POST", kProjects + "PJ_ALL/deleteall", null).status);
	}

	@Test
	void iconAndExport() throws Exception {
		assertEquals(201, json("POST", kProjects, "{'name':'PJ_ICON'}").status);
		byte[] png = png();
		// The icon is stored from raw bytes; hasIcon then becomes true, and the download must
		// return the same bytes.
		Answer r = send(kAsAdmin, "PUT", "/v3/projects/projects/PJ_ICON/icon", kJson, kOctets, png);
		assertEquals(204, r.status, r.body);
		assertTrue(new JSONObject(get(kProjects + "PJ_ICON").body).getBoolean("hasIcon"));
		r = send(kAsAdmin, "GET", "/v3/projects/projects/PJ_ICON/icon", kOctets, null, null);
		assertArrayEquals(png, r.bytes);
		assertEquals(204, delete(kProjects + "PJ_ICON/icon").status);
		// After the icon is deleted, a read that accepts any type gives 404.
		assertEquals(404, send(kAsAdmin, "GET", "/v3/projects/projects/PJ_ICON/icon", "*/*", null, null).status);

		// The download export takes the package name as a form field. The answer names that
		// package in Content-Disposition, and its task id header must be all digits.
		r = send(kAsAdmin, "POST", "/v3/projects/projects/PJ_ICON/export/download", "*/*", kForm,
				"exportPackageName=pj.fsproject".getBytes("UTF-8"));
		assertEquals(200, r.status, r.body);
		assertTrue(r.header("Content-Disposition").contains("pj.fsproject"));
		assertTrue(r.header("FME-Server-Task-ID").matches("\\d+"));
		// Checks only that the answer is a zip holding at least one entry.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.bytes))) {
			assertTrue(zip.getNextEntry() != null);
		}
		// Without exportPackageName the export is refused with 422.
		r = send(kAsAdmin, "POST", "/v3/projects/projects/PJ_ICON/export/download", "*/*", kForm,
				"x=1".getBytes("UTF-8"));
		assertEquals(422, r.status, r.body);

		// Export to a resource runs in the background: it answers 202 with an id that the
		// migration tasks endpoint then knows. Without exportPackage it answers 422.
		Answer a = form("POST", kProjects + "PJ_ICON/export/resource", fields("resourceName", "FME_SHAREDRESOURCE_TEMP",
				"exportPackage", "/pj-export.fsproject"));
		assertEquals(202, a.status, a.body);
		long id = new JSONObject(a.body).getLong("id");
		assertEquals(id, new JSONObject(get("/v3/migration/tasks/id/" + id).body).getLong("id"));
		assertEquals(422, form("POST", kProjects + "PJ_ICON/export/resource", fields("resourceName", "FME_SHAREDRESOURCE_TEMP")).status);
		delete(kProjects + "PJ_ICON");
	}
}
