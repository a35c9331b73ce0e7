/*
 * Runs the notification service in its own container at /fmenotification and checks its JSON
 * answers. A request with opt_topic must succeed and leave a result file under data/results in a
 * folder named by the answer's jobID, with the topic written into each road. An opt_servicemode
 * other than sync or async must be answered with status 500 and the exact message shown.
 */
package COM.elrolix.webservices.subscription;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.webservices.genericdownload.ServiceFixture;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The notification service (/fmenotification) as the program's start deploys it. */
class SubscriptionServletTest {
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("043_subscription", "/fmenotification");
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	@Test
	void topicRunsTheWorkspaceWithItsTopicSet() throws Exception {
		JSONObject doc = fixture_.get("/DownloadSamples/roads.fmw?opt_topic=ROADS_READY", "Authorization", kBasicAdmin)
				.json();
		assertEquals("success", doc.getJSONObject("statusInfo").getString("status"));
		// the workspace writes its FME_TOPIC into each road's "topic"
		String csv = new String(Files.readAllBytes(Paths.get("data/results", doc.get("jobID").toString(), "roads.csv")),
				StandardCharsets.UTF_8);
		// The result path is resolved against the working folder, so the test reads the job's
		// output only when run from the project's top folder.
		assertTrue(csv.contains("ROADS_READY"), csv);
	}

	@Test
	void unknownServiceModeAnswersItsFailure() throws Exception {
		ServiceFixture.Answer answer = fixture_.get("/DownloadSamples/roads.fmw?opt_topic=T&opt_servicemode=schedule",
				"Authorization", kBasicAdmin);
		assertEquals(500, answer.status);
		assertEquals("Invalid service mode: schedule. Use sync or async.",
				answer.json().getJSONObject("statusInfo").getString("message"));
	}
}
