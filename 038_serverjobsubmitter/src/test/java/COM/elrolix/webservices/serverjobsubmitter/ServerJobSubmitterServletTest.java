package COM.elrolix.webservices.serverjobsubmitter;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.webservices.genericdownload.ServiceFixture;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The job submitter (/fmejobsubmitter) as the program's start deploys it. */
class ServerJobSubmitterServletTest {
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("038_serverjobsubmitter", "/fmejobsubmitter");
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	@Test
	void syncSubmissionRunsTheJobAndAnswersItsStatusAndId() throws Exception {
		JSONObject doc = fixture_.get("/DownloadSamples/roads.fmw?MAX_LANES=4", "Authorization", kBasicAdmin).json();
		assertEquals("sync", doc.getJSONObject("statusInfo").getString("mode"));
		assertEquals("success", doc.getJSONObject("statusInfo").getString("status"));
		// the job wrote the roads with at most 4 lanes
		String csv = new String(Files.readAllBytes(Paths.get("data/results", doc.get("jobID").toString(), "roads.csv")),
				StandardCharsets.UTF_8);
		assertTrue(csv.contains("Harbour Road") && !csv.contains("Ridge Highway"), csv);
	}

	@Test
	void asyncSubmissionAnswersTheIdOfTheSubmittedJob() throws Exception {
		JSONObject doc = fixture_.get("/DownloadSamples/roads.fmw?opt_servicemode=async", "Authorization", kBasicAdmin)
				.json();
		assertEquals("async", doc.getJSONObject("statusInfo").getString("mode"));
		assertEquals("success", doc.getJSONObject("statusInfo").getString("status"));
		assertEquals(IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS, ServiceFixture.admin().getTransformationManager()
				.waitForJob(doc.getLong("jobID"), 30).getJobStatus());
	}
}
