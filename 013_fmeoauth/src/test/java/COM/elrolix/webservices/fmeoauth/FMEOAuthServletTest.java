/*
 * Runs the OAuth callback servlet from 013_fmeoauth/src/main/webapp in an embedded Container and
 * checks it through plain GETs made with ServiceFixture.send. Setup registers an OAuth 1 and an
 * OAuth 2 web service once, and each run recreates the named connections "oauth one" and "oauth
 * two", giving the second the nonce "nonce-2". A test first drives the start or callback query,
 * then checks the redirect Location or the "statusInfo.status=..." text body. Last, it opens an
 * admin session to see whether the connection got an access token.
 */
package COM.elrolix.webservices.fmeoauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.start.Container;
import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

/**
 * The OAuth callback service as the program deploys it (/fmeoauth), with OAuth web services and
 * named connections kept by the core stand-in.
 */
public class FMEOAuthServletTest {
	private static final String kAuthorize = "https://provider.example.com/oauth/authorize";
	/**
	 * The servlet adds the percent-encoded connection name and a status query to this return URI.
	 * For example, "oauth one" gives kReturn + "/oauth%20one?status=success".
	 */
	private static final String kReturn = "http://localhost:8080/ui/connections";
	private static Container container_;
	private static String base_;

	@BeforeAll
	static void start() throws Exception {
		container_ = new Container(0);
		container_.deploy("013_fmeoauth/src/main/webapp", "/fmeoauth");
		container_.start();
		base_ = "http://localhost:" + container_.getPort() + "/fmeoauth/";

		IFMEServerSession admin = ServiceFixture.admin();
		IFMENamedConnectionManager nc = admin.getNamedConnectionManager();
		// Only OAuthTest1 is checked, because both services are saved together here.
		if (!nc.webServiceExists("OAuthTest1")) {
			nc.saveWebService(nc.createOAuthV1Service("OAuthTest1", "OAuth 1 test service", null, null, false, false, null, null, null, true,
				"consumer", "consumersecret", "https://provider.example.com/oauth/request_token", "https://provider.example.com/oauth/access_token", kAuthorize,
				base_), null);
			nc.saveWebService(nc.createOAuthV2Service("OAuthTest2", "OAuth 2 test service", null, null, false, false, null, null, null, true, "client",
				"clientsecret", kAuthorize, "https://provider.example.com/oauth/token", "https://provider.example.com/oauth/token", null, base_, true, false, true,
				"access_token", null, null, null, null, null, null, null, 0, null), null);
		}
		// Existing connections are removed first, so each run starts from connections without
		// tokens and the add calls below do not meet a name that is already taken.
		for (String name : new String[] { "oauth one", "oauth two" }) {
			if (nc.namedConnectionExists(name)) {
				nc.removeNamedConnection(name);
			}
		}
		nc.addNamedConnection(nc.createOAuthV1NamedConnection("oauth one", "OAuthTest1", null, null));
		IFMENamedConnection two = nc.createOAuthV2NamedConnection("oauth two", "OAuthTest2", null, null, 0, new HashMap<String, String>());
		nc.addNamedConnection(two);
		((IFMEOAuthV2Connection) two).setNonce("nonce-2");
		nc.updateNamedConnection(two);
		admin.disconnect();
	}

	@AfterAll
	static void stop() throws Exception {
		container_.stop();
	}

	private static Answer get(String query) throws IOException {
		return ServiceFixture.send("GET", base_ + "?" + query, null, null);
	}

