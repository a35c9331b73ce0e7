/*
 * Drives the queue, stream, engine-rule and schedule endpoints through MockMvc as the
 * administrator. Each test makes its records under a name from unique, so repeated runs and other
 * tests do not collide, and it removes them at the end. Streams and engine rules are addressed by
 * the id that create cuts from the Location header, and queues by their name. The heat-map test
 * writes its schedule straight into the core server through its schedule manager and reads the
 * counts back over the REST API. So the API must see the core server's schedules as soon as
 * scheduleTask returns.
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.Instant;
import java.util.Date;

import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * The jobs that go through the core server (its in-process stand-in): queue writes, streams (their
 * queues and engines), engine rules (which refresh the engines) and the schedules' heat maps.
 */
class CoreServerTest extends RestApiTest {

	@Test
	void queueWrites() throws Exception {
		String name = unique("queue");
		// The queue is created with priority 3 and updated to 4, so the GET below can tell whether
		// the update reached the record.
		mvc.perform(post("/queues").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\",\"priority\":3}")
			.with(admin())).andExpect(status().isCreated());
		// The PUT body carries no name; the path picks the queue.
		mvc.perform(put("/queues/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"description\":\"d\",\"priority\":4}")
			.with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/queues/" + name).with(admin())).andExpect(jsonPath("$.priority").value(4));
		// Deleting at the end keeps this test's queue out of later listings.
		mvc.perform(delete("/queues/" + name).with(admin())).andExpect(status().isNoContent());
	}
	@Test
	void streams() throws Exception {
		String name = unique("stream");
		// The %s placeholder takes the published parameter name, so one body serves both the
		// refused case and the accepted case.
		String stream = "{\"name\":\"" + name + "\",\"description\":\"d\",\"enabled\":true,\"request\":{\"repository\":\"Samples\","
			+ "\"workspace\":\"roads.fmw\",\"publishedParameters\":{\"%s\":\"4\"}}}";
		// a stream takes the workspace's published parameters only
		mvc.perform(json(post("/streams"), String.format(stream, "LANES")).with(admin())).andExpect(status().isUnprocessableEntity())
			.andExpect(jsonPath("$.message").value(containsString("LANES")));
		// With MAX_LANES the stream is accepted, and create returns the last Location segment,
		// which is used below as the stream id.
		String id = create("/streams", String.format(stream, "MAX_LANES"));
		mvc.perform(get("/streams/" + id).with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(name));
		mvc.perform(get("/streams").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(name)));
		String engine = "STANDIN_ENGINE_2";
		// The engine is given by name and must be one the core server knows.
		mvc.perform(json(post("/streams/" + id + "/engines"), "{\"engine\":\"" + engine + "\"}").with(admin()))
			.andExpect(status().isCreated());
		mvc.perform(get("/streams/" + id + "/engines").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(engine)));
		mvc.perform(delete("/streams/" + id + "/engines/" + engine).with(admin())).andExpect(status().isNoContent());
		// A total of 0 shows that the stream held no engine besides the one just added and
		// removed.
		mvc.perform(get("/streams/" + id + "/engines").with(admin())).andExpect(jsonPath("$.totalCount").value(0));
		mvc.perform(delete("/streams/" + id).with(admin())).andExpect(status().isNoContent());
		// Once deleted, the same id answers 404 rather than an empty record.
		mvc.perform(get("/streams/" + id).with(admin())).andExpect(status().isNotFound());
	}

	/** The heat maps count the firings of the core server's schedules: a schedule fires every four hours on 1 and 2 May 2024. */
	@Test
	void scheduleHeatMaps() throws Exception {
		IFMEScheduleManager schedules = core().getScheduleManager();
		String name = unique("schedule");
		// The trigger fires every 4 hours from midnight of the first day to 20:00 of the second.
		// That is 00, 04, 08, 12, 16 and 20 on each day, six firings a day, with the end time
		// counted.
		schedules.scheduleTask(schedules.createTransformationTaskConfig("tests", name, null, new FMETransformationRequest(null, "Samples", "roads.fmw")),
			schedules.createDateIntervalTrigger(Date.from(Instant.parse("2024-05-01T00:00:00Z")), Date.from(Instant.parse("2024-05-02T20:00:00Z")),
				IFMEDateIntervalTrigger.IntervalUnit.HOUR, 4));
		// The exact counts of 6, 6 and 0 hold only if no other schedule fires in that month.
		mvc.perform(get("/schedules/heatmap/month").param("year", "2024").param("month", "5").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.heatMap['1']").value(6.0)).andExpect(jsonPath("$.heatMap['2']").value(6.0))
			.andExpect(jsonPath("$.heatMap['3']").value(0.0));
		// From 03:00 to 05:00 on the first day the answer holds two buckets in order. The first
		// has no firing, and the 04:00 firing falls in the second.
		mvc.perform(get("/schedules/heatmap/interval").param("start", "2024-05-01T03:00:00Z").param("end", "2024-05-01T05:00:00Z")
			.with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.heatMap.*", contains(0.0, 1.0)));
		// contains requires this task to be the only one listed, so any other task firing between
		// 00:00 and 12:00 fails the test.
		mvc.perform(get("/schedules/heatmap/interval/tasks").param("start", "2024-05-01T00:00:00Z").param("end", "2024-05-01T12:00:00Z")
			.with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.items[*].name", contains(name)));
		// The task is removed by the same group and name it was scheduled under.
		schedules.removeTask("tests", name);
	}

	@Test
	void engineRules() throws Exception {
		String name = unique("rule");
		// The rule has type name and rule engine1, applies to the Default queue and is enabled at
		// creation.
		String id = create("/enginerules",
			"{\"name\":\"" + name + "\",\"type\":\"name\",\"rule\":\"engine1\",\"queues\":[\"Default\"],\"enabled\":true}");
		mvc.perform(get("/enginerules/" + id).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.name").value(name)).andExpect(jsonPath("$.queues", hasItem("Default")));
		// Disabling goes through its own enable endpoint, not through a PUT of the whole rule.
		mvc.perform(json(put("/enginerules/" + id + "/enable"), "{\"enabled\":false}").with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/enginerules").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(name)));
		mvc.perform(delete("/enginerules/" + id).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/enginerules/" + id).with(admin())).andExpect(status().isNotFound());

		String prop = unique("prop");
		// Properties are kept apart from the rules: they are created by name, listed as a plain
		// array of names and deleted by name.
		mvc.perform(json(post("/enginerules/props"), "{\"name\":\"" + prop + "\"}").with(admin())).andExpect(status().isCreated());
		mvc.perform(get("/enginerules/props").with(admin())).andExpect(jsonPath("$", hasItem(prop)));
		mvc.perform(delete("/enginerules/props/" + prop).with(admin())).andExpect(status().isNoContent());
	}
}
