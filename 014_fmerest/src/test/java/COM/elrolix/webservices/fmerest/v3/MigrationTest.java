/*
 * Exercises the migration endpoints: a backup downloaded as a zip package and restored by raw
 * upload and by multipart form, a backup to and restore from a shared resource, and the task list
 * and its deletion. Backups and restores run as tasks whose id comes from a header or from the
 * answer body; task polls such a task until it has left its running states. An account is deleted
 * between backup and restore to prove the restore brings it back. Answer1 turns the answer of an
 * asynchronous call into a status and a task id.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/migration: backups to a download or a resource, restores from an upload or a resource, the tasks. */
public class MigrationTest {

	/** The task, once it has finished. */
	static JSONObject task(long id) throws Exception {
		// Reads the task up to 101 times, 100 ms apart, so about 10 seconds in all.
		for (int i = 0;; i++) {
			JSONObject task = new JSONObject(get("/v3/migration/tasks/id/" + id).body);
			// Returns on the first status outside the four running ones, or on the last attempt
			// whatever its status, leaving the caller's assertions to catch a task that never
			// finished.
			if (i == 100 || !task.getString("status").matches("SUBMITTED|QUEUED|IN_PROCESS|RUNNING")) {
				return task;
			}
			Thread.sleep(100);
		}
	}

	@Test
	void backupAndRestoreByDownloadAndUpload() throws Exception {
		// This account is the data that the backup must carry and the restore must bring back.
		expect(201, form("POST", "/v3/security/accounts", "name=mig_jo&password=Jo1pass&fullName=Jo&roles=fmeuser"));
		// The download answers with the package bytes themselves, while the export task id comes
		// in a header.
		Answer backup = send(kAsAdmin, "POST", "/v3/migration/backup/download", null, kForm, "exportPackageName=mig.fsconfig".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, backup.status, backup.body);
		assertEquals(kOctets, backup.type);
		// A package that opens as a zip archive with at least one entry.
		try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(backup.bytes))) {
			assertTrue(zip.getNextEntry() != null, "the package is a zip archive");
		}
		// The export has already succeeded by the time the package is returned, and its log
		// records the security backup.
		JSONObject exported = task(Long.parseLong(backup.header("FME-Server-Task-ID")));
		assertEquals("EXPORT", exported.getString("type"));
		assertEquals("SUCCESS", exported.getString("status"));
		String log = send(kAsAdmin, "GET", "/v3/migration/tasks/id/" + backup.header("FME-Server-Task-ID") + "/log", kOctets, null, null).body;
		assertTrue(log.contains("Backed up security"), log);

		// Removing the account before the restore is what shows that the restore recreated it.
		expect(204, delete("/v3/security/accounts/mig_jo"));
		// A raw upload names its package through a Content-Disposition header; INSERT mode adds
		// what is missing.
		Answer restore = send(kAsAdmin, "POST", "/v3/migration/restore/upload?importMode=INSERT", null, kOctets, backup.bytes, "Content-Disposition", "attachment; filename=\"mig.fsconfig\"");
		assertEquals(200, restore.status, restore.body);
		JSONObject imported = task(new JSONObject(restore.body).getLong("id"));
		assertEquals("SUCCESS", imported.getString("status"), imported.toString());
		JSONObject jo = new JSONObject(get("/v3/security/accounts/mig_jo").body);
		assertEquals("Jo", jo.getString("fullName"));
		// The account comes back with its full name but needs a new password.
		assertTrue(jo.getBoolean("isPasswordChangeNeeded"), "passwords are never in a backup");

		// the same package as a multipart form upload
		String boundary = "migboundary";
		// Builds a multipart body by hand: a file part named "file" holding the package, closed
		// with the boundary followed by "--".
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"mig.fsconfig\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		form.write(backup.bytes);
		form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		restore = send(kAsAdmin, "POST", "/v3/migration/restore/upload?importMode=UPDATE", null, "multipart/form-data; boundary=" + boundary, form.toByteArray());
		assertEquals(200, restore.status, restore.body);
		// The mode given in the query is recorded on the task as UPDATE.
		assertEquals("UPDATE", task(new JSONObject(restore.body).getLong("id")).getString("importMode"));

		// Bytes that are not a package are refused with 422 before any task is created.
		Answer bad = send(kAsAdmin, "POST", "/v3/migration/restore/upload", null, kOctets, "not a package".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, bad.status, bad.body);
	}

	@Test
	void backupAndRestoreThroughResources() throws Exception {
		// Writes the backup as /mig/all.fsconfig inside the FME_SHAREDRESOURCE_BACKUP resource;
		// the call answers 202 with a task id.
		Answer1 backup = new Answer1(form("POST", "/v3/migration/backup/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP&exportPackage=%2Fmig%2Fall.fsconfig"));
		assertEquals(202, backup.status);
		assertEquals("SUCCESS", task(backup.id).getString("status"));
		// Without exportPackage the backup is refused with 422.
		expect(422, form("POST", "/v3/migration/backup/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP"));

		Answer1 restore = new Answer1(form("POST", "/v3/migration/restore/resource",
				"resourceName=FME_SHAREDRESOURCE_BACKUP&importPackage=%2Fmig%2Fall.fsconfig&importMode=UPDATE"));
		assertEquals(202, restore.status);
		assertEquals("SUCCESS", task(restore.id).getString("status"));
		// Restoring a package that does not exist is still accepted, because an id is read from
		// the answer, but its task ends in FAILURE.
		Answer1 missing = new Answer1(form("POST", "/v3/migration/restore/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP&importPackage=%2Fmig%2Fnone.fsconfig"));
		assertEquals("FAILURE", task(missing.id).getString("status"));

		// The three tasks just run by admin are among those listed.
		JSONObject list = new JSONObject(get("/v3/migration/tasks?userName=admin&contentType=SYSTEM").body);
		assertTrue(list.getInt("totalCount") >= 3, list.toString());
		// Nothing is running, since task waited for every one of them to finish.
		assertEquals(0, new JSONObject(get("/v3/migration/tasks/running").body).getInt("totalCount"));
		expect(204, delete("/v3/migration/tasks/id/" + backup.id));
		expect(404, get("/v3/migration/tasks/id/" + backup.id));
		// Repeating the id parameter deletes several tasks at once, so deleting one of them again
		// answers 404.
		expect(204, delete("/v3/migration/tasks?id=" + restore.id + "&id=" + missing.id));
		expect(404, delete("/v3/migration/tasks?id=" + restore.id));
	}

	/** The answer to an asynchronous migration: its status and task id. */
	static final class Answer1 {
		/**
		 * HTTP status of the answer.
		 */
		final int status;
		/**
		 * Task id from the body, or -1 when the call failed.
		 */
		final long id;

		Answer1(Answer a) {
			status = a.status;
			// Only answers below 300 are parsed: 202 yields the body's id, while 422 yields -1
			// without reading the body.
			id = a.status < 300 ? new JSONObject(a.body).getLong("id") : -1;
		}
	}
}
