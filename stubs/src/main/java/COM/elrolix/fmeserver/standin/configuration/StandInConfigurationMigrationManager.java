// Stands in for the core server: backup and restore of the stored configuration, and the migration jobs.
package COM.elrolix.fmeserver.standin.configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.configuration.migration.FMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.event.EventKind;
import COM.elrolix.fmeserver.standin.event.SystemEvents;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Backups (EXPORT) and restores (IMPORT) of the stored configuration, in the package format of
 * ConfigurationPackage, each recorded as a migration task with its log. A package is read from and
 * written to a path of a shared resource (or a local file, for the two calls that take one). The
 * "Job" calls return the task's id at once and run it in the background; when it ends, its
 * message (id, type, status, result) is published to the topic of the notification directive
 * migration_success_topic or migration_failure_topic (by default MIGRATION_ASYNC_JOB_SUCCESS or
 * _FAILURE). The others run the task before they return and raise its error. A task that fails a
 * record still succeeds as a whole; its result counts the failures, which its log names. Tasks are
 * listed newest first, filtered by MIG_TASK_USER and MIG_TASK_CONTENT_TYPE; only finished tasks
 * can be deleted (UNPROCESSABLE_REQUEST otherwise). Each finished task is a system event.
 */
public class StandInConfigurationMigrationManager implements IFMEConfigurationMigrationManager {
	private static final ExecutorService executor_ = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "stand-in migration");
		thread.setDaemon(true);
		return thread;
	});

	private final StandInSession session_;

	public StandInConfigurationMigrationManager(StandInSession session) {
		session_ = session;
	}

	private static MigrationStore store() {
		return StandInState.get().getStore(MigrationStore.class, MigrationStore::new);
	}

	private static MigrationStore.Job find(long id) throws FMEServerException {
		synchronized (store()) {
			MigrationStore.Job job = store().jobs_.get(id);
			if (job == null) {
				throw Records.notFound("The migration task {0} does not exist", Long.toString(id));
			}
			return job;
		}
	}

	private MigrationStore.Job submit(String type, IFMEConfigurationConstants.MigrationContentType contentType, String resourceName, IFMEPath path, String packageName,
			IFMEConfigurationFilter filter, Map<String, String> directives, Map<String, String> nmDirectives) throws FMEServerException {
		String user = Records.user(session_);
		MigrationStore.Job job = new MigrationStore.Job(store().nextId(), type, contentType == null ? IFMEConfigurationConstants.MigrationContentType.SYSTEM : contentType, user,
			resourceName, path == null ? null : path.getAbsolutePath(), packageName != null ? packageName : path == null ? null : path.getName(), filter, directives,
			nmDirectives);
		synchronized (store()) {
			store().jobs_.put(job.id_, job);
		}
		// ids start again with the program, so a log left by an earlier run goes
		MigrationStore.log(job.id_).delete();
		log(job, job.type_ + " of " + job.contentType_ + " content submitted by " + user);
		return job;
	}

	private static void log(MigrationStore.Job job, String line) {
		synchronized (job) {
			try (Writer out = new OutputStreamWriter(new FileOutputStream(MigrationStore.log(job.id_), true), StandardCharsets.UTF_8)) {
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + line + "\n");
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write the log of migration task " + job.id_, e);
			}
		}
	}

	private IFMESharedResource resource(String name) throws FMEServerException {
		return session_.getSharedResourceManager().getMountPointWithDecryptedSecrets(Records.name(name, "shared resource"));
	}

	/** Runs the task; a local file, when given, is the package itself. */
	private void run(MigrationStore.Job job, File local) throws FMEServerException {
		synchronized (job) {
			job.status_ = "IN_PROCESS";
			job.started_ = new Date();
		}
		ConfigurationPackage thePackage = new ConfigurationPackage(session_, line -> log(job, line));
		File temp = null;
		try {
			File file = local;
			if (file == null) {
				temp = File.createTempFile("configuration", ".zip");
				file = temp;
			}
			if (job.type_.equals("EXPORT")) {
				thePackage.export(job.contentType_, job.filter_, Boolean.TRUE.equals(job.excludeSensitiveData_), file);
				if (local == null) {
					resource(job.resourceName_).upload(file, new FMEPath(job.packagePath_));
				}
			} else {
				if (local == null) {
					resource(job.resourceName_).download(new FMEPath(job.packagePath_), file);
				}
				ConfigurationPackage.header(file);
				thePackage.restore(file, "UPDATE".equalsIgnoreCase(job.updateMode_), "UPDATE".equalsIgnoreCase(job.projectUpdateMode_),
					Boolean.TRUE.equals(job.disableProjectItems_));
			}
			finish(job, "SUCCESS", thePackage.failures() == 0 ? "Completed" : "Completed with " + thePackage.failures() + " record(s) that failed: see the log");
		} catch (FMEServerException | IOException | RuntimeException e) {
			finish(job, "FAILURE", String.valueOf(e.getMessage()));
			throw e instanceof FMEServerException ? (FMEServerException) e : new FMEServerException(e);
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
	}

	private static void finish(MigrationStore.Job job, String status, String result) {
		synchronized (job) {
			job.status_ = status;
			job.result_ = result;
			job.finished_ = new Date();
		}
		log(job, status + ": " + result);
		Map<String, String> header = new LinkedHashMap<String, String>();
		header.put("id", Long.toString(job.id_));
		header.put("type", job.type_);
		header.put("status", status);
		header.put("user", job.userName_);
		try {
			SystemEvents.raise(EventKind.MIGRATION_TASK_COMPLETED, header, result);
		} catch (FMEServerException e) {
			log(job, "The system event could not be reported: " + e.getMessage());
		}
	}

	/** Runs the task in the background and publishes its end to the task's topic. */
	private void runLater(MigrationStore.Job job) {
		executor_.execute(() -> {
			boolean success;
			try {
				run(job, null);
				success = true;
			} catch (FMEServerException | RuntimeException e) {
				success = false;
			}
			String topic = job.nmDirectives_.getOrDefault(success ? "migration_success_topic" : "migration_failure_topic",
				success ? "MIGRATION_ASYNC_JOB_SUCCESS" : "MIGRATION_ASYNC_JOB_FAILURE");
			Map<String, String> message = new LinkedHashMap<String, String>();
			message.put("id", Long.toString(job.id_));
			message.put("type", job.type_);
			message.put("status", job.getStatus());
			message.put("result", String.valueOf(job.getResult()));
			try {
				IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
				notifications.publishNotification(notifications.createNotification(topic, message));
			} catch (FMEServerException | RuntimeException e) {
				log(job, "The end of the task could not be published to " + topic + ": " + e.getMessage());
			}
		});
	}

	public void deleteCompletedJob(long id) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			MigrationStore.Job job = find(id);
			if (job.isRunning()) {
				throw Records.unprocessable("The migration task {0} has not finished", Long.toString(id));
			}
			store().jobs_.remove(id);
		}
		MigrationStore.log(id).delete();
	}

	public void deleteCompletedJobsByIDs(List<Long> jobIDs) throws FMEServerException {
		for (Long id : jobIDs) {
			deleteCompletedJob(id);
		}
	}

	public long exportPackage(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath destination, String packageFilename, Map<String,String> directive, IFMEConfigurationFilter filter) throws FMEServerException {
		MigrationStore.Job job = submit("EXPORT", contentType, sharedResourceName, destination, packageFilename, filter, directive, null);
		run(job, null);
		return job.id_;
	}

	public boolean exportPackage(String tempFilePath, IFMEConfigurationFilter filter) throws FMEServerException {
		File file = new File(Records.name(tempFilePath, "package path"));
		MigrationStore.Job job = submit("EXPORT", IFMEConfigurationConstants.MigrationContentType.SYSTEM, null, null, file.getName(), filter, null, null);
		run(job, file);
		return file.isFile();
	}

	public long exportPackageJob(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath destination, Map<String,String> directive, IFMEConfigurationFilter filter, Map<String,String> nmDirectives) throws FMEServerException {
		resource(sharedResourceName);
		MigrationStore.Job job = submit("EXPORT", contentType, sharedResourceName, destination, null, filter, directive, nmDirectives);
		runLater(job);
		return job.id_;
	}

	/** What a package can hold: one property of the category SECTIONS per section, with its description. */
	public IFMEPropertyAccessor getConfigurationProperties() throws FMEServerException {
		IFMEPropertyAccessor properties = new FMEPropertyAccessor();
		properties.setProperty("PACKAGE", "FORMAT", ConfigurationPackage.kFormat);
		properties.setProperty("PACKAGE", "VERSION", "1");
		for (String section : ConfigurationPackage.kSections) {
			properties.setProperty("SECTIONS", section, "true");
		}
		return properties;
	}

	/** The tree of what a package can hold: root, its sections and, under "project", the projects. */
	public IFMEConfigurationFilter getFilter() throws FMEServerException {
		FMEConfigurationFilter root = new FMEConfigurationFilter("root");
		for (String section : ConfigurationPackage.kSections) {
			FMEConfigurationFilter child = new FMEConfigurationFilter(section);
			if (section.equals("project")) {
				for (IFMEProject project : session_.getProjectManager().getProjects(null)) {
					child.add(project.getName());
				}
			}
			root.add(child);
		}
		return root;
	}

	public IFMEConfigurationMigrationJob getJob(long id) throws FMEServerException {
		return find(id);
	}

	public void getJobLog(long id, String filename) throws FMEServerException {
		find(id);
		File log = MigrationStore.log(id);
		if (!log.isFile()) {
			throw Records.notFound("The migration task {0} has no log", Long.toString(id));
		}
		Records.copyFile(log, new File(Records.name(filename, "log file name")));
	}

	public List<IFMEConfigurationMigrationJob> getJobs(Map<String,String> directives) throws FMEServerException {
		String user = directives == null ? null : directives.get("MIG_TASK_USER");
		String contentType = directives == null ? null : directives.get("MIG_TASK_CONTENT_TYPE");
		List<IFMEConfigurationMigrationJob> list = new ArrayList<IFMEConfigurationMigrationJob>();
		synchronized (store()) {
			for (MigrationStore.Job job : store().jobs_.values()) {
				if ((user == null || user.equals(job.userName_)) && (contentType == null || contentType.equals(job.contentType_.toString()))) {
					list.add(0, job);
				}
			}
		}
		return list;
	}

	public List<IFMEConfigurationMigrationJob> getRunningJobs() throws FMEServerException {
		List<IFMEConfigurationMigrationJob> list = new ArrayList<IFMEConfigurationMigrationJob>();
		synchronized (store()) {
			for (MigrationStore.Job job : store().jobs_.values()) {
				if (job.isRunning()) {
					list.add(0, job);
				}
			}
		}
		return list;
	}

	public long importPackage(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath source, String packageFilename, Map<String,String> directives) throws FMEServerException {
		MigrationStore.Job job = submit("IMPORT", contentType, sharedResourceName, source, packageFilename, null, directives, null);
		run(job, null);
		return job.id_;
	}

	public boolean importPackage(String path, Map<String,String> directives) throws FMEServerException {
		File file = new File(Records.name(path, "package path"));
		if (!file.isFile()) {
			return false;
		}
		MigrationStore.Job job = submit("IMPORT", IFMEConfigurationConstants.MigrationContentType.SYSTEM, null, null, file.getName(), null, directives, null);
		run(job, file);
		return true;
	}

	public long importPackageJob(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath source, Map<String,String> directives, Map<String,String> nmDirectives) throws FMEServerException {
		resource(sharedResourceName);
		MigrationStore.Job job = submit("IMPORT", contentType, sharedResourceName, source, null, null, directives, nmDirectives);
		runLater(job);
		return job.id_;
	}
}
