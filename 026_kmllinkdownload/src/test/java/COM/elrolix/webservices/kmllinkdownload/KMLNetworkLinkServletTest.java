/*
 * Runs the KML network link service in a container and checks its two outcomes. One is a zipped
 * KML whose link calls the streaming service for the same workspace and query. The other is a JSON
 * failure for a workspace that has no KML output.
 */
package COM.elrolix.webservices.kmllinkdownload;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The KML network link service (/fmekmllink) as the program's start deploys it. */
class KMLNetworkLinkServletTest {
	/**
	 * Shared by all the tests: started once before them and stopped after them.
	 */
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("026_kmllinkdownload", "/fmekmllink");
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	@Test
	void answersAKmzLinkingToTheStreamingServiceForTheSameWorkspaceAndParameters() throws Exception {
		// Each request carries the administrator's basic credentials.
		Answer answer = fixture_.get("/DownloadSamples/parks.fmw?PARK_NAME=Harbour", "Authorization", kBasicAdmin);
		assertEquals(200, answer.status);
		assertEquals("application/vnd.google-earth.kmz", answer.contentType());
		assertEquals("attachment; filename=parks.kmz", answer.header("Content-Disposition"));
		Map<String, String> entries = answer.unzip();
		// The KMZ holds exactly one entry, doc.kml, which is parsed as XML.
		assertEquals(1, entries.size());
		Document kml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(entries.get("doc.kml").getBytes(StandardCharsets.UTF_8)));
		// The expected link is the streaming service's registered URL, then the same repository,
		// workspace and query, with opt_writer=KML_OUT added: here
		// /DownloadSamples/parks.fmw?PARK_NAME=Harbour&opt_writer=KML_OUT.
		String streaming = ServiceFixture.admin().getRepositoryManager().getService("fmedatastreaming").getURLPattern();
		assertEquals(streaming + "/DownloadSamples/parks.fmw?PARK_NAME=Harbour&opt_writer=KML_OUT",
				kml.getElementsByTagName("href").item(0).getTextContent());
		// the link's look comes from the workspace's fmekmllink_FMEUSERPROPDATA properties
		assertEquals("Parks: parks.fmw", kml.getElementsByTagName("name").item(0).getTextContent());
		assertEquals("2", kml.getElementsByTagName("viewRefreshTime").item(0).getTextContent());
	}

	@Test
	void aWorkspaceWithoutKmlOutputAnswersItsFailure() throws Exception {
		// counts.fmw writes nothing, so the service answers 500 and puts the message in the JSON
		// statusInfo.
		Answer answer = fixture_.get("/DownloadSamples/counts.fmw", "Authorization", kBasicAdmin);
		assertEquals(500, answer.status);
		assertEquals("The workspace has no KML destination dataset.",
				answer.json().getJSONObject("statusInfo").getString("message"));
	}
}
