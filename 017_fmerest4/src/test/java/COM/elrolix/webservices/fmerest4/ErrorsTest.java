/*
 * Checks that the REST API refuses requests it cannot authenticate or accept, and which status and
 * JSON message each refusal carries. The sign-in cases cover missing and wrong credentials,
 * unknown tokens, and tokens that the core server's security manager makes, disables or lets
 * expire. The remaining cases cover validation failures (400), well-formed but unacceptable
 * requests (422), name conflicts (409) and missing records (404).
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/** Sign-in failures, bad requests and their error bodies. */
class ErrorsTest extends RestApiTest {

	@Test
	void signInIsRequired() throws Exception {
		// Without credentials, the 401 challenge must offer the fmetoken scheme among its
		// WWW-Authenticate values, and the body still carries a JSON message.
		mvc.perform(get("/accounts")).andExpect(status().isUnauthorized())
			.andExpect(header().stringValues("WWW-Authenticate", hasItem(containsString("fmetoken"))))
			.andExpect(jsonPath("$.message").value(containsString("Credentials were not supplied")));
		mvc.perform(get("/accounts").with(httpBasic("admin", "wrong"))).andExpect(status().isUnauthorized())
			.andExpect(jsonPath("$.message").value(containsString("wrong")));
		// A token the core server never issued is refused with a message that mentions the token.
		mvc.perform(get("/accounts").with(token("no-such-token"))).andExpect(status().isUnauthorized())
			.andExpect(jsonPath("$.message").value(containsString("token")));
	}

	/** A token the core server makes (as the token services do) signs in until it is disabled or expires. */
	@Test
	void tokensSignIn() throws Exception {
		IFMESecurityManager security = core().getSecurityManager();
		String name = unique("token");
		// The fourth argument is the lifetime in seconds: 600 outlasts the test, while the later
		// value of 1 runs out during the 1100 ms sleep.
		String token = security.addUserToken("admin", security.createUserToken(name, null, null, 600, false, true, FMETokenType.USER));
		mvc.perform(get("/accounts").with(token(token))).andExpect(status().isOk());
		// The same token is also accepted as the fmetoken query parameter in place of the
		// Authorization header.
		mvc.perform(get("/accounts").param("fmetoken", token)).andExpect(status().isOk());
		// The token is disabled by the name it was created under, not by its value.
		security.disableUserToken("admin", name);
		mvc.perform(get("/accounts").with(token(token))).andExpect(status().isUnauthorized());
		String expiring = security.addUserToken("admin", security.createUserToken(unique("token"), null, null, 1, false, true, FMETokenType.USER));
		mvc.perform(get("/accounts").with(token(expiring))).andExpect(status().isOk());
		// Sleeping 1100 ms rather than 1000 leaves a margin past the one-second lifetime, so the
		// next request falls after expiry.
		Thread.sleep(1100);
		mvc.perform(get("/accounts").with(token(expiring))).andExpect(status().isUnauthorized());
	}

	@Test
	void badRequestsAreRejectedWithTheirReason() throws Exception {
		// A blank name gives a generic message, and the reason sits under details, keyed by the
		// field name.
		mvc.perform(post("/accounts").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\",\"fullName\":\"X\","
			+ "\"password\":\"p\",\"enabled\":true,\"sharingEnabled\":true,\"passwordChangeNeeded\":false}").with(admin()))
			.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("Parameter Validation Failed"))
			.andExpect(jsonPath("$.details.name").value("The account name must not be blank."));
		// Accounts cap limit at 1000, while the job-count metric below caps it at 5000, so each
		// endpoint keeps its own bound.
		mvc.perform(get("/accounts").param("limit", "1001").with(admin())).andExpect(status().isBadRequest())
			.andExpect(jsonPath("$.message").value(containsString("The limit must be at most 1000.")));
		mvc.perform(get("/metrics/jobcount").param("start", "2021-03-01T00:00:00.000Z").param("end", "2021-03-02T00:00:00.000Z")
			.param("interval", "hour").param("type", "submitted").param("limit", "5001").with(admin()))
			.andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value(containsString("at most 5000")));
		// An unknown status value is a malformed request (400), while two known statuses together
		// are well formed but refused (422).
		mvc.perform(get("/jobs").param("status", "nosuchstatus").with(admin())).andExpect(status().isBadRequest())
			.andExpect(jsonPath("$.message").value(containsString("nosuchstatus")));
		mvc.perform(get("/jobs").param("status", "queued", "success").with(admin()))
			.andExpect(status().isUnprocessableEntity());
		// Only the priority reason is asserted; 11 is one past the maximum of 10.
		mvc.perform(post("/queues").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\" \",\"priority\":11}")
			.with(admin())).andExpect(status().isBadRequest())
			.andExpect(jsonPath("$.details.priority").value("The queue priority must be at most 10."));
	}

	@Test
	void conflictsAndMissingRecords() throws Exception {
		// ADMIN differs from the existing admin account only by case, and the 409 shows that
		// account names clash regardless of case.
		mvc.perform(post("/accounts").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"ADMIN\",\"fullName\":\"X\","
			+ "\"password\":\"p\",\"enabled\":true,\"sharingEnabled\":true,\"passwordChangeNeeded\":false}").with(admin()))
			.andExpect(status().isConflict());
		mvc.perform(get("/jobs/424242").with(admin())).andExpect(status().isNotFound())
			.andExpect(jsonPath("$.message").value("The job 424242 does not exist."));
		mvc.perform(get("/resources/connections/NO_SUCH_RESOURCE").with(admin())).andExpect(status().isNotFound());
		// A slash in the connection name is refused with 422, and the message quotes the name.
		mvc.perform(post("/resources/connections").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"bad/name\","
			+ "\"displayName\":\"Bad\",\"type\":\"AWS_S3\",\"properties\":[{\"name\":\"ACCESS_KEY_ID\",\"value\":\"A\"},"
			+ "{\"name\":\"SECRET_ACCESS_KEY\",\"value\":\"S\"}]}").with(admin())).andExpect(status().isUnprocessableEntity())
			.andExpect(jsonPath("$.message").value(containsString("bad/name")));
		// A FILE connection with an empty property list is refused too.
		mvc.perform(post("/resources/connections").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"local\","
			+ "\"displayName\":\"Local\",\"type\":\"FILE\",\"properties\":[]}").with(admin()))
			.andExpect(status().isUnprocessableEntity());
	}
}
