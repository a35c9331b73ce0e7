/*
 * Integration tests that start the catalog web service through ServiceFixture once for the class
 * and query it over HTTP as the admin. They check the repository listing and its name and item
 * type filters, the .fmc download and its schema, WPS metadata, the listing cache and the failure
 * answers. All tests share one running service and its registered items, so a test that changes
 * them must put them back.
 */
package COM.elrolix.webservices.catalog;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The catalog service (/fmecatalog) as the program's start deploys it. */
class CatalogServletTest {
	/**
	 * Shared by every test; set in start and stopped in stop.
	 */
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("008_catalog", "/fmecatalog");
		// the catalog service's own mapping of parameter types to WPS types
		IFMEService catalog = ServiceFixture.admin().getRepositoryManager().getService("fmecatalog");
		// Sets the service's mapping of the parameter types INTEGER and TEXT to WPS types before
		// any test runs. The WPS metadata test relies on it for MAX_LANES.
		FMEPropertyAccessor types = new FMEPropertyAccessor();
		types.setProperty("FMEUSERTYPE", "INTEGER", "integer");
		types.setProperty("FMEUSERTYPE", "TEXT", "text");
		catalog.updatePropertyAccessor(types);
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	private static JSONObject catalog(String query) throws Exception {
		// Fetches the JSON listing with the query appended. It fails the test with the body as the
		// message when the status isn't 200, and otherwise returns the catalog object.
		Answer answer = fixture_.get("/catalog.json" + query, "Authorization", kBasicAdmin);
		assertEquals(200, answer.status, answer.text());
		return new JSONObject(answer.text()).getJSONObject("catalog");
	}

	/** The names of the workspaces the repository element lists. */
	private static Map<String, JSONObject> workspaces(JSONObject repository) {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		// A repository with one workspace gives an object instead of an array, so it is wrapped in
		// a one-element array. With no workspace element, ws is null and the loop adds nothing.
		Object ws = repository.getJSONObject("workspaces").opt("workspace");
		JSONArray list = ws instanceof JSONArray ? (JSONArray) ws : new JSONArray().put(ws);
		for (int i = 0; ws != null && i < list.length(); i++) {
			// Keyed by workspace name; if a name repeats, the last entry wins.
			map.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
		}
		return map;
	}

	@Test
	void listingShowsTheRegisteredItemsPerRepositoryWithItsFilters() throws Exception {
		// An exact repository filter gives the single repository as an object.
		JSONObject repository = catalog("?opt_repfilter=DownloadSamples").getJSONObject("repository");
		assertEquals("DownloadSamples", repository.getString("name"));
		Map<String, JSONObject> workspaces = workspaces(repository);
		assertEquals(fixture_.url("/DownloadSamples/roads.fmw"), workspaces.get("roads.fmw").getString("url"));
		// Only registered items are listed, so counts.fmw is absent.
		assertFalse(workspaces.containsKey("counts.fmw"));
		// a prefix or suffix filter cuts the matched part off the name, unless opt_truncate=false
		assertEquals("Samples", catalog("?opt_repfilter=Download*").getJSONObject("repository").getString("name"));
		assertEquals("Down", catalog("?opt_repfilter=*loadSamples").getJSONObject("repository").getString("name"));
		assertEquals("DownloadSamples", catalog("?opt_repfilter=Download*&opt_truncate=false")
				.getJSONObject("repository").getString("name"));
		// an item type filter: the repository has no templates
		assertFalse(catalog("?opt_repfilter=DownloadSamples&opt_itemtype=template").has("repository"));
	}

