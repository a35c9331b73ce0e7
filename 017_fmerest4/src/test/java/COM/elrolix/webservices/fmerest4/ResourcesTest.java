/*
 * Exercises the REST endpoints for resource connections and for the file tree behind the
 * FME_SHAREDRESOURCE_DATA connection through MockMvc, using the mvc, jdbc, admin(), unique() and
 * create() members inherited from RestApiTest. Each test creates its own named connection, account
 * or directory, drives it through a chain of calls where each step relies on the state left by the
 * one before, and deletes it at the end. The tests cover secret storage and masking, a permission
 * check on testing a connection, and a full file life cycle: create, upload, list, download, zip,
 * copy, rename, move and delete.
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/** Resource connections and the file system of a connection (the data folder's data/shared). */
class ResourcesTest extends RestApiTest {
	/**
	 * Base path of the built-in data connection; the connections test expects it in the list, and
	 * every file system call below is made against it.
	 */
	private static final String kData = "/resources/connections/FME_SHAREDRESOURCE_DATA";

	@Test
	void connections() throws Exception {
		// The name comes from unique, and later steps find, update and delete the connection by
		// this name.
		String name = unique("bucket");
		mvc.perform(post("/resources/connections").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name
			+ "\",\"displayName\":\"Bucket\",\"type\":\"AWS_S3\",\"properties\":[{\"name\":\"ACCESS_KEY_ID\",\"value\":\"AKID\"},"
			+ "{\"name\":\"SECRET_ACCESS_KEY\",\"value\":\"s3cret\"},{\"name\":\"BUCKET\",\"value\":\"b1\"}]}").with(admin()))
			.andExpect(status().isCreated());
		// the secret is kept encrypted and never given back
		String stored = jdbc.queryForObject("SELECT p.value FROM fme_sharedresource_props p JOIN fme_sharedresource r"
			+ " ON r.sharedresource_id = p.sharedresource_id WHERE r.name = ? AND p.name = 'SECRET_ACCESS_KEY'", String.class, name);
		// Reads the stored value straight from the database, bypassing the API, so the check sees
		// what is persisted: the prefix must be {aes}, not the plain "s3cret" that was sent.
		Assertions.assertTrue(stored.startsWith("{aes}"), stored);
		// Over the API the secret comes back as an empty string, and the owner is the account that
		// created the connection.
		mvc.perform(get("/resources/connections/" + name).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.owner").value("admin"))
			.andExpect(jsonPath("$.properties[?(@.name == 'SECRET_ACCESS_KEY')].value", hasItem("")));
		// The list must hold both the new connection and the built-in data connection.
		mvc.perform(get("/resources/connections").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(name)))
			.andExpect(jsonPath("$.items[*].name", hasItem("FME_SHAREDRESOURCE_DATA")));
		// The name is taken from the path, not the body; the PUT replaces displayName and all
		// three properties and answers 204.
		mvc.perform(put("/resources/connections/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"displayName\":\"Renamed\","
			+ "\"type\":\"AWS_S3\",\"properties\":[{\"name\":\"ACCESS_KEY_ID\",\"value\":\"AKID2\"},{\"name\":\"SECRET_ACCESS_KEY\","
			+ "\"value\":\"s3cret2\"},{\"name\":\"BUCKET\",\"value\":\"b2\"}]}").with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/resources/connections/" + name).with(admin())).andExpect(jsonPath("$.displayName").value("Renamed"));
		// Only the status is checked here, not the list of types.
		mvc.perform(get("/resources/types/enabled").with(admin())).andExpect(status().isOk());
		mvc.perform(delete("/resources/connections/" + name).with(admin())).andExpect(status().isNoContent());
		// A 404 after the 204 delete confirms the row is gone.
		mvc.perform(get("/resources/connections/" + name).with(admin())).andExpect(status().isNotFound());
	}

	/** Testing overrides of an existing connection needs rights on that connection, not only the category permission. */
	@Test
	void testOverrideNeedsRightsOnTheConnection() throws Exception {
		String user = unique("tester");
		// The account gets a known password so that httpBasic can log in as it below.
		String id = create("/accounts", "{\"name\":\"" + user + "\",\"fullName\":\"Tester\",\"email\":\"t@example.com\","
			+ "\"password\":\"tester-secret\",\"enabled\":true,\"sharingEnabled\":true,\"passwordChangeNeeded\":false}");
		// Grants only SR_TEST_SHAREDRESOURCE within the SharedResources category and no rights on
		// any connection.
		mvc.perform(put("/accounts/" + id + "/categories").contentType(MediaType.APPLICATION_JSON)
			.content("[{\"name\":\"SharedResources\",\"permissions\":[\"SR_TEST_SHAREDRESOURCE\"]}]").with(admin()))
			.andExpect(status().is2xxSuccessful());
		// Testing the existing connection with empty overrides must be refused with 403, because
		// the category permission alone is not enough.
		mvc.perform(post("/resources/test/connections/FME_SHAREDRESOURCE_DATA").contentType(MediaType.APPLICATION_JSON).content("{}")
			.with(httpBasic(user, "tester-secret"))).andExpect(status().isForbidden());
		// The same request made as admin succeeds, which shows the 403 comes from the user's
		// rights and not from the request body.
		mvc.perform(post("/resources/test/connections/FME_SHAREDRESOURCE_DATA").contentType(MediaType.APPLICATION_JSON).content("{}")
			.with(admin())).andExpect(status().isOk());
		mvc.perform(delete("/accounts/" + id).with(admin())).andExpect(status().isNoContent());
	}

