// Stands in for the core server's writing of its records to the server database: jobs, job router tags with their engines, engines, nodes, repositories with their items, and tokens.
package COM.elrolix.fmeserver.standin.database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEJobRouterTag;
import COM.elrolix.fmeserver.api.FMEJobRouterTagType;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEJobRouterManager;
import COM.elrolix.fmeserver.api.IFMEJobRouterTag;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerDeploymentSessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.database.FMEServerDBConnectionPool;
import COM.elrolix.fmeserver.security.IFMEInternalSecurityConstants;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.jobrouter.StandInJobRouterTag;
import COM.elrolix.utility.MessageLogger;

/**
 * Writes the records that the core server keeps in the server database and the REST API v4 reads
 * from it: each job as it is queued, runs and ends (in fme_jobs until it has finished, then in
 * fme_job_history), the job router's tags (fme_tags) with the engines bound to them
 * (fme_engine_tags), the engines (fme_engines) with those the nodes start, the repositories
 * (fme_repositories, and as application resources) with their items and published parameters
 * (fme_items, fme_published_params), and the tokens (fme_usertoken).
 * <p>
 * It writes once the server database is configured: when an in-process part of the server (the
 * REST API v4) initialises the server configuration with its DB_* settings (Configuration.init
 * calls open). Then, as the core server does at its start, the job router takes in the tags the
 * database holds (recorded before a restart; the database's values win), and the recorder writes
 * the job router's tags, the engines, the deployment's nodes (fme_deployment_node), the
 * repositories and their items, the tokens (in place of those recorded), and the jobs the
 * stand-in holds; a job the database still has as queued or running that the stand-in does not
 * hold (it ran before a restart) ends as JOB_FAILURE. Without a configured database it does
 * nothing. A failure to write is logged and never stops a job.
 */
public final class StandInRecorder {
	/** Job statuses by the number the server database stores. */
	private static final FMEServerJobStatus[] kStatuses = { FMEServerJobStatus.SUBMITTED, FMEServerJobStatus.QUEUED,
			FMEServerJobStatus.PULLED, FMEServerJobStatus.SUCCESS, FMEServerJobStatus.FME_FAILURE, FMEServerJobStatus.JOB_FAILURE,
			FMEServerJobStatus.ABORTED };

	private static final String kJobColumns = "job_id, date_queued, date_started, date_finished, job_status, description, request, priority,"
			+ " ttl, ttc, tag, notifmsg, result, client_result_port, client_result_host, engine_instance, engine_host, enginemgr_host,"
			+ " username, result_mode, repository_name, workspace_name, source_type, source_id, engine_type, elapsedtime,"
			+ " num_lines, num_warnings, num_errors";
	private static final String kJobValues = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, COALESCE(?, (SELECT MIN(name) FROM fme_tags WHERE is_default)), ?, ?,"
			+ " ?, ?, ?, ?, ?, COALESCE((SELECT user_name FROM fme_useraccount WHERE useraccount_id = ?), ?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";

	private static final String kRepositories = "Repositories";

	private static volatile FMEServerDBConnectionPool pool_;
	private static volatile MessageLogger logger_;
	private static Connection connection_;

	private StandInRecorder() {
	}

