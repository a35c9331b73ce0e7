/*
 * The base class the REST API tests extend. It boots the application with the test settings, gives
 * each test MockMvc, JDBC and transaction access, and offers helpers for signing in, building JSON
 * bodies, creating records and making unique names. The static block runs when the class is
 * loaded, before the Spring context starts. So the repository and workspace exist in the core
 * server by the time the application reads from it.
 */
package COM.elrolix.webservices.fmerest4;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The REST API v4 as the program starts it (RestApiApplication with its settings), on the test
 * database that "postgres.sh test" makes anew before the tests, driven through MockMvc with the
 * whole security chain. The administrator signs in as admin / admin. The core server (its
 * in-process stand-in) holds the example workspace Samples/roads.fmw, published before the
 * application starts, so that the core server's records in the database name it.
 */
@SpringBootTest(classes = RestApiApplication.class, properties = {
	"fmeserver.config.filepath=017_fmerest4/src/test/resources/fmeServerConfig-test.txt",
	"fmeserver.logging.filename=data/logs/fmerest4-test.log" })
@AutoConfigureMockMvc
abstract class RestApiTest {
	// The smallest job request, naming the repository and workspace that the static block
	// publishes.
	static final String kJobRequest = "{\"repository\":\"Samples\",\"workspace\":\"roads.fmw\"}";

	static {
		try {
			IFMERepositoryManager repositories = core().getRepositoryManager();
			// Both steps check first, so a repository or item left from an earlier run is kept and
			// not added twice.
			if (!repositories.repositoryExists("Samples")) {
				repositories.addRepository("Samples", "The example workspaces");
			}
			IFMERepository samples = repositories.getRepository("Samples");
			if (!samples.itemExists("roads.fmw")) {
				samples.addItem("roads.fmw", "examples/Samples/roads.fmw");
			}
		} catch (Exception e) {
			// A failure here stops every subclass from loading, instead of letting the tests run
			// without the workspace.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A session of the core server, signed in as its administrator. */
	static IFMEServerSession core() throws Exception {
		// Each call creates and initialises a new session on the core server's local port, with
		// the administrator's credentials and an empty settings map.
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(session.createServerConnectionInfo("localhost", 7071, "admin", "admin"), new HashMap<String, String>());
		return session;
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	TransactionTemplate transaction;

	/** Runs an update in its own transaction (the pool does not commit by itself). */
	void write(String sql, Object... args) {
		// The update runs inside executeWithoutResult, so it commits when the callback returns.
		transaction.executeWithoutResult(status -> jdbc.update(sql, args));
	}

	/** Signs in as the administrator. */
	static RequestPostProcessor admin() {
		return httpBasic("admin", "admin");
	}

	static RequestPostProcessor token(String token) {
		return request -> {
			// The header uses the fmetoken scheme with a token= parameter, the same scheme the 401
			// challenge names.
			request.addHeader("Authorization", "fmetoken token=" + token);
			return request;
		};
	}

	static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String json) {
		return request.contentType(MediaType.APPLICATION_JSON).content(json);
	}

	/** POSTs the JSON, expecting 201; answers the last segment of the Location. */
	String create(String path, String json) throws Exception {
		String location = mvc.perform(json(post(path), json).with(admin())).andExpect(status().isCreated()).andReturn()
			.getResponse().getHeader("Location");
		// Everything after the last slash is returned, so a Location ending in /streams/17 gives
		// 17; without a Location header this throws.
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/** A name that no other test and no earlier run uses. */
	static String unique(String prefix) {
		// Eight characters of a random UUID follow the prefix, for example queue-1a2b3c4d.
		return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
	}
}
