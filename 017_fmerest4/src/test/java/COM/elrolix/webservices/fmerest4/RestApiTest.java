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

import org.junit.jupiter.api.BeforeEach;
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
 * whole security chain. The administrator signs in as admin / admin, or with a token of the
 * administrator that the tests record, as the token service would. The core server (its in-process
 * stand-in) holds the example workspace Samples/roads.fmw, published before the application starts,
 * so that the core server's records in the database name it.
 */
@SpringBootTest(classes = RestApiApplication.class, properties = {
	"fmeserver.config.filepath=017_fmerest4/src/test/resources/fmeServerConfig-test.txt",
	"fmeserver.logging.filename=data/logs/fmerest4-test.log" })
@AutoConfigureMockMvc
abstract class RestApiTest {
	static final UUID kAdminID = UUID.fromString("6e5d4f4c-7a1b-4b7e-9c1d-000000000003");
	static final String kAdminToken = "0123456789abcdef0123456789abcdef01234567";
	static final String kJobRequest = "{\"repository\":\"Samples\",\"workspace\":\"roads.fmw\"}";

	static {
		try {
			IFMERepositoryManager repositories = core().getRepositoryManager();
			if (!repositories.repositoryExists("Samples")) {
				repositories.addRepository("Samples", "The example workspaces");
			}
			IFMERepository samples = repositories.getRepository("Samples");
			if (!samples.itemExists("roads.fmw")) {
				samples.addItem("roads.fmw", "examples/Samples/roads.fmw");
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A session of the core server, signed in as its administrator. */
	static IFMEServerSession core() throws Exception {
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(session.createServerConnectionInfo("localhost", 7071, "admin", "admin"), new HashMap<String, String>());
		return session;
	}

	/** The two ways of signing in. */
	enum SignIn {
		basic, fmetoken
	}

	@Autowired
	MockMvc mvc;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	TransactionTemplate transaction;

	@BeforeEach
	void recordAdminToken() {
		write("INSERT INTO fme_usertoken (useraccount_id, token, name) VALUES (?, ?, 'tests') ON CONFLICT (token) DO NOTHING",
			kAdminID, kAdminToken);
	}

	/** Runs an update in its own transaction (the pool does not commit by itself). */
	void write(String sql, Object... args) {
		transaction.executeWithoutResult(status -> jdbc.update(sql, args));
	}

	static RequestPostProcessor as(SignIn signIn) {
		if (signIn == SignIn.basic) {
			return httpBasic("admin", "admin");
		}
		return token(kAdminToken);
	}

	static RequestPostProcessor token(String token) {
		return request -> {
			request.addHeader("Authorization", "fmetoken token=" + token);
			return request;
		};
	}

	static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String json) {
		return request.contentType(MediaType.APPLICATION_JSON).content(json);
	}

	/** POSTs the JSON, expecting 201; answers the last segment of the Location. */
	String create(SignIn signIn, String path, String json) throws Exception {
		String location = mvc.perform(json(post(path), json).with(as(signIn))).andExpect(status().isCreated()).andReturn()
			.getResponse().getHeader("Location");
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/** A name that no other test and no earlier run uses. */
	static String unique(String prefix) {
		return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
	}
}
