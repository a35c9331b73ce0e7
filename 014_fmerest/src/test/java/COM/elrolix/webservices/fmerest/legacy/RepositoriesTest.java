/*
 * Exercises the /repositories tree over HTTP: repositories, uploaded items, a workspace's readers,
 * writers, parameters and properties, resources, runs, service registration and schedules.
 * publishLegacy runs once before any test. Most tests then work under kLegacyItem, which the URIs
 * checked below show is the bridges item in LegacyTests. Because the tests share that item, each
 * one removes what it adds (properties, resources, registrations, schedules), leaving the item as
 * the others expect. expect returns an Answer whose body and type feed further assertions.
 */
package COM.elrolix.webservices.fmerest.legacy;

import static COM.elrolix.webservices.fmerest.FmeRest.base;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.doc;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kLegacyItem;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.multipart;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLegacy;
import static COM.elrolix.webservices.fmerest.FmeRest.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/**
 * RestServlet's /repositories: repositories, items, their datasets, parameters, properties,
 * resources, services and schedules, and running a workspace.
 */
public class RepositoriesTest {

	/**
	 * Runs once for the class before any test. JUnit needs it static under the default per-method
	 * lifecycle.
	 */
	@BeforeAll
	static void publish() throws Exception {
		publishLegacy();
	}

	@Test
	void repositoriesAreCreatedListedAndRemoved() throws Exception {
		// Shows two ways to create: a form POST to the collection with repository and description,
		// or a bodiless PUT on the repository path with description in the query.
		expect(200, form("POST", "/repositories.json", "repository=LegRepoA&description=first"));
		expect(200, call("PUT", "/repositories/LegRepoB.json?description=second", null, null));
		assertTrue(get("/repositories.json").body.contains("\"/fmerest/repositories/LegRepoB\""));
		Answer xml = expect(200, get("/repositories/LegRepoA.xml"));
		// startsWith lets a charset parameter follow the media type.
		assertTrue(xml.type.startsWith("application/xml"), xml.type);
		assertTrue(xml.body.contains("<repository><name>LegRepoA</name><description>first</description>"), xml.body);
		expect(200, call("DELETE", "/repositories/LegRepoA.json", null, null));
		expect(200, call("DELETE", "/repositories/LegRepoB.json", null, null));
		// The 404 body is JSON carrying the requested URI and a message that names the repository.
		Answer gone = expect(404, get("/repositories/LegRepoA.json"));
		assertEquals("/fmerest/repositories/LegRepoA", doc(gone).getString("requestURI"));
		assertTrue(doc(gone).getJSONObject("statusInfo").getString("message").contains("LegRepoA"));
		// Creating without a description answers 400.
		expect(400, form("POST", "/repositories.json", "repository=LegRepoC"));
	}

	@Test
	void itemsAreUploadedDescribedStreamedAndRemoved() throws Exception {
		// The body comparison below relies on workspace holding the text of the bridges.fmw test
		// file.
		String workspace = resource("/legacy/" + "bridges.fmw");
		// The file goes in the multipart field "item" under the name copy.fmw. The item is then
		// addressed without its extension.
		expect(200, multipart("/repositories/LegacyTests.json", "item", null, "copy.fmw", "file", "copy.fmw", workspace));
		JSONObject ws = doc(expect(200, get("/repositories/LegacyTests/copy.json"))).getJSONObject("workspace");
		assertEquals("Bridges", ws.getString("title"));
		assertEquals("fmejobsubmitter", ws.getJSONObject("services").getJSONObject("service").getString("name"));
		assertEquals("/fmerest/repositories/LegacyTests/copy/run", ws.getJSONObject("actions").getJSONObject("action").getString("uri"));
		// the item with its extension and no response format is its file
		Answer file = expect(200, get("/repositories/LegacyTests/copy.fmw"));
		assertEquals(workspace, file.body);
		// A PUT with raw bytes replaces the file. The listing then carries the replaced text, so
		// it is read from the new content.
		expect(200, call("PUT", "/repositories/LegacyTests/copy.fmw", kOctets, workspace.replace("Bridges by span", "changed")));
		assertTrue(get("/repositories/LegacyTests.json").body.contains("\"changed\""));
		expect(200, call("DELETE", "/repositories/LegacyTests/copy.json", null, null));
		expect(404, get("/repositories/LegacyTests/copy.json"));
		// A part named "other" instead of "item" is refused with 400.
		expect(400, multipart("/repositories/LegacyTests.json", "other", null, "x", "file", "copy.fmw", workspace));
		// Fetching notes.txt answers 500.
		expect(500, get("/repositories/LegacyTests/notes.txt"));
		expect(404, get("/repositories/LegacyTests/nothing/parameters.json"));
	}

