package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.springframework.http.MediaType;

/**
 * The jobs that go through the core server (its in-process stand-in): queue writes, streams (their
 * queues and engines), engine rules (which refresh the engines) and the schedules' heat maps.
 */
class CoreServerTest extends RestApiTest {

	@ParameterizedTest
	@EnumSource(SignIn.class)
	void queueWrites(SignIn signIn) throws Exception {
		String name = unique("queue");
		mvc.perform(post("/queues").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\",\"priority\":3}")
			.with(as(signIn))).andExpect(status().isCreated());
		mvc.perform(put("/queues/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"description\":\"d\",\"priority\":4}")
			.with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/queues/" + name).with(as(signIn))).andExpect(jsonPath("$.priority").value(4));
		mvc.perform(delete("/queues/" + name).with(as(signIn))).andExpect(status().isNoContent());
	}
	@ParameterizedTest
	@EnumSource(SignIn.class)
	void streams(SignIn signIn) throws Exception {
		String name = unique("stream");
		String id = create(signIn, "/streams", "{\"name\":\"" + name + "\",\"description\":\"d\",\"enabled\":true,\"request\":" + kJobRequest + "}");
		mvc.perform(get("/streams/" + id).with(as(signIn))).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(name));
		mvc.perform(get("/streams").with(as(signIn))).andExpect(jsonPath("$.items[*].name", hasItem(name)));
		String engine = "STANDIN_ENGINE_" + (signIn.ordinal() + 1);
		mvc.perform(json(post("/streams/" + id + "/engines"), "{\"engine\":\"" + engine + "\"}").with(as(signIn)))
			.andExpect(status().isCreated());
		mvc.perform(get("/streams/" + id + "/engines").with(as(signIn))).andExpect(jsonPath("$.items[*].name", hasItem(engine)));
		mvc.perform(delete("/streams/" + id + "/engines/" + engine).with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/streams/" + id + "/engines").with(as(signIn))).andExpect(jsonPath("$.totalCount").value(0));
		mvc.perform(delete("/streams/" + id).with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/streams/" + id).with(as(signIn))).andExpect(status().isNotFound());
	}

	@ParameterizedTest
	@EnumSource(SignIn.class)
	void scheduleHeatMaps(SignIn signIn) throws Exception {
		mvc.perform(get("/schedules/heatmap/month").param("year", "2024").param("month", "5").with(as(signIn)))
			.andExpect(status().isOk());
		mvc.perform(get("/schedules/heatmap/interval").param("start", "2024-05-01T00:00:00Z").param("end", "2024-05-01T12:00:00Z")
			.with(as(signIn))).andExpect(status().isOk());
		mvc.perform(get("/schedules/heatmap/interval/tasks").param("start", "2024-05-01T00:00:00Z").param("end", "2024-05-01T12:00:00Z")
			.with(as(signIn))).andExpect(status().isOk());
	}
	@ParameterizedTest
	@EnumSource(SignIn.class)
	void engineRules(SignIn signIn) throws Exception {
		String name = unique("rule");
		String id = create(signIn, "/enginerules",
			"{\"name\":\"" + name + "\",\"type\":\"name\",\"rule\":\"engine1\",\"queues\":[\"Default\"],\"enabled\":true}");
		mvc.perform(get("/enginerules/" + id).with(as(signIn))).andExpect(status().isOk())
			.andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.queues", hasItem("Default")));
		mvc.perform(json(put("/enginerules/" + id + "/enable"), "{\"enabled\":false}").with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/enginerules").with(as(signIn))).andExpect(jsonPath("$.items[*].name", hasItem(name)));
		mvc.perform(delete("/enginerules/" + id).with(as(signIn))).andExpect(status().isNoContent());
		mvc.perform(get("/enginerules/" + id).with(as(signIn))).andExpect(status().isNotFound());

		String prop = unique("prop");
		mvc.perform(json(post("/enginerules/props"), "{\"name\":\"" + prop + "\"}").with(as(signIn))).andExpect(status().isCreated());
		mvc.perform(get("/enginerules/props").with(as(signIn))).andExpect(jsonPath("$", hasItem(prop)));
		mvc.perform(delete("/enginerules/props/" + prop).with(as(signIn))).andExpect(status().isNoContent());
	}
}