	@Test
	void itemAnswersItsFmcDocumentValidAgainstTheServedSchema() throws Exception {
		Answer fmc = fixture_.get("/DownloadSamples/roads.fmw", "Authorization", kBasicAdmin);
		assertEquals(200, fmc.status);
		// The .fmw item answers as a content document attachment renamed .fmc, whose url and item
		// elements name the server and the workspace.
		assertTrue(fmc.contentType().startsWith("application/x-fme-content"), fmc.contentType());
		assertEquals("attachment; filename=\"roads.fmc\"", fmc.header("Content-Disposition"));
		assertTrue(fmc.text().contains("<url>http://localhost:8080</url>"), fmc.text());
		assertTrue(fmc.text().contains("<item>roads.fmw</item>"), fmc.text());
		Answer xsd = fixture_.get("/schemas/fmc.xsd");
		assertEquals(200, xsd.status);
		assertTrue(xsd.contentType().startsWith("application/xml"), xsd.contentType());
		// Fetches the schema from the running service and validates the .fmc body against it. A
		// mismatch makes validate throw, which fails the test.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new URL(fixture_.url("/schemas/fmc.xsd")))
				.newValidator().validate(new StreamSource(new ByteArrayInputStream(fmc.body)));
		// An unknown schema file answers 404.
		assertEquals(404, fixture_.get("/schemas/none.xsd").status);
	}

	@Test
	void wpsMetadataMapsEachParameterTypeWithTheWorkspacesOverrides() throws Exception {
		// opt_metadata=wps gives each published parameter with a wps_type; the loop below collects
		// them into a name-to-type map.
		Answer answer = fixture_.get("/DownloadSamples/roads.fmw.json?opt_metadata=wps", "Authorization", kBasicAdmin);
		assertEquals(200, answer.status, answer.text());
		JSONArray parameters = new JSONObject(answer.text()).getJSONObject("metadata").getJSONArray("parameter");
		Map<String, String> types = new HashMap<String, String>();
		for (int i = 0; i < parameters.length(); i++) {
			types.put(parameters.getJSONObject(i).getString("name"), parameters.getJSONObject(i).getString("wps_type"));
		}
		// MAX_LANES takes the integer mapping set in start; ROAD_NAME and SURVEYED_BY are expected
		// as string and unknown.
		assertEquals("integer", types.get("MAX_LANES"));
		assertEquals("string", types.get("ROAD_NAME"));
		assertEquals("unknown", types.get("SURVEYED_BY"));
	}

	@Test
	void cachedListingStaysUntilTheCacheIsReset() throws Exception {
		IFMEService catalog = ServiceFixture.admin().getRepositoryManager().getService("fmecatalog");
		String query = "?opt_repfilter=DownloadSamples";
		assertTrue(workspaces(catalog(query).getJSONObject("repository")).containsKey("roads.fmw"));
		// Deregistering roads.fmw must not change the listing at first, because the service
		// answers from its cache.
		catalog.deregisterItem("DownloadSamples", "roads.fmw");
		try {
			assertTrue(workspaces(catalog(query).getJSONObject("repository")).containsKey("roads.fmw"));
			// After /resetcache the listing is rebuilt, and a repository left with no items has no
			// repository element.
			assertEquals(200, fixture_.get("/resetcache", "Authorization", kBasicAdmin).status);
			assertFalse(catalog(query).has("repository"));
		} finally {
			// Runs even when an assertion fails. It re-registers roads.fmw and resets the cache
			// again so the other tests, which run in any order against the same service, still see
			// it.
			catalog.registerItem("DownloadSamples", "roads.fmw");
			fixture_.get("/resetcache", "Authorization", kBasicAdmin);
		}
	}

	@Test
	void unknownItemsAndPathsAnswerTheirFailure() throws Exception {
		// An unknown item answers 404 with a message naming the item.
		Answer item = fixture_.get("/DownloadSamples/nosuch.fmw.json", "Authorization", kBasicAdmin);
		assertEquals(404, item.status, item.text());
		assertTrue(item.json().getJSONObject("statusInfo").getString("message").contains("nosuch.fmw"), item.text());
		// A path with more segments than a repository and an item answers 400.
		Answer path = fixture_.get("/a/b/c.json", "Authorization", kBasicAdmin);
		assertEquals(400, path.status);
		assertTrue(path.text().contains("Invalid request"), path.text());
	}
}