	@Test
	void workspaceDatasetsParametersAndPropertiesAreRead() throws Exception {
		// The single reader arrives as an object rather than an array, so getJSONObject is used.
		JSONObject reader = doc(expect(200, get(kLegacyItem + "/readers.json"))).getJSONObject("readers").getJSONObject("reader");
		assertEquals("CSV_IN", reader.getString("name"));
		JSONObject type = doc(expect(200, get(kLegacyItem + "/readers/CSV_IN/bridges.json"))).getJSONObject("featureType");
		// Index 1 is "span", so the attribute order follows the workspace file.
		assertEquals("span", type.getJSONObject("attributes").getJSONArray("attribute").getJSONObject(1).getString("name"));
		assertEquals("bridges.csv", doc(get(kLegacyItem + "/writers.json")).getJSONObject("writers").getJSONObject("writer").getString("location"));
		expect(404, get(kLegacyItem + "/readers/NONE.json"));
		expect(404, get(kLegacyItem + "/readers/CSV_IN/none.json"));
		// This is a raw text match, so it depends on name coming before defaultValue. The default
		// of 100 is the threshold the run test lowers.
		assertTrue(get(kLegacyItem + "/parameters.json").body.contains("{\"name\":\"MIN_SPAN\",\"defaultValue\":\"100\""));

		// The category, name and value come in the query string of a bodiless POST. The delete
		// below identifies the property by category and name alone.
		expect(200, call("POST", kLegacyItem + "/properties.json?category=legcat&name=p1&value=v1", null, null));
		assertTrue(get(kLegacyItem + "/properties.json").body.contains("{\"name\":\"p1\",\"category\":\"legcat\",\"value\":\"v1\"}"));
		expect(200, call("DELETE", kLegacyItem + "/properties.json?category=legcat&name=p1", null, null));
		assertTrue(!get(kLegacyItem + "/properties.json").body.contains("legcat"));
		// A category without a name and value answers 400.
		expect(400, call("POST", kLegacyItem + "/properties.json?category=legcat", null, null));
		expect(400, call("PUT", kLegacyItem + "/parameters.json", null, null));
	}

	@Test
	void resourcesAreUploadedListedFetchedAndRemoved() throws Exception {
		// Clears posted.txt left by an earlier run. put.txt is removed at the end of this test.
		call("DELETE", kLegacyItem + "/resources/posted.txt", null, null);
		expect(200, call("PUT", kLegacyItem + "/resources/put.txt", kOctets, "put body"));
		// Resources use the multipart field "resource", where items use "item".
		expect(200, multipart(kLegacyItem + "/resources.json", "resource", null, "posted.txt", "file", "posted.txt", "posted body"));
		String list = expect(200, get(kLegacyItem + "/resources.json")).body;
		assertTrue(list.contains("\"uri\":\"/fmerest/repositories/LegacyTests/bridges/resources/posted.txt\""), list);
		assertEquals("put body", expect(200, get(kLegacyItem + "/resources/put.txt")).body);
		assertEquals("posted body", get(kLegacyItem + "/resources/posted.txt").body);
		expect(200, call("DELETE", kLegacyItem + "/resources/put.txt", null, null));
		expect(404, get(kLegacyItem + "/resources/put.txt"));
		// A PUT on the collection, which names no file, answers 400.
		expect(400, call("PUT", kLegacyItem + "/resources.json", kOctets, "no name"));
	}

	@Test
	void workspaceRunsAndIsRegisteredWithServices() throws Exception {
		// With MIN_SPAN at its default of 100, one feature is output. The POST below with
		// MIN_SPAN=50 expects 2. Both counts come back as strings.
		JSONObject result = doc(expect(200, get(kLegacyItem + "/run.json?TAG=legacy"))).getJSONObject("fmeTransformationResult");
		assertEquals("SUCCESS", result.getString("jobStatus"));
		assertEquals("1", result.getJSONObject("allProperties").getString("NumFeaturesOutput"));
		result = doc(expect(200, form("POST", kLegacyItem + "/run.json", "TAG=legacy&MIN_SPAN=50"))).getJSONObject("fmeTransformationResult");
		assertEquals("2", result.getJSONObject("allProperties").getString("NumFeaturesOutput"));
		// Only jobStatus is checked here. Leaving out TAG makes the run report FME_FAILURE.
		assertEquals("FME_FAILURE", doc(get(kLegacyItem + "/run.json")).getJSONObject("fmeTransformationResult").getString("jobStatus"));
		// In async mode no result is returned. Instead the answer carries a numeric jobID greater
		// than zero.
		String job = doc(expect(200, get(kLegacyItem + "/run.json?TAG=a&opt_servicemode=async"))).getString("jobID");
		assertTrue(Long.parseLong(job) > 0);
		// An unknown service mode answers 400.
		expect(400, get(kLegacyItem + "/run.json?TAG=a&opt_servicemode=later"));
		// A registration with no service name answers 400.
		expect(400, get(kLegacyItem + "/registration.json"));

		// Registering adds the service's run URI to the item's description, and the DELETE removes
		// it again.
		expect(200, call("PUT", kLegacyItem + "/registration/fmedatastreaming.json", null, null));
		assertTrue(get(kLegacyItem + ".json").body.contains("\"uri\":\"/fmerest/repositories/LegacyTests/bridges/fmedatastreaming\""));
		expect(200, call("DELETE", kLegacyItem + "/registration/fmedatastreaming.json", null, null));
		assertTrue(!get(kLegacyItem + ".json").body.contains("fmedatastreaming"));
		expect(404, call("PUT", kLegacyItem + "/registration/noservice.json", null, null));
	}

