/*
 * Drives the accounts, roles and permission endpoints through MockMvc and checks their effect by
 * signing in as the accounts it creates. Each test builds its own account and role, uses the id
 * that create returns in later paths, and removes what it made at the end. In rolesAndPermissions
 * the order matters: each grant is checked by a request refused before it and allowed after it,
 * and the role is unassigned before it is deleted.
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

/** Accounts with their roles and permissions, roles, and the permission metadata. */
class AccountsRolesTest extends RestApiTest {

	/**
	 * The JSON is built by concatenation without escaping, so name and password must hold no quote
	 * or backslash; the account starts enabled, sharing enabled, with no password change needed.
	 */
	private static String account(String name, String password) {
		return "{\"name\":\"" + name + "\",\"fullName\":\"Test User\",\"email\":\"t@example.com\",\"password\":\"" + password
			+ "\",\"enabled\":true,\"sharingEnabled\":true,\"passwordChangeNeeded\":false}";
	}

	@Test
	void accountJobs() throws Exception {
		String name = unique("user");
		// The returned id goes into every later path for this account.
		String id = create("/accounts", account(name, "first-secret"));
		mvc.perform(get("/accounts/" + id).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.fullName").value("Test User"));
		// hasItem checks that the name is somewhere in the list, so other accounts already stored
		// do not affect the result.
		mvc.perform(get("/accounts").param("summary", "false").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem(name)));

		// the new account signs in with its password, and with the one it is changed to
		mvc.perform(get("/accounts/" + id).with(httpBasic(name, "first-secret"))).andExpect(status().isOk());
		// The change is made with admin credentials yet still sends the current password; no
		// content means it succeeded.
		mvc.perform(json(put("/accounts/" + id + "/password"), "{\"currentPassword\":\"first-secret\",\"newPassword\":\"second-secret\"}")
			.with(admin())).andExpect(status().isNoContent());
		// The old password now gives 401, which shows the change took effect.
		mvc.perform(get("/accounts/" + id).with(httpBasic(name, "first-secret"))).andExpect(status().isUnauthorized());

		// Changing the email also sends the current password, which is by now second-secret.
		mvc.perform(json(put("/accounts/" + id + "/email"), "{\"email\":\"new@example.com\",\"currentPassword\":\"second-secret\"}")
			.with(admin())).andExpect(status().isNoContent());
		mvc.perform(json(put("/accounts/" + id + "/passwordchangeneeded"), "{\"passwordChangeNeeded\":true}").with(admin()))
			.andExpect(status().isNoContent());
		mvc.perform(get("/accounts/" + id).with(admin())).andExpect(jsonPath("$.email").value("new@example.com"))
			.andExpect(jsonPath("$.passwordChangeNeeded").value(true));

		// a disabled account cannot sign in
		mvc.perform(json(put("/accounts/" + id + "/enable"), "{\"enabled\":false}").with(admin())).andExpect(status().isNoContent());
		// Disabling the account turns sign-in with its current password into 401.
		mvc.perform(get("/accounts").with(httpBasic(name, "second-secret"))).andExpect(status().isUnauthorized());

		// The full update body has no name or password, and it sets enabled back to true, so the
		// account can sign in again.
		mvc.perform(json(put("/accounts/" + id), "{\"fullName\":\"Replaced\",\"email\":\"r@example.com\",\"enabled\":true,"
			+ "\"sharingEnabled\":false,\"passwordChangeNeeded\":false}").with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/accounts/" + id).with(admin())).andExpect(jsonPath("$.fullName").value("Replaced"))
			.andExpect(jsonPath("$.sharingEnabled").value(false));

		// After the delete the same GET gives 404.
		mvc.perform(delete("/accounts/" + id).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/accounts/" + id).with(admin())).andExpect(status().isNotFound());
	}

	@Test
	void rolesAndPermissions() throws Exception {
		String user = unique("member");
		String accountId = create("/accounts", account(user, "member-secret"));
		String role = unique("role");
		// The role gets its own id from create, used in the role paths and the assignment below.
		String roleId = create("/roles", "{\"name\":\"" + role + "\"}");

		mvc.perform(get("/roles/" + roleId).with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(role));
		mvc.perform(get("/roles").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(role)));

		// an account gets a role, the role gets a category permission: the account may now list jobs
		mvc.perform(json(post("/accounts/" + accountId + "/roles"), "[\"" + roleId + "\"]").with(admin()))
			.andExpect(status().is2xxSuccessful());
		// The membership is checked from both sides, the account's roles and the role's accounts.
		mvc.perform(get("/accounts/" + accountId + "/roles").with(admin())).andExpect(jsonPath("$[*].name", hasItem(role)));
		mvc.perform(get("/roles/" + roleId + "/accounts").with(admin())).andExpect(jsonPath("$[*].name", hasItem(user)));
		// 403, not 401: the member signs in, but the role has no Jobs permission yet.
		mvc.perform(get("/jobs").param("status", "success").with(httpBasic(user, "member-secret"))).andExpect(status().isForbidden());
		// Grants TM_GET_JOBS in the Jobs category; the same request from the member then gives
		// 200.
		mvc.perform(json(post("/roles/" + roleId + "/categories/Jobs/permissions"), "[\"TM_GET_JOBS\"]").with(admin()))
			.andExpect(status().is2xxSuccessful());
		mvc.perform(get("/roles/" + roleId + "/categories/Jobs").with(admin()))
			.andExpect(jsonPath("$.permissions", hasItem("TM_GET_JOBS")));
		mvc.perform(get("/jobs").param("status", "success").with(httpBasic(user, "member-secret"))).andExpect(status().isOk());

		// the account's own (default) role holds its own grants
		mvc.perform(json(put("/accounts/" + accountId + "/categories"), "[{\"name\":\"Metrics\",\"permissions\":[\"METRICS_GET_JOBAVG\"]}]")
			.with(admin())).andExpect(status().is2xxSuccessful());
		mvc.perform(get("/accounts/" + accountId + "/categories/Metrics").with(admin()))
			.andExpect(jsonPath("$.permissions", hasItem("METRICS_GET_JOBAVG")));
		// Removes the Metrics permissions again, so the account holds nothing of its own for the
		// later checks.
		mvc.perform(delete("/accounts/" + accountId + "/categories/Metrics/permissions").with(admin()))
			.andExpect(status().isNoContent());

		// item grants of the role: a repository published through the core server, whose jobs the account may then run,
		// until the repository is removed
		String repository = unique("repo");
		// The repository is added directly through the core server, not over REST, and a sample
		// workspace is registered in it as roads.fmw.
		core().getRepositoryManager().addRepository(repository, null);
		core().getRepositoryManager().getRepository(repository).addItem("roads.fmw", "examples/Samples/roads.fmw");
		String job = "{\"repository\":\"" + repository + "\",\"workspace\":\"roads.fmw\"}";
		// Submitting a job as the member is refused before the role holds JOB_REQUEST on this
		// repository.
		mvc.perform(json(post("/jobs"), job).with(httpBasic(user, "member-secret"))).andExpect(status().isForbidden());
		mvc.perform(json(post("/roles/" + roleId + "/items/Repositories/" + repository + "/permissions"), "[\"JOB_REQUEST\"]")
			.with(admin())).andExpect(status().is2xxSuccessful());
		mvc.perform(get("/roles/" + roleId + "/items").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(repository)));
		// With the item grant, a submission with sync=true gives 200.
		mvc.perform(json(post("/jobs"), job).param("sync", "true").with(httpBasic(user, "member-secret"))).andExpect(status().isOk());
		// Removing the repository outside REST also drops it from the role's item grants.
		core().getRepositoryManager().removeRepository(repository);
		mvc.perform(get("/roles/" + roleId + "/items").with(admin())).andExpect(jsonPath("$.items[*].name", not(hasItem(repository))));

		// Taking the role away turns the member's job listing back into 403, so the access came
		// from the role alone.
		mvc.perform(delete("/accounts/" + accountId + "/roles/" + roleId).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/jobs").param("status", "success").with(httpBasic(user, "member-secret"))).andExpect(status().isForbidden());
		// The role is deleted only after it has left the account, and the account itself is
		// deleted last.
		mvc.perform(delete("/roles/" + roleId).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/roles/" + roleId).with(admin())).andExpect(status().isNotFound());
		mvc.perform(delete("/accounts/" + accountId).with(admin())).andExpect(status().isNoContent());
	}

	@Test
	void permissionMetadata() throws Exception {
		// The metadata lists must at least contain the Jobs category and the SharedResources item
		// category.
		mvc.perform(get("/permissions/metadata/categories").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$[*].category", hasItem("Jobs")));
		mvc.perform(get("/permissions/metadata/items").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$[*].category", hasItem("SharedResources")));
	}
}
