/*
 * Runs MockMvc requests as admin against configuration endpoints, with each test creating,
 * changing, listing and deleting its own records. Names come from unique() and ids from create(),
 * both inherited, so a rerun or a parallel record does not collide. Two tests skip HTTP: one
 * builds a connection pool from a copy of the application properties pointed at an unreachable
 * database, and metrics inserts job history rows through write() before querying the counts.
 */
package COM.elrolix.webservices.fmerest4;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Properties;
import java.util.UUID;

import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.fmeserver.dataaccess.DataAccessConfig;
import COM.elrolix.utility.MessageLogger;

import com.zaxxer.hikari.HikariDataSource;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Broadcast messages, engine and job routing rules, queues, directories, client licence sessions
 * and metrics.
 */
class ConfigurationTest extends RestApiTest {

	@Test
	void broadcastMessages() throws Exception {
		// A unique title lets the listing checks below find this message alone.
		String title = unique("notice");
		String id = create("/broadcast/messages",
			"{\"title\":\"" + title + "\",\"message\":\"Maintenance at noon\",\"severity\":\"warn\",\"enabled\":true}");
		mvc.perform(get("/broadcast/messages/" + id).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.title").value(title)).andExpect(jsonPath("$.severity").value("warn"));
		// The full PUT changes the message and disables it, answering 204.
		mvc.perform(json(put("/broadcast/messages/" + id), "{\"title\":\"" + title + "\",\"message\":\"Moved\",\"severity\":\"info\",\"enabled\":false}")
			.with(admin())).andExpect(status().isNoContent());
		// Filtering on enabled=false includes the message; enabled=true must not.
		mvc.perform(get("/broadcast/messages").param("enabled", "false").with(admin()))
			.andExpect(jsonPath("$[*].title", hasItem(title)));
		mvc.perform(get("/broadcast/messages").param("enabled", "true").with(admin()))
			.andExpect(jsonPath("$[*].title", not(hasItem(title))));
		mvc.perform(delete("/broadcast/messages/" + id).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/broadcast/messages/" + id).with(admin())).andExpect(status().isNotFound());
	}


	@Test
	void jobRules() throws Exception {
		// After Java and JSON unescaping, the rule text is "Samples","Dashboards", quotes
		// included.
		String first = create("/jobrules",
			"{\"name\":\"" + unique("repo") + "\",\"type\":\"repository\",\"rule\":\"\\\"Samples\\\",\\\"Dashboards\\\"\",\"queue\":\"Default\",\"enabled\":true}");
		// a new rule for a repository takes it from the rules that routed it before
		String second = create("/jobrules",
			"{\"name\":\"" + unique("repo") + "\",\"type\":\"repository\",\"rule\":\"\\\"Samples\\\"\",\"queue\":\"Default\",\"enabled\":true}");
		// The second rule claimed "Samples", so the first keeps only "Dashboards".
		mvc.perform(get("/jobrules/" + first).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.rule").value("\"Dashboards\"")).andExpect(jsonPath("$.queue").value("Default"));
		// JsonPath may give an Integer or a Long, so the value is read through Number.
		long firstOrder = ((Number) com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/jobrules/" + first).with(admin()))
			.andReturn().getResponse().getContentAsString(), "$.order")).longValue();
		long secondOrder = ((Number) com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/jobrules/" + second).with(admin()))
			.andReturn().getResponse().getContentAsString(), "$.order")).longValue();
		// Each rule is sent with its current order; the next read shows first now holding second's
		// order, so the two orders are swapped.
		mvc.perform(json(put("/jobrules/order"), "{\"id1\":\"" + first + "\",\"order1\":" + firstOrder + ",\"id2\":\"" + second
			+ "\",\"order2\":" + secondOrder + "}").with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/jobrules/" + first).with(admin())).andExpect(jsonPath("$.order").value(secondOrder));
		// The enable endpoint takes only the flag and answers 204.
		mvc.perform(json(put("/jobrules/" + second + "/enable"), "{\"enabled\":false}").with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/jobrules").with(admin())).andExpect(status().isOk());
		mvc.perform(delete("/jobrules/" + first).with(admin())).andExpect(status().isNoContent());
		mvc.perform(delete("/jobrules/" + second).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/jobrules/" + second).with(admin())).andExpect(status().isNotFound());
	}

	@Test
	void updateOfMissingJobRuleLeavesOthers() throws Exception {
		// The backslashes make JSON escapes, so the stored rule is the unique name in quotes,
		// which is what the replace strips to.
		String rule = "\\\"" + unique("Repo") + "\\\"";
		String body = "{\"name\":\"" + unique("repo") + "\",\"type\":\"repository\",\"rule\":\"" + rule + "\",\"queue\":\"Default\",\"enabled\":true}";
		String id = create("/jobrules", body);
		// A PUT to a random id answers 404, and the existing rule keeps its rule and enabled flag.
		mvc.perform(json(put("/jobrules/" + UUID.randomUUID()), body).with(admin())).andExpect(status().isNotFound());
		mvc.perform(get("/jobrules/" + id).with(admin())).andExpect(jsonPath("$.rule").value(rule.replace("\\", "")))
			.andExpect(jsonPath("$.enabled").value(true));
		mvc.perform(delete("/jobrules/" + id).with(admin())).andExpect(status().isNoContent());
	}

	@Test
	void queues() throws Exception {
		mvc.perform(get("/queues").with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.items[*].name", hasItem("Default")));
		// The Default queue has priority 5.
		mvc.perform(get("/queues/Default").with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.priority").value(5));
		mvc.perform(get("/queues/NoSuchQueue").with(admin())).andExpect(status().isNotFound());
	}

	@Test
	void directories() throws Exception {
		// The random tenant id is also the directory's path id.
		UUID tenant = UUID.randomUUID();
		String name = unique("tenant");
		create("/directories", "{\"tenantId\":\"" + tenant + "\",\"name\":\"" + name + "\",\"isPrimaryTenant\":false}");
		mvc.perform(get("/directories/" + tenant).with(admin())).andExpect(status().isOk()).andExpect(jsonPath("$.name").value(name));
		mvc.perform(json(put("/directories/" + tenant), "{\"name\":\"" + name + "-renamed\",\"isPrimaryTenant\":false}").with(admin()))
			.andExpect(status().isNoContent());
		mvc.perform(get("/directories").with(admin())).andExpect(jsonPath("$.items[*].name", hasItem(name + "-renamed")));
		mvc.perform(delete("/directories/" + tenant).with(admin())).andExpect(status().isNoContent());
		mvc.perform(get("/directories/" + tenant).with(admin())).andExpect(status().isNotFound());
		// a primary tenant's client secret is kept but never given back
		UUID primary = UUID.randomUUID();
		// A primary tenant carries a client id and secret, but reads return only the client id.
		create("/directories", "{\"tenantId\":\"" + primary + "\",\"name\":\"" + unique("primary") + "\",\"isPrimaryTenant\":true,"
			+ "\"clientId\":\"" + UUID.randomUUID() + "\",\"clientSecret\":\"app-secret\"}");
		mvc.perform(get("/directories/" + primary).with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.clientId").exists()).andExpect(jsonPath("$.clientSecret").doesNotExist());
		mvc.perform(delete("/directories/" + primary).with(admin())).andExpect(status().isNoContent());
	}

	/**
	 * The configuration and logger are injected for the data source test.
	 */
	@Autowired
	ApplicationConfig config;

	@Autowired
	MessageLogger logger;

	/** The connection pool is made even while the database cannot be reached. */
	@Test
	void dataSourceWithoutDatabase() throws Exception {
		Properties properties = new Properties();
		// Copying into new Properties leaves the injected configuration unchanged.
		properties.putAll(config.getProperties());
		// Port 1 on localhost gives a database URL that cannot be reached.
		properties.setProperty("DB_JDBC_URL", "jdbc:postgresql://localhost:1/fmeserver_test");
		// The pool is cast to its concrete type to ask if it is running, and try-with-resources
		// closes it.
		try (HikariDataSource dataSource = (HikariDataSource) new DataAccessConfig().dataSource(new ApplicationConfig(properties), logger)) {
			Assertions.assertTrue(dataSource.isRunning());
		}
	}

	/** The server is not licensed: a checkout is refused, and there is no capability. */
	@Test
	void clientLicensing() throws Exception {
		// A checkout is refused with 422, and the message says "not licensed".
		mvc.perform(json(post("/licensing/license/client/checkout"), "{\"sessionType\":\"shortsession\",\"expirySecondsFromNow\":300,"
			+ "\"clientBuildString\":\"FME 2024\",\"clientBuildNumber\":24000,\"clientPlatform\":\"linux\",\"clientType\":\"desktop\"}")
			.with(admin())).andExpect(status().isUnprocessableEntity())
			.andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.containsString("not licensed")));
		// No checkout succeeded, so totalCount is 0; status for a random session id still answers
		// 200.
		mvc.perform(get("/licensing/license/client/sessions").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.totalCount").value(0));
		mvc.perform(get("/licensing/license/client/status/" + UUID.randomUUID()).with(admin())).andExpect(status().isOk());
		mvc.perform(get("/licensing/license/client/capabilities").with(admin())).andExpect(status().isOk());
		mvc.perform(get("/licensing/license/client/basecapability").with(admin())).andExpect(status().isOk());
	}

	@Test
	void metrics() throws Exception {
		// Two fixed job ids; ON CONFLICT DO NOTHING keeps reruns from failing on rows that are
		// already there.
		for (long job = 990001; job <= 990002; job++) {
			// Both rows are queued, run and finished within the same hour, inside the windows
			// queried below.
			write("INSERT INTO fme_job_history (job_id, date_queued, date_started, date_finished, job_status, tag, elapsedtime, cputime,"
			+ " peakmemusage, username) VALUES (?, '2021-03-01 10:05:00', '2021-03-01 10:06:00', '2021-03-01 10:20:00', 3, 'Default',"
			+ " 840000, 1000, 2048, 'admin') ON CONFLICT DO NOTHING", job);
		}
		// Both jobs are counted as submitted in the first item.
		mvc.perform(get("/metrics/jobcount").param("start", "2021-03-01T00:00:00.000Z").param("end", "2021-03-02T00:00:00.000Z")
			.param("interval", "hour").param("type", "submitted").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[0].numJobs").value(2));
		// Per-hour overlap over two hours: both jobs ran in the first hour and had finished before
		// the second, giving 2 then 0.
		mvc.perform(get("/metrics/jobcount").param("start", "2021-03-01T10:00:00.000Z").param("end", "2021-03-01T12:00:00.000Z")
			.param("interval", "hour").param("type", "overlap").param("queue", "Default").with(admin())).andExpect(status().isOk())
			.andExpect(jsonPath("$.items[0].numJobs").value(2)).andExpect(jsonPath("$.items[1].numJobs").value(0));
		// Only the status of the jobs listing is checked.
		mvc.perform(get("/metrics/jobs").param("start", "2021-03-01T00:00:00.000Z").param("end", "2021-03-02T00:00:00.000Z").with(admin()))
			.andExpect(status().isOk());
	}
}