	@Test
	void serviceRunIsForwardedWithTheCallersCredentials() throws Exception {
		// the service's address: this application's repositories, which ask for sign-in
		expect(204, form("PUT", "/v3/services/fmekmllink/URL", "value=" + base() + "/repositories"));
		// A 200 whose body holds the workspace text shows that the forwarded call got past the
		// sign-in which /repositories asks for.
		assertTrue(expect(200, get(kLegacyItem + "/fmekmllink/run.json?MIN_SPAN=50")).body.contains("title = Bridges"));
	}

	@Test
	void itemServicePropertiesAreSetAndRemoved() throws Exception {
		JSONObject service = doc(expect(200, get(kLegacyItem + "/fmejobsubmitter.json"))).getJSONObject("itemService");
		assertEquals("WORKSPACE", service.getJSONObject("item").getString("type"));
		// The POST gives no category. The XML below shows it stored as
		// fmejobsubmitter_FMEUSERPROPDATA.
		expect(200, form("POST", kLegacyItem + "/fmejobsubmitter/properties.json", "name=LEG_P&value=leg"));
		String props = expect(200, get(kLegacyItem + "/fmejobsubmitter/properties.xml")).body;
		assertTrue(props.contains("<property><name>LEG_P</name><category>fmejobsubmitter_FMEUSERPROPDATA</category><value>leg</value></property>"), props);
		expect(200, call("DELETE", kLegacyItem + "/fmejobsubmitter/properties/LEG_P.json", null, null));
		assertTrue(!get(kLegacyItem + "/fmejobsubmitter/properties.json").body.contains("LEG_P"));
		// A name without a value answers 400.
		expect(400, form("POST", kLegacyItem + "/fmejobsubmitter/properties.json", "name=LEG_P"));
		// The item has no WMS registration, so the path answers 404.
		expect(404, get(kLegacyItem + "/WMS.json"));
	}

	@Test
	void schedulesAreCreatedToggledAndRemoved() throws Exception {
		// A schedule is identified by its category and name, passed as query parameters.
		String task = "?category=LegacyCat&name=nightly";
		call("DELETE", kLegacyItem + "/schedule.json" + task, null, null);
		// The expression is URL-encoded, with + for a space and %3F for ?, so it arrives as the
		// string checked below.
		expect(200, form("POST", kLegacyItem + "/schedule.json", "category=LegacyCat&name=nightly&expression=0+0+2+*+*+%3F"));
		JSONObject listed = doc(expect(200, get(kLegacyItem + "/schedule.json"))).getJSONObject("tasks").getJSONObject("task");
		assertEquals("0 0 2 * * ?", listed.getJSONObject("trigger").getString("expression"));
		// The stored request points at the repository, the item and the file name.
		assertEquals("LegacyTests/bridges/bridges.fmw",
				doc(expect(200, get(kLegacyItem + "/schedule/request.json" + task))).getJSONObject("fmeTransformationRequest").getString("workspacePath"));
		expect(200, call("POST", kLegacyItem + "/schedule/disable.json" + task, null, null));
		assertEquals(false, doc(get(kLegacyItem + "/schedule.json" + task)).getJSONObject("task").getBoolean("isEnabled"));
		expect(200, call("DELETE", kLegacyItem + "/schedule.json" + task, null, null));
		expect(404, get(kLegacyItem + "/schedule.json" + task));
		// Three cases answer 400: a schedule without a name, a startTime that is not a usable
		// time, and a delete that names no task.
		expect(400, form("POST", kLegacyItem + "/schedule.json", "category=LegacyCat"));
		expect(400, form("POST", kLegacyItem + "/schedule.json", "category=LegacyCat&name=n&startTime=tomorrow"));
		expect(400, call("DELETE", kLegacyItem + "/schedule.json", null, null));
	}
}
