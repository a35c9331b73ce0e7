/*
 * Submits jobs through the REST API and follows them through the status, request, result and log
 * endpoints. It also cancels a job while the core server's queue is paused, and scales dynamic
 * engines on the local engine host. Job ids come from the JSON answer of each submission through
 * the id helper and drive every later URL. The pause in cancelQueuedJob affects the whole core
 * server, so a finally block always undoes it.
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Jobs, engines and engine hosts: run through the core server, which records them in the server
 * database, where the REST API reads them back.
 */
class JobsEnginesTest extends RestApiTest {

	private long id(MvcResult result) throws Exception {
		// JsonPath yields an Integer or a Long depending on the size of the number, so the value
		// is read as Number and widened to long.
		return ((Number) JsonPath.read(result.getResponse().getContentAsString(), "$.id")).longValue();
	}

	@Test
	void jobs() throws Exception {
		// With sync=true the POST answers only when the job ends, with 200 and the final status.
		long id = id(mvc.perform(post("/jobs").param("sync", "true").contentType(MediaType.APPLICATION_JSON).content(kJobRequest)
			.with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.status").value("success")).andReturn());
		// The id is cast to int because JsonPath reads small JSON numbers as Integer and hasItem
		// compares with equals, so a Long would never match.
		mvc.perform(get("/jobs").param("status", "success").param("repository", "Samples").with(admin()))
			.andExpect(status().isOk()).andExpect(jsonPath("$.items[*].id", hasItem((int) id)));
		mvc.perform(get("/jobs/" + id).with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.status").value("success"))
			.andExpect(jsonPath("$.workspace").value("roads.fmw")).andExpect(jsonPath("$.userName").value("admin"))
			.andExpect(jsonPath("$.engineName").value(containsString("STANDIN_ENGINE")));
		mvc.perform(get("/jobs/" + id + "/request").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.repository").value("Samples"));
		mvc.perform(get("/jobs/" + id + "/result").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.statusMessage").value("Translation Successful")).andExpect(jsonPath("$.numFeaturesOutput").value(16));
		// The plain-text log is produced asynchronously: the first perform only starts the
		// request, and asyncDispatch collects the finished body.
		MvcResult log = mvc.perform(get("/jobs/" + id + "/log").accept(MediaType.TEXT_PLAIN).with(admin())).andReturn();
		mvc.perform(asyncDispatch(log)).andExpect(status().isOk()).andExpect(content().string(containsString("Translation was SUCCESSFUL")));
		// inform=true with limit=1 returns the first informational line, which names the job id.
		mvc.perform(get("/jobs/" + id + "/log/parsed").param("inform", "true").param("limit", "1").with(admin()))
			.andExpect(status().isOk()).andExpect(jsonPath("$.items[0].message").value(containsString("Job " + id + " runs")));
		// Once deleted, the job record is gone and its id answers 404.
		mvc.perform(delete("/jobs/" + id).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/jobs/" + id).with(admin())).andExpect(status().isNotFound());

		// a job that fails answers its failure, with no output count
		mvc.perform(post("/jobs").param("sync", "true").contentType(MediaType.APPLICATION_JSON)
			.content("{\"repository\":\"Samples\",\"workspace\":\"missing.fmw\"}").with(admin()))
			.andExpect(status().isUnprocessableEntity()).andExpect(jsonPath("$.status").value("failure")).andExpect(jsonPath("$.numFeaturesOutput").value(0));
		// Without sync, the POST answers 200 with the id once the job is submitted, so its status
		// is not asserted here.
		long submitted = id(mvc.perform(post("/jobs").contentType(MediaType.APPLICATION_JSON).content(kJobRequest).with(admin()))
			.andExpect(status().isOk()).andReturn());
		// longPoll=true holds the request until the job has finished, so success can be asserted
		// without a retry loop.
		mvc.perform(get("/jobs/" + submitted + "/result").param("longPoll", "true").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.status").value("success"));
	}

	/** A job that waits in the queue (the core server's queue is paused) is cancelled. */
	@Test
	void cancelQueuedJob() throws Exception {
		// While the queue is paused, submitted jobs stay queued, which gives the cancel below a
		// job that has not started.
		core().getTransformationManager().pause(true);
		try {
			long id = id(mvc.perform(post("/jobs").contentType(MediaType.APPLICATION_JSON).content(kJobRequest).with(admin())).andReturn());
			mvc.perform(get("/jobs").param("status", "queued").with(admin())).andExpect(jsonPath("$.items[*].id", hasItem((int) id)));
			mvc.perform(post("/jobs/" + id + "/cancel").with(admin())).andExpect(status().isNoContent());
			// Cancelling a queued job keeps its record, now with status cancelled.
			mvc.perform(get("/jobs/" + id).with(admin())).andExpect(jsonPath("$.status").value("cancelled"));
		} finally {
			core().getTransformationManager().pause(false);
		}
	}

	@Test
	void enginesAndHosts() throws Exception {
		mvc.perform(get("/engines").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem("STANDIN_ENGINE_1")));
		// Only the status is checked; the list's content depends on which engines are present.
		mvc.perform(get("/streams/assignable_engines").with(admin())).andExpect(status().isOk());
		mvc.perform(get("/enginehosts").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[*].name", hasItem("localhost")));
		mvc.perform(get("/enginehosts/localhost/engines").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$[*].name", hasItem("STANDIN_ENGINE_1")));
		// Scaling answers 202, and the test reads the engine lists right after, expecting them to
		// show the dynamic engine already.
		mvc.perform(post("/enginehosts/localhost/engines/scale").contentType(MediaType.APPLICATION_JSON)
			.content("{\"type\":\"dynamic\",\"numEngines\":1}").with(admin())).andExpect(status().isAccepted());
		mvc.perform(get("/enginehosts/localhost/engines").with(admin())).andExpect(jsonPath("$[*].type", hasItem("dynamic")));
		mvc.perform(get("/engines").with(admin())).andExpect(jsonPath("$.items[*].type", hasItem("dynamic")));
		// Scaling to numEngines 0 removes the dynamic engine again, so no engine of that type is
		// left listed.
		mvc.perform(post("/enginehosts/localhost/engines/scale").contentType(MediaType.APPLICATION_JSON)
			.content("{\"type\":\"dynamic\",\"numEngines\":0}").with(admin())).andExpect(status().isAccepted());
		mvc.perform(get("/engines").with(admin())).andExpect(jsonPath("$.items[*].type", not(hasItem("dynamic"))));
		// a host whose engines run cannot be removed
		mvc.perform(delete("/enginehosts/localhost").with(admin())).andExpect(status().isUnprocessableEntity());
	}
}