	/**
	 * Form encoding turns a space into '+', so "oauth one" is sent as "oauth+one".
	 */
	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * The state is the JSON text as standard Base64 of its UTF-8 bytes. That can contain '+', '/'
	 * and '=', so callers pass it through enc before putting it in a query.
	 */
	private static String state(JSONObject o) {
		return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** OAuth 1: the start redirects to the provider, whose callback gets the connection its access token. */
	@Test
	void oauth1() throws Exception {
		// v=1 asks to start OAuth 1 for the named connection. The servlet answers with a redirect
		// to the provider's authorize URL carrying the request token.
		Answer start = get("v=1&name=" + enc("oauth one") + "&return_uri=" + enc(kReturn));
		assertEquals(302, start.status);
		assertTrue(start.header("Location").startsWith(kAuthorize + "?oauth_token="), start.header("Location"));
		// The request token is everything after "?oauth_token=" in the Location.
		String requestToken = start.header("Location").substring((kAuthorize + "?oauth_token=").length());

		// This simulates the provider calling back with the request token and a verifier. Success
		// is a redirect to the return URI.
		Answer callback = get("oauth_token=" + enc(requestToken) + "&oauth_verifier=verified");
		assertEquals(302, callback.status);
		assertEquals(kReturn + "/oauth%20one?status=success", callback.header("Location"));

		IFMEServerSession admin = ServiceFixture.admin();
		IFMEOAuthV1Connection connection = (IFMEOAuthV1Connection) admin.getNamedConnectionManager().getNamedConnection("oauth one");
		assertNotNull(connection.getAccessToken());
		assertNotNull(connection.getAccessTokenSecret());
		admin.disconnect();

		// the request token is used up
		assertTrue(get("oauth_token=" + enc(requestToken) + "&oauth_verifier=verified").text().contains("statusInfo.status=failure"));
	}

	/** OAuth 2: the code of the connection whose nonce the state names is exchanged for an access token. */
	@Test
	void oauth2() throws Exception {
		// The state names the return URI and the nonce of "oauth two". Those two keys are what the
		// servlet reads from it.
		String state = state(new JSONObject().put("return_uri", kReturn).put("nonce", "nonce-2"));
		Answer callback = get("code=abc123&state=" + enc(state));
		assertEquals(302, callback.status);
		assertEquals(kReturn + "/oauth%20two?status=success", callback.header("Location"));

		IFMEServerSession admin = ServiceFixture.admin();
		assertNotNull(((IFMEOAuthV2Connection) admin.getNamedConnectionManager().getNamedConnection("oauth two")).getAccessToken());
		admin.disconnect();
	}

	@Test
	void failures() throws Exception {
		Answer noReturn = get("v=1&name=" + enc("oauth one"));
		// A missing return_uri gives the failure text plus a msg line naming the parameter.
		assertEquals("statusInfo.status=failure\nmsg=The parameter return_uri is missing.\n", noReturn.text());

		// An unknown connection or request token gives the failure line alone, with no msg.
		assertEquals("statusInfo.status=failure\n", get("v=1&name=nosuchconnection&return_uri=" + enc(kReturn)).text());
		assertEquals("statusInfo.status=failure\n", get("oauth_token=unknown&oauth_verifier=v").text());

		// An OAuth 2 callback needs both code and state. Each missing one is named in the msg.
		assertTrue(get("state=x").text().contains("msg=The parameter code is missing."));
		assertTrue(get("code=abc").text().contains("msg=The parameter state is missing."));
		// The state must hold both return_uri and nonce.
		String noReturnUri = state(new JSONObject().put("nonce", "nonce-2"));
		assertTrue(get("code=abc&state=" + enc(noReturnUri)).text().contains("msg=The parameter return_uri is missing."));
		String noNonce = state(new JSONObject().put("return_uri", kReturn));
		assertTrue(get("code=abc&state=" + enc(noNonce)).text().contains("msg=The parameter nonce is missing."));
		// A nonce that no connection holds gives the bare failure.
		assertEquals("statusInfo.status=failure\n", get("code=abc&state=" + enc(state(new JSONObject().put("return_uri", kReturn).put("nonce", "other")))).text());

		// another format on request
		JSONObject json = new JSONObject(get("opt_responseformat=json").text());
		assertEquals("failure", json.getJSONObject("serviceResponse").getJSONObject("statusInfo").getString("status"));
	}
}