	/**
	 * Starts recording to the server database that the server configuration names (DB_JDBC_URL,
	 * ...); a configuration without one, or a database that cannot be reached, stops it.
	 */
	public static void open(Properties serverConfig, MessageLogger logger) {
		logger_ = logger;
		pool_ = null;
		closeConnection();
		if (serverConfig == null || serverConfig.getProperty("DB_JDBC_URL") == null) {
			return;
		}
		FMEServerDBConnectionPool pool;
		try {
			pool = new FMEServerDBConnectionPool(serverConfig);
		} catch (SQLException e) {
			warn("The core server records no jobs, queues or engines in the server database: " + e.getMessage());
			return;
		}
		try {
			StandInSession internal = StandInSession.internal();
			IFMEJobRouterManager router = internal.getJobRouterManager();
			List<String[]> tags = new ArrayList<String[]>();
			Map<String, List<String>> engines = new LinkedHashMap<String, List<String>>();
			String defaultTag = null;
			try (Connection connection = pool.getConnection()) {
				try (PreparedStatement statement = connection.prepareStatement("SELECT name, description, priority, type, is_default FROM fme_tags ORDER BY tag_id");
						ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						tags.add(new String[] { rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4) });
						defaultTag = rows.getBoolean(5) ? rows.getString(1) : defaultTag;
					}
				}
				try (PreparedStatement statement = connection.prepareStatement("SELECT t.name, et.engine_instance FROM fme_engine_tags et"
						+ " JOIN fme_tags t ON t.tag_id = et.tag_id ORDER BY et.engine_instance");
						ResultSet rows = statement.executeQuery()) {
					while (rows.next()) {
						engines.computeIfAbsent(rows.getString(1), name -> new ArrayList<String>()).add(rows.getString(2));
					}
				}
			}
			pool_ = pool;
			Set<String> held = new HashSet<String>();
			for (IFMEJobRouterTag tag : router.getTags(null)) {
				held.add(tag.getName());
			}
			for (String[] tag : tags) {
				boolean stream = "1".equals(tag[3]);
				FMEJobRouterTag recorded = stream ? new FMEJobRouterTag(tag[0], tag[1], Integer.parseInt(tag[2]), FMEJobRouterTagType.STREAM)
						: new FMEJobRouterTag(tag[0], tag[1], engines.get(tag[0]), null, Integer.parseInt(tag[2]));
				if (held.contains(tag[0])) {
					router.updateTag(recorded);
				} else {
					router.createTag(recorded);
				}
				for (String engine : stream && engines.containsKey(tag[0]) ? engines.get(tag[0]) : new ArrayList<String>()) {
					router.assignEngineExclusivelyToTag(tag[0], engine);
				}
			}
			if (defaultTag != null) {
				router.setDefaultTag(defaultTag);
			}
			for (IFMEJobRouterTag tag : router.getTags(null)) {
				tag((StandInJobRouterTag) tag);
			}
			IFMETransformationManager transformations = internal.getTransformationManager();
			engines(transformations.getFMEEngines(null));
			IFMEServerDeploymentSession deployment = new FMEServerDeploymentSessionConnectionPool(0).checkOut(internal.getServerConnectionInfo(), null);
			nodes(deployment.getNodeInfos(null));
			repositories(internal.getRepositoryManager().getRepositories(null));
			tokens(internal.getSecurityManager().getUserTokens(null, null));
			List<IFMEJob> jobs = new ArrayList<IFMEJob>(transformations.getQueuedJobs(null));
			jobs.addAll(transformations.getRunningJobs(null));
			jobs.addAll(transformations.getCompletedJobs(null));
			for (IFMEJob job : jobs) {
				job(job, null, null, null);
			}
			endUnheldJobs(jobs);
		} catch (FMEServerException | SQLException | RuntimeException e) {
			warn("The core server cannot bring its records up to date in the server database: " + e);
		}
	}

	private static void warn(String message) {
		MessageLogger logger = logger_;
		if (logger != null) {
			logger.warn(message);
		} else {
			System.err.println(message);
		}
	}

	/** One update of the database, in one transaction. */
	private interface Update {
		void run(Connection connection) throws SQLException;
	}

	private static synchronized void write(String what, Update update) {
		if (pool_ == null) {
			return;
		}
		try {
			if (connection_ == null || connection_.isClosed()) {
				connection_ = pool_.getConnection();
				connection_.setAutoCommit(false);
			}
			try {
				update.run(connection_);
				connection_.commit();
			} catch (SQLException | RuntimeException e) {
				connection_.rollback();
				throw e;
			}
		} catch (SQLException | RuntimeException e) {
			closeConnection();
			warn("The core server cannot record " + what + " in the server database: " + e.getMessage());
		}
	}

	private static synchronized void closeConnection() {
		if (connection_ != null) {
			try {
				connection_.close();
			} catch (SQLException e) {
				// the connection is given up either way
			}
			connection_ = null;
		}
	}

	private static int update(Connection connection, String sql, Object... args) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			return statement.executeUpdate();
		}
	}

	private static Timestamp time(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	private static Long number(Object value) {
		try {
			return value == null ? null : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- jobs

	/**
	 * Records the job as it is now: queued or running in fme_jobs, finished in fme_job_history,
	 * with the core server's response as its result (the status message, then the result
	 * properties as "name=value" lines). The source type and id tell what submitted it (null: a
	 * client), the runtime user whose account it runs as.
	 */
	public static void job(IFMEJob job, String sourceType, String sourceID, UUID runtimeUserID) {
		if (pool_ == null) {
			return;
		}
		FMEServerJobStatus status = job.getJobStatus();
		FMETransformationRequest request = (FMETransformationRequest) job.getTransformationRequest();
		IFMETransformationResult result = job.getTransformationResult();
		long[] counts = status.isFinished() ? logCounts(job.getID()) : new long[3];
		String source = "SUBSCRIPTION".equals(sourceType) ? "WORKSPACE_SUBSCRIPTIONS" : "SCHEDULE".equals(sourceType) ? "SCHEDULES"
				: sourceType != null && sourceType.matches("AUTOMATIONS|SERVER_APPS|STREAMS") ? sourceType : null;
		Object tag = request.getTMDirective("tag");
		final Object[] values;
		try {
			values = new Object[] { job.getID(), time(job.getDateQueued()), time(job.getDateStarted()), time(job.getDateFinished()),
					statusNumber(status), job.getDescription(), request.toString(), result.getPriority(),
					number(request.getTMDirective("ttl")) == null ? 0L : number(request.getTMDirective("ttl")),
					number(request.getTMDirective("ttc")) == null ? 0L : number(request.getTMDirective("ttc")), tag == null ? null : tag.toString(),
					Base64.getEncoder().encodeToString(new JSONObject(request.getNMDirectives()).toString().getBytes(StandardCharsets.UTF_8)),
					result.getFMEServerResponse(), result.getRequesterResultPort() > 0 ? result.getRequesterResultPort() : null, result.getRequesterHost(),
					job.getFMEEngineName(), job.getFMEEngineHost(), job.getFMEEngineHost(), runtimeUserID, job.getUserName(),
					request.getResultMode() == null ? 0 : request.getResultMode().ordinal(), request.getRepository(), request.getWorkspace(), source,
					source == null ? null : sourceID, job.getFMEEngineName() == null ? null : "STANDARD",
					job.getDateStarted() == null || job.getDateFinished() == null ? null : job.getDateFinished().getTime() - job.getDateStarted().getTime(),
					counts[0], counts[1], counts[2] };
		} catch (FMEServerException e) {
			warn("The core server cannot record job " + job.getID() + " in the server database: " + e.getMessage());
			return;
		}
		final String table = status.isFinished() ? "fme_job_history" : "fme_jobs";
		write("job " + job.getID(), connection -> {
			update(connection, "DELETE FROM fme_jobs WHERE job_id = ?", values[0]);
			update(connection, "DELETE FROM fme_job_history WHERE job_id = ?", values[0]);
			update(connection, "INSERT INTO " + table + " (" + kJobColumns + ") VALUES (" + kJobValues + ")", values);
		});
	}

	private static int statusNumber(FMEServerJobStatus status) {
		for (int i = 0; i < kStatuses.length; i++) {
			if (kStatuses[i] == status) {
				return i;
			}
		}
		return 0;
	}

	/** The lines, warnings and errors of the job's log (lines "date|elapsed|duration|STATUS|message"). */
	private static long[] logCounts(long id) {
		long[] counts = new long[3];
		File log = new File(StandInState.get().getLogsFolder(), FMEServerUtils.getLogFileNameFromJobID(id));
		try {
			for (String line : log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
				counts[0]++;
				counts[1] += line.contains("|WARN|") ? 1 : 0;
				counts[2] += line.contains("|ERROR|") || line.contains("|FATAL|") ? 1 : 0;
			}
		} catch (IOException e) {
			warn("The core server cannot count the lines of the log of job " + id + ": " + e.getMessage());
		}
		return counts;
	}

	/** Removes the record of a deleted job. */
	public static void jobDeleted(long id) {
		write("the deletion of job " + id, connection -> update(connection, "DELETE FROM fme_job_history WHERE job_id = ?", id));
	}

	/** Ends the jobs the database has as queued or running that the stand-in does not hold. */
	private static void endUnheldJobs(List<IFMEJob> held) {
		final Set<Long> ids = new HashSet<Long>();
		for (IFMEJob job : held) {
			ids.add(job.getID());
		}
		write("the jobs of an earlier run", connection -> {
			List<Long> unheld = new ArrayList<Long>();
			try (PreparedStatement statement = connection.prepareStatement("SELECT job_id FROM fme_jobs"); ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					if (!ids.contains(rows.getLong(1))) {
						unheld.add(rows.getLong(1));
					}
				}
			}
			for (Long id : unheld) {
				update(connection, "DELETE FROM fme_job_history WHERE job_id = ?", id);
				update(connection, "INSERT INTO fme_job_history SELECT * FROM fme_jobs WHERE job_id = ?", id);
				update(connection, "UPDATE fme_job_history SET job_status = ?, date_finished = ?, result = ? WHERE job_id = ?",
						statusNumber(FMEServerJobStatus.JOB_FAILURE), new Timestamp(System.currentTimeMillis()),
						"The server stopped before the job finished", id);
				update(connection, "DELETE FROM fme_jobs WHERE job_id = ?", id);
			}
		});
	}

	// ---- tags and engines

	/** Records the tag with the engines bound to it. */
	public static void tag(final StandInJobRouterTag tag) {
		final String name = tag.getName();
		write("the queue " + name, connection -> {
			int type = tag.getType() == FMEJobRouterTagType.STREAM ? 1 : 0;
			if (update(connection, "UPDATE fme_tags SET description = ?, priority = ?, is_default = ?, type = ? WHERE name = ?", tag.getDescription(),
					tag.getPriority(), tag.isDefaultTag(), type, name) == 0) {
				update(connection, "INSERT INTO fme_tags (name, description, priority, is_default, type) VALUES (?, ?, ?, ?, ?)", name,
						tag.getDescription(), tag.getPriority(), tag.isDefaultTag(), type);
			}
			if (tag.isDefaultTag()) {
				update(connection, "UPDATE fme_tags SET is_default = ? WHERE name <> ?", false, name);
			}
			update(connection, "DELETE FROM fme_engine_tags WHERE tag_id IN (SELECT tag_id FROM fme_tags WHERE name = ?)", name);
			for (String engine : tag.getEngineAssociations()) {
				update(connection, "INSERT INTO fme_engine_tags (engine_instance, tag_id) SELECT ?, tag_id FROM fme_tags WHERE name = ?", engine, name);
			}
		});
	}

	public static void tagRemoved(final String name) {
		write("the removal of the queue " + name, connection -> {
			update(connection, "DELETE FROM fme_engine_tags WHERE tag_id IN (SELECT tag_id FROM fme_tags WHERE name = ?)", name);
			update(connection, "DELETE FROM fme_tags WHERE name = ?", name);
		});
	}

	/** The engine is bound to this tag only. */
	public static void engineAssigned(final String tagName, final String engine) {
		write("the engine " + engine + " of the queue " + tagName, connection -> {
			update(connection, "DELETE FROM fme_engine_tags WHERE engine_instance = ?", engine);
			update(connection, "INSERT INTO fme_engine_tags (engine_instance, tag_id) SELECT ?, tag_id FROM fme_tags WHERE name = ?", engine, tagName);
		});
	}

	/** The tag is the default tag (null: none is). */
	public static void defaultTag(final String tagName) {
		write("the default queue", connection -> {
			update(connection, "UPDATE fme_tags SET is_default = ?", false);
			update(connection, "UPDATE fme_tags SET is_default = ? WHERE name = ?", true, tagName);
		});
	}

	/** The engines the stand-in runs are connected (state 1); the others recorded are not (0). */
	private static void engines(final List<IFMEEngine> engines) {
		write("the engines", connection -> {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			update(connection, "UPDATE fme_engines SET state = ?, updated_at = ?", 0, now);
			for (IFMEEngine engine : engines) {
				Object[] values = { engine.getFMEHostName(), engine.getFMEHostName(), 0, engine.getFMEBuildNumber(), engine.getFMEPlatform(),
						engine.getTransactionPort(), engine.getMaxTransactionResultSuccess(), engine.getMaxTransactionResultFailure(), 1, now,
						engine.getFMEInstanceName() };
				if (update(connection, "UPDATE fme_engines SET hostname = ?, engine_manager = ?, type = ?, build = ?, platform = ?,"
						+ " transaction_port = ?, max_success = ?, max_failure = ?, state = ?, updated_at = ? WHERE name = ?", values) == 0) {
					update(connection, "INSERT INTO fme_engines (hostname, engine_manager, type, build, platform, transaction_port, max_success,"
							+ " max_failure, state, updated_at, name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
				}
			}
		});
	}

	/** An engine process of a node as it is started (connected) or stopped; a removed one (null state) leaves no record. */
	public static void engine(final String host, final String name, final FMEEngineType type, final FMEProcessState state) {
		write("the engine " + name, connection -> {
			Object[] values = { host, host, type == FMEEngineType.DYNAMIC ? 1 : 0, state == FMEProcessState.STARTED ? 1 : 0,
					new Timestamp(System.currentTimeMillis()), name };
			if (state == null) {
				update(connection, "DELETE FROM fme_engines WHERE name = ?", name);
			} else if (update(connection, "UPDATE fme_engines SET hostname = ?, engine_manager = ?, type = ?, state = ?, updated_at = ? WHERE name = ?",
					values) == 0) {
				update(connection, "INSERT INTO fme_engines (hostname, engine_manager, type, state, updated_at, name) VALUES (?, ?, ?, ?, ?, ?)", values);
			}
		});
	}

	private static void nodes(final List<IFMEServerNodeInfo> nodes) throws FMEServerException {
		final List<Object[]> rows = new ArrayList<Object[]>();
		for (IFMEServerNodeInfo node : nodes) {
			rows.add(new Object[] { node.getDescription(), node.getHost(), node.getEngineAdminPort(), node.getName() });
		}
		write("the nodes", connection -> {
			for (Object[] values : rows) {
				if (update(connection, "UPDATE fme_deployment_node SET description = ?, host = ?, engine_admin_port = ? WHERE name = ?", values) == 0) {
					update(connection, "INSERT INTO fme_deployment_node (description, host, engine_admin_port, name) VALUES (?, ?, ?, ?)", values);
				}
			}
		});
	}

	private static void repositories(List<IFMERepository> repositories) throws FMEServerException {
		for (IFMERepository repository : repositories) {
			repository(repository);
			for (IFMEItemSummary item : repository.getItemSummaries(null)) {
				item(repository, (IFMEItem) item);
			}
		}
	}

	/**
	 * A repository, when it is new: its record and its application resource (category
	 * Repositories) owned by the account of its owner, whose role and the super-user role hold
	 * every permission of the item.
	 */
	public static void repository(final IFMERepository repository) {
		write("the repository " + repository.getName(), connection -> insert(connection, repository.getName(), repository.getOwner()));
	}

	/** An item published or updated in a repository, with its published parameters. */
	public static void item(final IFMERepository repository, final IFMEItem item) {
		final String name = item.getName();
		final List<IFMEParameter> parameters = item instanceof IFMEWorkspace ? ((IFMEWorkspace) item).getParameters() : new ArrayList<IFMEParameter>();
		final String itemID = "SELECT i.item_id FROM fme_items i JOIN fme_repositories r ON r.repository_id = i.repository_id WHERE r.name = ? AND i.name = ?";
		write("the item " + repository.getName() + "/" + name, connection -> {
			insert(connection, repository.getName(), repository.getOwner());
			update(connection, "INSERT INTO fme_items (repository_id, name) SELECT repository_id, ? FROM fme_repositories r WHERE name = ?"
					+ " AND NOT EXISTS (SELECT 1 FROM fme_items i WHERE i.repository_id = r.repository_id AND i.name = ?)", name,
					repository.getName(), name);
			update(connection, "DELETE FROM fme_published_params WHERE item_id IN (" + itemID + ")", repository.getName(), name);
			for (IFMEParameter p : parameters) {
				update(connection, "INSERT INTO fme_published_params (item_id, name, description, default_value, param_type, options_type, options,"
						+ " is_optional) SELECT (" + itemID + "), ?, ?, ?, ?, ?, ?, ?", repository.getName(), name, p.getName(), p.getDescription(),
						p.getDefaultValue(), p.getType(), p.getOptionsType(), p.getOptions(), p.isOptional());
			}
		});
	}

	private static void insert(Connection connection, String repository, String owner) throws SQLException {
		update(connection, "INSERT INTO fme_repositories (name) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM fme_repositories WHERE name = ?)",
				repository, repository);
		if (update(connection, "INSERT INTO fme_appresource (name, display_name, client_id, category_id, owner) SELECT ?, ?, ?, category_id,"
				+ " (SELECT useraccount_id FROM fme_useraccount WHERE user_name = ?) FROM fme_security_category c WHERE name = ?"
				+ " AND NOT EXISTS (SELECT 1 FROM fme_appresource a WHERE a.category_id = c.category_id AND a.name = ?)", repository, repository,
				repository, owner, kRepositories, repository) == 1) {
			update(connection, "INSERT INTO fme_appresource_role (appresource_id, role_id, permission_id) SELECT a.appresource_id, r.role_id,"
					+ " ap.permission_id FROM fme_appresource a JOIN fme_security_category c ON c.category_id = a.category_id"
					+ " JOIN fme_appresource_permission ap ON ap.category_id = a.category_id JOIN fme_userrole r ON r.role_id IN (?, a.owner)"
					+ " WHERE c.name = ? AND a.name = ?", IFMEInternalSecurityConstants.kFMESuperUserRoleID, kRepositories, repository);
		}
	}

	/** A removed repository: its record with its items, and its application resource. */
	public static void repositoryRemoved(final String repository) {
		write("the removal of the repository " + repository, connection -> {
			update(connection, "DELETE FROM fme_repositories WHERE name = ?", repository);
			update(connection, "DELETE FROM fme_appresource WHERE name = ? AND category_id IN (SELECT category_id FROM fme_security_category"
					+ " WHERE name = ?)", repository, kRepositories);
		});
	}

	/** A removed item, with its published parameters. */
	public static void itemRemoved(final String repository, final String item) {
		write("the removal of the item " + repository + "/" + item, connection -> update(connection, "DELETE FROM fme_items WHERE name = ?"
				+ " AND repository_id IN (SELECT repository_id FROM fme_repositories WHERE name = ?)", item, repository));
	}

	// ---- tokens

	/**
	 * The token as it is now, in place of the record of the value it had (for a new token, its
	 * own); a removed token (null) leaves no record. A restricted token is not recorded: its
	 * permissions have no role in the server database.
	 */
	public static void token(final String value, final IFMEUserToken token) {
		write("a token", connection -> {
			update(connection, "DELETE FROM fme_usertoken WHERE token = ?", value);
			if (token != null && !token.getIsRestricted()) {
				update(connection, "INSERT INTO fme_usertoken (useraccount_id, token, name, is_enabled, expiration) SELECT useraccount_id, ?, ?, ?, ?"
						+ " FROM fme_useraccount WHERE user_name = ?", token.getToken(), token.getName(), token.getIsEnabled(),
						time(token.getExpirationDate()), token.getOwner());
			}
		});
	}

	/** The tokens the stand-in holds replace those recorded (the stand-in keeps none over a restart). */
	private static void tokens(List<IFMEUserToken> tokens) {
		write("the tokens", connection -> update(connection, "DELETE FROM fme_usertoken"));
		for (IFMEUserToken token : tokens) {
			token(token.getToken(), token);
		}
	}
}
