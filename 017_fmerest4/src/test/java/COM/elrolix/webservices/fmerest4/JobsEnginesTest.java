package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import COM.elrolix.fmeserver.api.FMEServerUtils;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.http.MediaType;

/**
 * Jobs, engines and engine hosts as the REST API reads them: from the job, engine and node records
 * the core server keeps in the server database, which the tests record as the core server would.
 */
class JobsEnginesTest extends RestApiTest {

	/** A finished job of the given id, and its log in the log folder. */
	private void finishedJob(long id) throws Exception {
		write("INSERT INTO fme_job_history (job_id, date_queued, date_started, date_finished, job_status, tag, username,"
			+ " repository_name, workspace_name, result, priority, num_lines) VALUES (?, now(), now(), now(), 3, 'Default', 'admin',"
			+ " 'Samples', 'austinApartments.fmw', 'Translation Successful', 100, 3) ON CONFLICT DO NOTHING", id);
		File log = new File("data/logs", FMEServerUtils.getLogFileNameFromJobID(id));
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), ("2024-05-01 10:15:30|   0.1|   0.1|INFORM|Reading source features\n"
			+ "2024-05-01 10:15:31|   1.1|   1.0|WARN|Feature without geometry\n"
			+ "2024-05-01 10:15:32|   1.5|   0.4|INFORM|Translation was SUCCESSFUL\n").getBytes(StandardCharsets.UTF_8));
	}

	@ParameterizedTest
	@EnumSource(SignIn.class)
	void finishedJobs(SignIn signIn) throws Exception {
		long id = 880001 + signIn.ordinal();
		finishedJob(id);
		mvc.perform(get("/jobs").param("status", "success").param("repository", "Samples").with(as(signIn)))
			.andExpect(status().isOk()).andExpect(jsonPath("$.items[*].id", hasItem((int) id)));
		mvc.perform(get("/jobs/" + id).with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.status").value("success")).andExpect(jsonPath("$.workspace").value("austinApartments.fmw"));
		mvc.perform(get("/jobs/" + id + "/request").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.repository").value("Samples"));
		mvc.perform(get("/jobs/" + id + "/result").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.status").value("success")).andExpect(jsonPath("$.statusMessage").value("Translation Successful"));
		mvc.perform(get("/jobs/" + id + "/log").accept(MediaType.TEXT_PLAIN).with(as(signIn))).andExpect(status().isOk())
			.andExpect(content().string(containsString("Feature without geometry")));
		mvc.perform(get("/jobs/" + id + "/log/parsed").param("warn", "true").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.totalCount").value(1)).andExpect(jsonPath("$.items[0].message").value("Feature without geometry"));
		mvc.perform(delete("/jobs/" + id).with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/jobs/" + id).with(as(signIn))).andExpect(status().isNotFound());
	}



	@ParameterizedTest
	@EnumSource(SignIn.class)
	void enginesAndHosts(SignIn signIn) throws Exception {
		write("INSERT INTO fme_engines (name, hostname, engine_manager, type, build, platform, state, updated_at)"
			+ " VALUES ('engine-test-1', 'localhost', 'localhost', 0, 24000, 'linux-x64', 1, now()) ON CONFLICT DO NOTHING");
		write("INSERT INTO fme_deployment_node (name, description, host, core_admin_port, engine_admin_port)"
			+ " VALUES ('node-test-1', 'test node', 'localhost', 7080, 7082) ON CONFLICT DO NOTHING");
		mvc.perform(get("/engines").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem("engine-test-1")));
		mvc.perform(get("/streams/assignable_engines").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem("engine-test-1")));
		mvc.perform(get("/enginehosts").with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem("node-test-1")));
	}



}
