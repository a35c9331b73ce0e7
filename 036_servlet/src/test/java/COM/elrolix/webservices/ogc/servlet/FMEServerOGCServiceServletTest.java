/*
 * Runs the OGC servlet in a container against a test repository. It checks WMS and WFS answers,
 * version choice, axis order, error reports, basic authentication and the plug-in folder watcher.
 * The setup copies the example workspaces and a stored capabilities document into the repository
 * folder and clears what an earlier run left in the OSGi cache and plug-in folder. It then deploys
 * and polls until the operation bundles answer. Tests share one container and run by their Order
 * values, not by source order, so the folder watcher test must leave the start's bundles installed
 * for the test after it.
 */
package COM.elrolix.webservices.ogc.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import COM.elrolix.start.Container;
import COM.elrolix.webservices.ogc.servlet.plugin.TestPluginActivator;

/**
 * The OGC service as the program deploys it (/fmeogc): the servlet starts the embedded Felix, whose
 * folder watcher installs the operation bundles that the start put into the plug-in folder
 * (data/ogc/plugins). The example workspaces (src/test/workspaces, in the core stand-in's format)
 * are copied into the repository "ogctests".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FMEServerOGCServiceServletTest {
	/**
	 * One container serves all the tests through these static fields; base_ ends in /ogc/, so
	 * paths start with the repository name.
	 */
	private static Container container_;
	private static String base_;

	/** The town of roads.fmw, and a box beside it. */
	private static final String kTown = "-123.2,49.1,-123.0,49.3", kBeside = "-122.2,49.1,-122.0,49.3";

	/** The plug-in bundle the folder watcher test drops. */
	private static final File kPlugin = new File("data/ogc/plugins/testplugin.jar");

	@BeforeAll
	static void start() throws Exception {
		Path repository = Paths.get("data/repositories/ogctests");
		// The stored capabilities document sits in the workspace item's resources folder, which is
		// created first so the copy has a target.
		Files.createDirectories(repository.resolve(".items/city.fmw/resources"));
		for (String name : new String[] { "roads.fmw", "city.fmw" }) {
			Files.copy(Paths.get("036_servlet/src/test/workspaces", name), repository.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.copy(Paths.get("036_servlet/src/test/workspaces/city_capabilities.xml"),
				repository.resolve(".items/city.fmw/resources/city_capabilities.xml"), StandardCopyOption.REPLACE_EXISTING);

		container_ = new Container(0);
		// a run that was not stopped leaves its bundles in the OSGi cache and the plug-in folder
		Files.deleteIfExists(kPlugin.toPath());
		try (Stream<Path> cache = Files.walk(Paths.get("data/ogc/cache"))) {
			// Reverse order deletes children before their folders, and keeping paths of three
			// names spares data/ogc/cache itself; e.g. data/ogc/cache/x is deleted and the cache
			// folder stays.
			cache.sorted(Comparator.reverseOrder()).filter(p -> p.getNameCount() > 3).forEach(p -> p.toFile().delete());
		}
		container_.deploy("036_servlet/src/main/webapp", "/fmeogc");
		container_.start();
		base_ = "http://localhost:" + container_.getPort() + "/fmeogc/ogc/";
		// the folder watcher installs the bundles right after the start
		long end = System.currentTimeMillis() + 30000;
		// Ready only when both the WFS GetFeature and the WMS GetFeatureInfo operations appear in
		// their capabilities, polled every 200 ms for at most 30 s.
		while (!(get("ogctests/roads.fmw?SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.1.0").body.contains("name=\"GetFeature\"")
				&& get("ogctests/roads.fmw?SERVICE=WMS&REQUEST=GetCapabilities&VERSION=1.1.1").body.contains("<GetFeatureInfo>"))) {
			assertTrue(System.currentTimeMillis() < end, "the plug-in bundles were not installed");
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		container_.stop();
	}

	/**
	 * Reads the whole answer at once: the status, the type, the challenge header, and the body
	 * both as bytes and as UTF-8 text, taken from the error stream for 400 and above.
	 */
	private static final class Answer {
		final int status;
		final String type;
		final byte[] bytes;
		final String body;
		final String challenge;

		Answer(HttpURLConnection c) throws IOException {
			status = c.getResponseCode();
			type = c.getContentType();
			challenge = c.getHeaderField("WWW-Authenticate");
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The error stream can be null when an error has no body; the answer then has empty
			// bytes.
			if (in != null) {
				try (InputStream i = in) {
					byte[] buf = new byte[4096];
					for (int n; (n = i.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
			}
			bytes = out.toByteArray();
			body = new String(bytes, StandardCharsets.UTF_8);
		}
	}

	private static Answer get(String path) throws IOException {
		return new Answer((HttpURLConnection) new URL(base_ + path).openConnection());
	}

	private static Answer roads(String query) throws IOException {
		return get("ogctests/roads.fmw?" + query);
	}

	/** The answer is an OGC exception report with the code. */
	private static void assertReport(String code, Answer a) {
		// Exception reports come with status 200, so the code is looked for in the body, e.g.
		// <Exception code="MissingParameterValue">.
		assertEquals(200, a.status);
		assertTrue(a.body.contains("<ExceptionReport") && a.body.contains("<Exception code=\"" + code + "\">"), a.body);
	}

	@Test
	@Order(1)
	void wmsGetCapabilities() throws Exception {
		// Version 1.1.1 answers in the unprefixed WMT_MS_Capabilities form; 1.3.0 below uses the
		// wms prefix and CRS instead of SRS.
		Answer v111 = roads("SERVICE=WMS&REQUEST=GetCapabilities&VERSION=1.1.1");
		assertTrue(v111.type.startsWith("text/xml"), v111.type);
		assertTrue(v111.body.contains("<WMT_MS_Capabilities updateSequence=\"0\" version=\"1.1.1\">"), v111.body);
		assertTrue(v111.body.contains("<Layer><Name>roads</Name><Title>roads</Title><SRS>EPSG:4326</SRS>"), v111.body);
		assertTrue(v111.body.contains("<LatLonBoundingBox maxx=\"-123.0\" maxy=\"49.3\" minx=\"-123.2\" miny=\"49.1\"/>"), v111.body);
		// GetMap offers the format of the workspace's PNGRASTER writer
		assertTrue(v111.body.contains("<GetMap><Format>image/png</Format>"), v111.body);

		Answer v130 = roads("SERVICE=WMS&REQUEST=GetCapabilities&VERSION=1.3.0");
		assertTrue(v130.body.contains("<wms:WMS_Capabilities version=\"1.3.0\""), v130.body);
		assertTrue(v130.body.contains("<wms:CRS>EPSG:4326</wms:CRS>") && v130.body.contains("<wms:westBoundLongitude>-123.2</wms:westBoundLongitude>"), v130.body);
		assertTrue(v130.body.indexOf("<wms:GetCapabilities>") < v130.body.indexOf("<wms:GetMap>")
				&& v130.body.indexOf("<wms:GetMap>") < v130.body.indexOf("<wms:GetFeatureInfo>"), v130.body);
	}

	@Test
	@Order(2)
	void wmsGetMap() throws Exception {
		// Asking for 64 by 48 pixels must give an image of exactly that size, with rivers
		// requested alongside roads in one LAYERS list.
		Answer a = roads("SERVICE=WMS&REQUEST=GetMap&VERSION=1.3.0&LAYERS=roads,rivers&STYLES=&CRS=EPSG:4326&BBOX=" + kTown
				+ "&WIDTH=64&HEIGHT=48&FORMAT=image/png&TRANSPARENT=TRUE");
		assertEquals(200, a.status);
		assertEquals("image/png", a.type);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(a.bytes));
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
	}

	@Test
	@Order(3)
	void wmsGetFeatureInfo() throws Exception {
		// pixel (100, 150) of a 200 x 200 map of the town lies where Oak Ave crosses the river
		String query = "SERVICE=WMS&REQUEST=GetFeatureInfo&VERSION=1.1.1&QUERY_LAYERS=roads&SRS=EPSG:4326&BBOX=" + kTown
				+ "&WIDTH=200&HEIGHT=200&X=100&Y=150";
		// Without INFO_FORMAT the answer is XML, with the feature's fields as attributes.
		Answer xml = roads(query);
		assertTrue(xml.type.startsWith("text/xml"), xml.type);
		assertTrue(xml.body.contains("<FeatureInfoResponse><FIELDS lanes=\"4\" name=\"Oak Ave\"/></FeatureInfoResponse>"), xml.body);

		Answer json = roads(query + "&INFO_FORMAT=application/json");
		assertTrue(json.type.startsWith("application/json"), json.type);
		JSONArray features = new JSONArray(json.body);
		assertEquals(1, features.length());
		assertEquals("Oak Ave", features.getJSONObject(0).getString("name"));

		Answer plain = roads(query + "&INFO_FORMAT=text/plain");
		assertTrue(plain.type.startsWith("text/plain"), plain.type);
		// text/plain carries the same JSON text as application/json; only the content type
		// differs.
		assertEquals(json.body, plain.body);
	}

	@Test
	@Order(4)
	void wfsGetCapabilities() throws Exception {
		Answer v100 = roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.0.0");
		assertTrue(v100.body.contains("<WFS_Capabilities version=\"1.0.0\""), v100.body);
		assertTrue(v100.body.contains("<FeatureType><Name>gml2:rivers</Name>") && v100.body.contains("<Name>gml2:roads</Name>"), v100.body);
		assertTrue(v100.body.contains("<SRS>EPSG:4326</SRS><LatLongBoundingBox maxx=\"-123.0\" maxy=\"49.3\" minx=\"-123.2\" miny=\"49.1\"/>"), v100.body);

		Answer v110 = roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.1.0");
		assertTrue(v110.body.contains("<wfs:WFS_Capabilities updateSequence=\"0\" version=\"1.1.0\""), v110.body);
		assertTrue(v110.body.contains("<wfs:Name>fme:roads</wfs:Name>") && v110.body.contains("<ows:LowerCorner>-123.2 49.1</ows:LowerCorner>"), v110.body);
		// the operations in the order of WFS_CAPABILITIESORDER
		int getCapabilities = v110.body.indexOf("<ows:Operation name=\"GetCapabilities\">");
		int describe = v110.body.indexOf("<ows:Operation name=\"DescribeFeatureType\">");
		int getFeature = v110.body.indexOf("<ows:Operation name=\"GetFeature\">");
		assertTrue(0 < getCapabilities && getCapabilities < describe && describe < getFeature, v110.body);
	}

	@Test
	@Order(5)
	void wfsDescribeFeatureType() throws Exception {
		Answer a = roads("SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.1.0&TYPENAME=fme:roads");
		assertTrue(a.body.contains("<element name=\"roads\" substitutionGroup=\"gml:_Feature\" type=\"fme:roadsType\"/>"), a.body);
		assertTrue(a.body.contains("<element minOccurs=\"0\" name=\"lanes\" type=\"integer\"/>"), a.body);
		assertFalse(a.body.contains("rivers"), a.body);
	}

	@Test
	@Order(6)
	void wfsGetFeature() throws Exception {
		Answer features = roads("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=fme:roads&BBOX=" + kTown);
		assertTrue(features.type.startsWith("text/xml"), features.type);
		assertTrue(features.body.contains("<fme:name>Main St</fme:name>") && features.body.contains("<fme:name>Oak Ave</fme:name>"), features.body);
		assertTrue(features.body.contains("srsName=\"EPSG:4326\""), features.body);

		// no feature in the box: an empty collection
		Answer none = roads("SERVICE=WFS&REQUEST=GetFeature&VERSION=1.1.0&TYPENAME=fme:roads&BBOX=" + kBeside);
		// An empty collection is one self-closing element, hence the check on how the body ends.
		assertTrue(none.body.contains("<gml:FeatureCollection ") && none.body.trim().endsWith("/>"), none.body);
	}

	/** A stored capabilities document, and the CityGML schema of the OGC resources. */
	@Test
	@Order(7)
	void storedDocumentsAndCityGml() throws Exception {
		Answer stored = get("ogctests/city.fmw?SERVICE=WFS&REQUEST=GetCapabilities");
		// The stored document comes back unchanged, compared as UTF-8 text, instead of one built
		// from the workspace.
		assertEquals(new String(Files.readAllBytes(Paths.get("036_servlet/src/test/workspaces/city_capabilities.xml")), StandardCharsets.UTF_8), stored.body);

		Answer schema = get("ogctests/city.fmw?SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.1.0");
		// DescribeFeatureType of city.fmw answers with the CityGML schema, recognised by its
		// target namespace and its CityModel element.
		assertTrue(schema.body.contains("targetNamespace=\"http://www.opengis.net/citygml/1.0\"") && schema.body.contains("name=\"CityModel\""), schema.body);
	}

	/** VERSION: none gives the highest, another the nearest lower one, within the supported range. */
	@Test
	@Order(8)
	void versionNegotiation() throws Exception {
		// With no VERSION, WFS gives its highest, 1.1.0. 1.0.5 gives the nearest lower one, 1.0.0.
		// 0.9 lies below the range and gets the lowest, 1.0.0. WMS 1.2.0 falls to 1.1.1. 2.0 is
		// above all and gets 1.3.0, even with parameter names and values in lower case.
		assertTrue(roads("SERVICE=WFS&REQUEST=GetCapabilities").body.contains("version=\"1.1.0\""));
		assertTrue(roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.0.5").body.contains("<WFS_Capabilities version=\"1.0.0\""));
		assertTrue(roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=0.9").body.contains("<WFS_Capabilities version=\"1.0.0\""));
		assertTrue(roads("SERVICE=WMS&REQUEST=GetCapabilities&VERSION=1.2.0").body.contains("<WMT_MS_Capabilities updateSequence=\"0\" version=\"1.1.1\">"));
		assertTrue(roads("service=wms&request=getcapabilities&version=2.0").body.contains("<wms:WMS_Capabilities version=\"1.3.0\""));
	}

	/** A BBOX in a latitude-first CRS (srs/gml_keywords.xml) is swapped before it reaches the job. */
	@Test
	@Order(9)
	void bboxAxisOrder() throws Exception {
		String latitudeFirst = "49.1,-123.2,49.3,-123.0";
		// With the latitude-first CRS, the box is swapped to longitude first and finds Main St.
		// With no CRS, the same numbers are taken as longitude first, fall outside the town and
		// give an empty collection.
		assertTrue(roads("SERVICE=WFS&REQUEST=GetFeature&TYPENAME=roads&BBOX=" + latitudeFirst + ",urn:ogc:def:crs:EPSG::4326").body.contains("Main St"));
		assertTrue(roads("SERVICE=WFS&REQUEST=GetFeature&TYPENAME=roads&BBOX=" + latitudeFirst).body.trim().endsWith("/>"));
		// a projected CRS keeps its order
		assertTrue(roads("SERVICE=WFS&REQUEST=GetFeature&TYPENAME=roads&BBOX=" + kTown + ",urn:ogc:def:crs:EPSG::26910").body.contains("Main St"));
	}

	@Test
	@Order(10)
	void requestErrors() throws Exception {
		// A request with no parameters at all gives InvalidParameterValue, while a missing path or
		// a missing REQUEST gives MissingParameterValue.
		assertReport("InvalidParameterValue", get("ogctests/roads.fmw"));
		// the path names no repository and workspace
		assertReport("MissingParameterValue", new Answer((HttpURLConnection) new URL(base_.replace("/ogc/", "/?SERVICE=WMS&REQUEST=GetCapabilities")).openConnection()));
		assertReport("MissingParameterValue", roads("SERVICE=WMS"));
		// GetLegendGraphic has no registered operation, so the host reports OperationNotSupported.
		assertReport("OperationNotSupported", roads("SERVICE=WMS&REQUEST=GetLegendGraphic"));
		assertReport("InvalidParameterValue", roads("SERVICE=WMS&REQUEST=GetCapabilities&VERSION=latest"));
		assertReport("InvalidParameterValue", roads("SERVICE=WFS&REQUEST=GetFeature&MAXFEATURES=many"));
		// A workspace that is not in the repository gives NoApplicableCode for both operations.
		assertReport("NoApplicableCode", get("ogctests/nowhere.fmw?SERVICE=WFS&REQUEST=DescribeFeatureType"));
		assertReport("NoApplicableCode", get("ogctests/nowhere.fmw?SERVICE=WFS&REQUEST=GetFeature&TYPENAME=roads"));

		String getMap = "SERVICE=WMS&REQUEST=GetMap&VERSION=1.1.1&SRS=EPSG:4326&WIDTH=64&HEIGHT=48";
		// The GetMap failures are: no LAYERS, a format the workspace does not offer, a BBOX of
		// three numbers, and a WIDTH that is not a number.
		assertReport("MissingParameterValue", roads(getMap + "&FORMAT=image/png"));
		assertReport("InvalidParameterValue", roads(getMap + "&LAYERS=roads&FORMAT=image/tiff"));
		assertReport("InvalidParameterValue", roads(getMap + "&LAYERS=roads&FORMAT=image/png&BBOX=-123.2,49.1,-123.0"));
		assertReport("InvalidParameterValue", roads("SERVICE=WMS&REQUEST=GetMap&LAYERS=roads&FORMAT=image/png&WIDTH=wide"));

		String getFeatureInfo = "SERVICE=WMS&REQUEST=GetFeatureInfo&QUERY_LAYERS=roads&WIDTH=200&HEIGHT=200&X=20&Y=100";
		// A non-numeric X, a zero WIDTH and an unsupported INFO_FORMAT all give
		// InvalidParameterValue.
		assertReport("InvalidParameterValue", roads(getFeatureInfo.replace("X=20", "X=left")));
		assertReport("InvalidParameterValue", roads(getFeatureInfo.replace("WIDTH=200", "WIDTH=0")));
		assertReport("InvalidParameterValue", roads(getFeatureInfo + "&INFO_FORMAT=text/html"));

		// no parser reads XML bodies
		HttpURLConnection post = (HttpURLConnection) new URL(base_ + "ogctests/roads.fmw").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "text/xml");
		try (OutputStream out = post.getOutputStream()) {
			out.write("<GetCapabilities service=\"WFS\"/>".getBytes(StandardCharsets.UTF_8));
		}
		// The host finds no parser named text/xml and answers OptionNotSupported.
		assertReport("OptionNotSupported", new Answer(post));
	}

	/** Basic credentials, when a request carries them, replace the default account. */
	@Test
	@Order(11)
	void basicAuthentication() throws Exception {
		// Wrong credentials do not fall back to the default account: the answer is 401 with a
		// Basic challenge.
		HttpURLConnection c = (HttpURLConnection) new URL(base_ + "ogctests/roads.fmw?SERVICE=WFS&REQUEST=GetCapabilities").openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8)));
		Answer a = new Answer(c);
		assertEquals(401, a.status);
		assertTrue(a.challenge.startsWith("Basic"), a.challenge);
	}

	/** A question mark in a parameter value keeps the parameters before it. */
	@Test
	@Order(13)
	void questionMarkInValue() throws Exception {
		// The parameters ahead of LABEL still select the WFS 1.1.0 capabilities.
		Answer a = roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.1.0&LABEL=why?");
		assertTrue(a.body.contains("<wfs:WFS_Capabilities "), a.body);
	}

	/** The folder watcher installs, updates and removes a plug-in bundle dropped into its folder. */
	@Test
	@Order(12)
	void folderWatcher() throws Exception {
		// Runs as Order 12, before questionMarkInValue, which sits above it but carries 13.
		// Version 1.0.0, then 2.0.0 in the same file, then deleting the file must each show in the
		// Version answer; the finally removes the jar even when a wait fails.
		try {
			writePlugin("1.0.0");
			awaitAnswer("<Plugin version=\"1.0.0\"/>");
			writePlugin("2.0.0");
			awaitAnswer("<Plugin version=\"2.0.0\"/>");
			assertTrue(kPlugin.delete());
			// With the bundle gone, no operation answers SERVICE=PLUGIN, so the host reports
			// OperationNotSupported.
			awaitAnswer("<Exception code=\"OperationNotSupported\">");
		} finally {
			kPlugin.delete();
		}
		// the bundles of the start stay installed
		assertTrue(roads("SERVICE=WFS&REQUEST=GetCapabilities&VERSION=1.1.0").body.contains("name=\"GetFeature\""));
	}

	private static void awaitAnswer(String expected) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		String body;
		// Polls the plug-in's Version operation every 200 ms for up to 30 s; on timeout the test
		// fails and shows the last body.
		while (!(body = roads("SERVICE=PLUGIN&REQUEST=Version").body).contains(expected)) {
			assertTrue(System.currentTimeMillis() < end, body);
			Thread.sleep(200);
		}
	}

	/** A bundle of TestPluginActivator, with the version; written aside, then moved in. */
	private static void writePlugin(String version) throws IOException {
		// The manifest makes the jar an OSGi bundle with TestPluginActivator as its activator; the
		// tests expect the Version answer to show its Bundle-Version.
		Manifest manifest = new Manifest();
		Attributes headers = manifest.getMainAttributes();
		headers.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		headers.putValue("Bundle-ManifestVersion", "2");
		headers.putValue("Bundle-SymbolicName", "COM.elrolix.webservices.ogc.servlet.plugin");
		headers.putValue("Bundle-Version", version);
		headers.putValue("Bundle-Activator", TestPluginActivator.class.getName());
		// Import-Package lists every outside package the activator's class needs, since the bundle
		// carries only that one class.
		headers.putValue("Import-Package", "org.osgi.framework,COM.elrolix.webservices.ogc.serviceinterfaces,"
				+ "COM.elrolix.webservices.ogc.communication.interfaces,COM.elrolix.webservices.ogc.communication.impl,"
				+ "COM.elrolix.webservices.ogc.exceptions,javax.xml.parsers,org.w3c.dom");
		// The class file is found on the test class path by its package path, e.g. a/b/C.class for
		// the class a.b.C.
		String entry = TestPluginActivator.class.getName().replace('.', '/') + ".class";
		File written = new File(kPlugin.getPath() + ".part");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(written), manifest);
				InputStream in = TestPluginActivator.class.getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		// The jar is written under .part and then moved, so testplugin.jar appears only once it is
		// complete; REPLACE_EXISTING lets version 2.0.0 take the place of 1.0.0.
		Files.move(written.toPath(), kPlugin.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