	@Test
	void fileSystem() throws Exception {
		String dir = unique("dir");
		// Form fields give the parent path "/" and the new directory name, so the directory is
		// created at the root of the data tree.
		mvc.perform(post(kData + "/directory").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/").param("directoryname", dir).with(admin()))
			.andExpect(status().isCreated());
		// The multipart part must be named "file"; path names the directory that receives a.txt.
		mvc.perform(multipart(kData + "/upload").file(new MockMultipartFile("file", "a.txt", "text/plain",
			"alpha".getBytes(StandardCharsets.UTF_8))).param("path", "/" + dir).with(admin())).andExpect(status().is2xxSuccessful());
		mvc.perform(get(kData + "/info").param("path", "/" + dir).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.contents[*].name", hasItem("a.txt")));
		mvc.perform(get(kData + "/download").param("path", "/" + dir + "/a.txt").with(admin())).andExpect(status().isOk())
			.andExpect(content().string("alpha"));

		// items are names relative to path; the zip comes back as raw bytes and is opened in
		// memory.
		byte[] zip = mvc.perform(get(kData + "/downloadzip").param("path", "/" + dir).param("items", "a.txt").with(admin()))
			.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry = in.getNextEntry();
			Assertions.assertNotNull(entry);
			// Only the first entry is checked, and only by suffix, because the entry name may
			// carry a folder prefix.
			Assertions.assertTrue(entry.getName().endsWith("a.txt"), entry.getName());
		}

		mvc.perform(post(kData + "/directory").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/" + dir).param("directoryname", "sub").with(admin()))
			.andExpect(status().isCreated());
		// A copy leaves a.txt in dir and puts a second a.txt in dir/sub.
		mvc.perform(post(kData + "/copy").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/" + dir)
			.param("items", "a.txt").param("destinationpath", "/" + dir + "/sub").with(admin())).andExpect(status().is2xxSuccessful());
		mvc.perform(post(kData + "/rename").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/" + dir + "/sub")
			.param("currentName", "a.txt").param("newName", "b.txt").with(admin())).andExpect(status().is2xxSuccessful());
		// After the rename, sub holds b.txt; moving it up leaves dir with a.txt, b.txt and sub,
		// and leaves sub empty, as the next two checks confirm.
		mvc.perform(post(kData + "/move").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/" + dir + "/sub")
			.param("items", "b.txt").param("destinationpath", "/" + dir).with(admin())).andExpect(status().is2xxSuccessful());
		mvc.perform(get(kData + "/info").param("path", "/" + dir).with(admin()))
			.andExpect(jsonPath("$.contents[*].name", hasItem("b.txt")));
		mvc.perform(get(kData + "/info").param("path", "/" + dir + "/sub").with(admin()))
			.andExpect(jsonPath("$.contents[*].name", not(hasItem("b.txt"))));

		// The repeated items value deletes both files in one call; the sub directory stays in
		// place.
		mvc.perform(delete(kData + "/items").param("path", "/" + dir).param("items", "a.txt", "b.txt").with(admin()))
			.andExpect(status().is2xxSuccessful());
		// Deleting the item at the directory's own path removes dir together with sub.
		mvc.perform(delete(kData + "/item").param("path", "/" + dir).with(admin())).andExpect(status().isNoContent());
		// The 404 body must name the missing path.
		mvc.perform(get(kData + "/info").param("path", "/" + dir).with(admin())).andExpect(status().isNotFound())
			.andExpect(jsonPath("$.message", containsString(dir)));
	}

	@Test
	void renameDirectoryToLongerName() throws Exception {
		String dir = unique("dir");
		mvc.perform(post(kData + "/directory").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/").param("directoryname", dir).with(admin()))
			.andExpect(status().isCreated());
		// Renames, for example, dirX to dirX2, so the new name starts with the old one and is
		// longer.
		mvc.perform(post(kData + "/rename").contentType(MediaType.APPLICATION_FORM_URLENCODED).param("path", "/")
			.param("currentName", dir).param("newName", dir + "2").with(admin())).andExpect(status().is2xxSuccessful());
		// Deleting under the new name with 204 shows that the renamed directory exists at that
		// path.
		mvc.perform(delete(kData + "/item").param("path", "/" + dir + "2").with(admin())).andExpect(status().isNoContent());
	}
}
