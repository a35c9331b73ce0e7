// Stands in for the core server's engine: runs a job's workspace (the stand-in's own format) and writes its outputs, log and result.
package COM.elrolix.fmeserver.standin.transformation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEItem;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.repository.StandInWorkspaceFile;
import COM.elrolix.utility.WWJDParser;

/**
 * Runs a job: reads the workspace file (StandInWorkspaceFile) through the repository, reads the
 * features of its sources, and writes each destination (only those the request's result datasets
 * name, when that JSON array names some) with the features of its feature types, filtered by its
 * settings.
 * FOLDER mode writes into data/results/&lt;job id&gt;/; ZIP mode zips the outputs into
 * data/results/&lt;job id&gt;/&lt;workspace&gt;.zip. The request's dataset paths (a JSON object of
 * dataset name to path) give a source the file it reads (an HTTP dataset) and, in ZIP mode, a
 * destination the folder it goes to in the zip. The log goes to data/logs/job_&lt;id&gt;.log, one line
 * "yyyy-MM-dd HH:mm:ss|elapsed|duration|STATUS|message" a step. A published parameter that is
 * not optional and has no value fails the job (FME_FAILURE), as does a source that cannot be
 * read; a job that waited in the queue longer than its TM directive ttl (seconds) fails with
 * JOB_FAILURE. When the job ends, its NM directives jobsuccess_topic / jobfailure_topic (and
 * their numbered forms) are published with the result as the message.
 */
final class StandInJobRunner {
	private static final Pattern kMacro = Pattern.compile("\\$\\(([^)]*)\\)");
	private static final Pattern kCondition = Pattern.compile("^\\s*(\\S+)\\s*(<=|>=|!=|=|<|>|~)\\s*(.*)$");

	private StandInJobRunner() {
	}

	/** A step that ends the job with the status. */
	private static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final FMEServerJobStatus status_;

		Failure(FMEServerJobStatus status, String message) {
			super(message);
			status_ = status;
		}
	}

	/** The job's log file. */
	static final class Log {
		private final File file_;
		private final long start_ = System.currentTimeMillis();
		private long last_ = start_;

		Log(long id) {
			file_ = new File(StandInState.get().getLogsFolder(), FMEServerUtils.getLogFileNameFromJobID(id));
		}

		synchronized void line(String status, String message) {
			long now = System.currentTimeMillis();
			String text = String.format(Locale.ROOT, "%s|%7.1f|%7.1f|%s|%s%n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)),
					(now - start_) / 1000.0, (now - last_) / 1000.0, status, message.replace('\n', ' ').replace('\r', ' '));
			last_ = now;
			try {
				Files.write(file_.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				// a log that cannot be written does not stop the job
			}
		}
	}

	/** The values of one run: parameters and directives. */
	private static final class Run {
		final JobStore.Job job_;
		final Log log_;
		final Map<String, String> values_ = new HashMap<String, String>();
		final Map<String, String> fmeDirectives_;
		final File work_;
		IFMERepository repository_;

		Run(JobStore.Job job, Log log) {
			job_ = job;
			log_ = log;
			fmeDirectives_ = job.request_.getFMEDirectives();
			work_ = new File(StandInState.get().folder("temp"), "job_" + job.id_);
		}

		/** The text with its $(NAME) macros replaced, also those the values bring (a few levels deep). */
		String subst(String text) {
			String result = text;
			for (int depth = 0; result != null && depth < 5 && result.contains("$("); depth++) {
				result = substOnce(result);
			}
			return result;
		}

		private String substOnce(String text) {
			Matcher m = kMacro.matcher(text);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String name = m.group(1);
				String value;
				if ("FME_JOB_ID".equals(name)) {
					value = Long.toString(job_.id_);
				} else if ("FME_DATA_REPOSITORY".equals(name)) {
					value = StandInState.get().folder("uploads").getAbsolutePath();
				} else if ("FME_SHAREDRESOURCE_DATA".equals(name)) {
					value = StandInState.get().folder("shared").getAbsolutePath();
				} else {
					value = values_.get(name);
				}
				m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
			}
			m.appendTail(sb);
			return sb.toString();
		}

		void checkAbort() throws Failure {
			if (job_.abort_) {
				throw new Failure(FMEServerJobStatus.ABORTED, "The job was aborted");
			}
		}
	}

	static void run(JobStore.Job job) {
		Log log = new Log(job.id_);
		Run run = new Run(job, log);
		StandInTransformationResult result = new StandInTransformationResult();
		log.line("INFORM", "Job " + job.id_ + " runs " + job.request_.getRepository() + "/" + job.request_.getWorkspace() + " for " + job.userName_
				+ (job.runtimeUserID_ == null ? "" : " (" + job.runtimeUserID_ + ")") + " on " + job.engine_
				+ (job.sourceType_ == null ? "" : ", submitted by " + job.sourceType_ + (job.sourceID_ == null ? "" : " " + job.sourceID_)));
		FMEServerJobStatus status;
		String message;
		try {
			int count = translate(run, result);
			status = FMEServerJobStatus.SUCCESS;
			message = "Translation Successful";
			log.line("STATS", "Features written: " + count);
			log.line("INFORM", "Translation was SUCCESSFUL");
		} catch (Failure f) {
			status = f.status_;
			message = f.getMessage();
			log.line(status == FMEServerJobStatus.ABORTED ? "WARN" : "ERROR", message);
			log.line("INFORM", "Translation FAILED");
		} finally {
			deleteTree(run.work_);
		}
		result.properties_.put("LogFileName", FMEServerUtils.getLogFileNameFromJobID(job.id_));
		StringBuilder response = new StringBuilder(message);
		for (Map.Entry<String, String> e : result.properties_.entrySet()) {
			response.append('\n').append(e.getKey()).append('=').append(e.getValue());
		}
		synchronized (JobStore.get()) {
			job.result_.status_ = status;
			job.result_.statusMessage_ = message;
			job.result_.response_ = response.toString();
			job.result_.finished_ = new Date();
			job.result_.properties_.clear();
			job.result_.properties_.putAll(result.properties_);
			JobStore.record(job);
		}
	}

	/** Writes the log of a job aborted before it ran, then ends it as any other. */
	static void abortedInQueue(JobStore.Job job) {
		new Log(job.id_).line("WARN", "Job " + job.id_ + " was aborted before it ran");
		afterJob(job);
	}

	private static int translate(Run run, StandInTransformationResult result) throws Failure {
		JobStore.Job job = run.job_;
		Object ttl = job.request_.getTMDirective("ttl");
		if (ttl != null) {
			try {
				long seconds = Long.parseLong(ttl.toString().trim());
				if (seconds > 0 && job.result_.started_ != null && job.result_.started_.getTime() - job.submitted_.getTime() > seconds * 1000L) {
					throw new Failure(FMEServerJobStatus.JOB_FAILURE, "The job waited in the queue longer than its time to live (" + seconds + " s)");
				}
			} catch (NumberFormatException e) {
				run.log_.line("WARN", "The TM directive ttl \"" + ttl + "\" is not a number of seconds");
			}
		}
		StandInWorkspaceFile workspace = readWorkspace(run);
		for (IFMEParameter parameter : workspace.getParameters()) {
			run.values_.put(parameter.getName(), parameter.getDefaultValue());
		}
		run.values_.putAll(job.request_.getPublishedParameters());
		for (IFMEParameter parameter : workspace.getParameters()) {
			String value = run.values_.get(parameter.getName());
			if (!parameter.isOptional() && (value == null || value.isEmpty())) {
				throw new Failure(FMEServerJobStatus.FME_FAILURE, "The published parameter " + parameter.getName() + " has no value");
			}
			run.log_.line("INFORM", "Parameter " + parameter.getName() + " = " + value);
		}

		Map<String, String> datasetPaths = datasetPaths(run, job.request_.getDatasetPaths());
		Map<String, File> sourceFiles = new HashMap<String, File>();
		List<StandInFeature> features = new ArrayList<StandInFeature>();
		for (StandInWorkspaceFile.Dataset source : workspace.getSources()) {
			features.addAll(readSource(run, source, datasetPaths.get(source.getName()), sourceFiles));
			run.checkAbort();
		}

		boolean zip = job.request_.getResultMode() == COM.elrolix.fmeserver.api.IFMETransformationRequest.ResultMode.ZIP;
		File results = new File(StandInState.get().getResultsFolder(), Long.toString(job.id_));
		results.mkdirs();
		File out = zip ? new File(run.work_, "out") : results;
		out.mkdirs();
		Set<String> wanted = names(run, job.request_.getResultDatasets());
		int count = 0;
		for (StandInWorkspaceFile.Dataset destination : workspace.getDestinations()) {
			if (wanted != null && !wanted.contains(destination.getName())) {
				continue;
			}
			count += writeDestination(run, destination, features, sourceFiles, out, zip ? datasetPaths.get(destination.getName()) : null, workspace);
			run.checkAbort();
		}

		String outputLocation;
		String urlPrefix = job.request_.getNMDirectives().get("urlPrefix");
		if (urlPrefix == null || urlPrefix.isEmpty()) {
			urlPrefix = downloadServiceUrl();
		}
		if (zip) {
			String workspaceName = job.request_.getWorkspace();
			int dot = workspaceName.lastIndexOf('.');
			File zipFile = new File(results, (dot > 0 ? workspaceName.substring(0, dot) : workspaceName) + ".zip");
			zip(out, zipFile);
			outputLocation = zipFile.getAbsolutePath();
			run.log_.line("INFORM", "Zipped the output into " + zipFile.getPath());
			if (urlPrefix != null) {
				result.properties_.put("downloadUrl", trimSlash(urlPrefix) + "/data/" + job.id_ + "/" + zipFile.getName());
			}
		} else {
			outputLocation = results.getAbsolutePath();
		}
		result.properties_.put("OutputLocation", outputLocation);
		result.properties_.put("NumFeaturesOutput", Integer.toString(count));
		result.properties_.put("ResultRootDir", "/" + job.id_);
		if (urlPrefix != null) {
			result.properties_.put("ResultPrefix", trimSlash(urlPrefix) + "/data");
		}
		return count;
	}

	private static String trimSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/** The URL pattern of the data download service, which serves results; null without one. */
	private static String downloadServiceUrl() {
		try {
			return StandInSession.internal().getRepositoryManager().getService("fmedatadownload").getURLPattern();
		} catch (FMEServerException e) {
			return null;
		}
	}

	private static StandInWorkspaceFile readWorkspace(Run run) throws Failure {
		String repositoryName = run.job_.request_.getRepository();
		String workspaceName = run.job_.request_.getWorkspace();
		if (FMEItem.getItemType(workspaceName) != IFMEItem.ItemType.WORKSPACE) {
			throw new Failure(FMEServerJobStatus.JOB_FAILURE, "\"" + workspaceName + "\" is not a workspace");
		}
		File copy = new File(run.work_, "workspace.fmw");
		run.work_.mkdirs();
		try {
			run.repository_ = StandInSession.internal().getRepositoryManager().getRepository(repositoryName);
			if (!run.repository_.getItem(workspaceName, copy.getPath())) {
				throw new Failure(FMEServerJobStatus.JOB_FAILURE, "The workspace " + repositoryName + "/" + workspaceName + " does not exist");
			}
			return StandInWorkspaceFile.read(copy);
		} catch (FMEServerException e) {
			throw new Failure(FMEServerJobStatus.JOB_FAILURE, "The workspace " + repositoryName + "/" + workspaceName + " cannot be read: " + e.getMessage());
		} catch (IOException e) {
			throw new Failure(FMEServerJobStatus.FME_FAILURE, "The workspace cannot be read: " + e.getMessage());
		}
	}

	/** The dataset names of a JSON array (the request's result datasets); null (all datasets) for none or an empty array. */
	private static Set<String> names(Run run, String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		Set<String> names = new HashSet<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getString(i));
			}
		} catch (JSONException e) {
			run.log_.line("WARN", "The result datasets are not a JSON array of names: " + json);
			return null;
		}
		return names.isEmpty() ? null : names;
	}

	/** The dataset paths of a JSON object (dataset name to its folder in the zip). */
	private static Map<String, String> datasetPaths(Run run, String json) {
		Map<String, String> paths = new HashMap<String, String>();
		if (json == null || json.trim().isEmpty()) {
			return paths;
		}
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				paths.put(key, String.valueOf(object.get(key)));
			}
		} catch (JSONException e) {
			run.log_.line("WARN", "The dataset paths are not a JSON object: " + json);
		}
		return paths;
	}

	// ---- sources

	/** The source's features; its file is the engine directive KW_DATASET, else its dataset path in the request, else its location. */
	private static List<StandInFeature> readSource(Run run, StandInWorkspaceFile.Dataset source, String datasetPath, Map<String, File> sourceFiles) throws Failure {
		String keyword = source.getName();
		List<StandInFeature> features = new ArrayList<StandInFeature>();
		for (StandInWorkspaceFile.Feature declared : source.getFeatures()) {
			features.add(feature(run, declared));
		}
		String location = run.fmeDirectives_.get(keyword + "_DATASET");
		if (location == null || location.isEmpty()) {
			location = datasetPath != null && !datasetPath.isEmpty() ? datasetPath : source.get("location");
		}
		location = run.subst(location);
		File file = resolve(run, keyword, location);
		if (file != null) {
			sourceFiles.put(keyword, file);
			String type = source.getFeatureTypes().isEmpty() ? keyword : source.getFeatureTypes().get(0).getName();
			String format = source.getFormat();
			try {
				List<File> files = new ArrayList<File>();
				if (file.isDirectory()) {
					File[] children = file.listFiles(f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith("." + format.toLowerCase(Locale.ROOT)));
					if (children != null) {
						java.util.Arrays.sort(children);
						files.addAll(java.util.Arrays.asList(children));
					}
				} else {
					files.add(file);
				}
				// Only CSV and JSON sources are read here; a source in any other format brings
				// only the features its workspace declares, and its file is only kept for COPY
				// destinations, unlike the server's engine, whose readers load many formats.
				for (File f : files) {
					if ("CSV".equals(format)) {
						features.addAll(StandInSourceReader.csv(f, type));
					} else if ("JSON".equals(format)) {
						features.addAll(StandInSourceReader.json(f, type));
					}
				}
			} catch (IOException | RuntimeException e) {
				throw new Failure(FMEServerJobStatus.FME_FAILURE, "The source " + keyword + " (" + format + ") cannot be read from " + location + ": " + e.getMessage());
			}
		}
		run.log_.line("INFORM", "Read " + features.size() + " feature(s) from source " + keyword + (file == null ? "" : " (" + file.getPath() + ")"));
		return features;
	}

	/** The file the location names: a resource of the item, or a path; null for no location. */
	private static File resolve(Run run, String keyword, String location) throws Failure {
		if (location == null || location.trim().isEmpty()) {
			return null;
		}
		String path = location.trim();
		if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\"")) {
			path = path.substring(1, path.length() - 1);
		}
		File file = new File(path);
		if (file.isAbsolute() && file.exists()) {
			return file;
		}
		if (!file.isAbsolute() && !path.contains("/") && !path.contains("\\")) {
			File copy = new File(new File(run.work_, "sources"), path);
			try {
				if (run.repository_.getResource(run.job_.request_.getWorkspace(), path, copy.getPath())) {
					return copy;
				}
			} catch (FMEServerException e) {
				// not a resource of the item: tried as a path below
			}
		}
		if (!file.isAbsolute() && file.exists()) {
			return file;
		}
		throw new Failure(FMEServerJobStatus.FME_FAILURE, "The source dataset " + keyword + " (" + location + ") cannot be found");
	}

	private static StandInFeature feature(Run run, StandInWorkspaceFile.Feature declared) {
		StandInFeature feature = new StandInFeature(declared.featureType);
		for (Map.Entry<String, String> e : declared.values.entrySet()) {
			String value = run.subst(e.getValue());
			if ("geometry".equals(e.getKey())) {
				feature.geometry_ = StandInFeature.Geometry.parse(value);
			} else {
				feature.attributes_.put(e.getKey(), value);
			}
		}
		return feature;
	}

	// ---- destinations

	private static int writeDestination(Run run, StandInWorkspaceFile.Dataset destination, List<StandInFeature> sourceFeatures, Map<String, File> sourceFiles,
			File out, String zipPath, StandInWorkspaceFile workspace) throws Failure {
		String keyword = destination.getName();
		String format = destination.getFormat();
		List<String> ownTypes = new ArrayList<String>();
		Set<String> selected = null;
		for (StandInWorkspaceFile.Setting s : destination.getSettings()) {
			if ("featuretype".equals(s.name) && s.argument != null) {
				ownTypes.add(s.argument);
			} else if ("features".equals(s.name)) {
				String list = run.subst(s.value).trim();
				if (!list.isEmpty()) {
					selected = new HashSet<String>();
					for (String name : list.split("\\s+")) {
						selected.add(WWJDParser.wwjdDecode(name));
					}
				}
			}
		}
		List<StandInFeature> features = new ArrayList<StandInFeature>();
		for (StandInFeature f : sourceFeatures) {
			boolean take = selected != null ? selected.contains(f.type_) || ownTypes.contains(f.type_) : ownTypes.isEmpty() || ownTypes.contains(f.type_);
			if (take) {
				features.add(f.copy());
			}
		}
		for (StandInWorkspaceFile.Feature declared : destination.getFeatures()) {
			features.add(feature(run, declared));
		}

		StandInOutputWriter.Options options = new StandInOutputWriter.Options();
		options.title_ = workspace.getMetadata("title") != null ? workspace.getMetadata("title") : run.job_.request_.getWorkspace();
		double[] box = null;
		double[] pick = null;
		double tolerance = 5;
		int limit = -1;
		for (StandInWorkspaceFile.Setting s : destination.getSettings()) {
			String value = run.subst(s.value);
			switch (s.name) {
			case "set":
				if (s.argument != null) {
					for (StandInFeature f : features) {
						f.attributes_.put(s.argument, value);
					}
				}
				break;
			case "where":
				features = where(run, features, value);
				break;
			case "bbox":
				box = numbers(value, 4);
				break;
			case "pick":
				pick = numbers(value, 2);
				break;
			case "tolerance":
				double[] t = numbers(value, 1);
				tolerance = t == null ? tolerance : t[0];
				break;
			case "limit":
				double[] l = numbers(value, 1);
				limit = l == null ? -1 : (int) l[0];
				break;
			case "width":
				double[] w = numbers(value, 1);
				options.width_ = w == null ? options.width_ : (int) w[0];
				break;
			case "height":
				double[] h = numbers(value, 1);
				options.height_ = h == null ? options.height_ : (int) h[0];
				break;
			case "background":
				java.awt.Color background = StandInOutputWriter.color(value);
				options.background_ = background == null ? options.background_ : background;
				break;
			case "color":
				java.awt.Color color = StandInOutputWriter.color(value);
				options.color_ = color == null ? options.color_ : color;
				break;
			case "transparent":
				options.transparent_ = "true".equalsIgnoreCase(value.trim()) || "yes".equalsIgnoreCase(value.trim());
				break;
			case "namespace":
				options.namespace_ = value.isEmpty() ? options.namespace_ : value;
				break;
			case "srs":
				options.srs_ = value.isEmpty() ? null : value;
				break;
			default:
				break;
			}
		}
		if (box != null) {
			options.extent_ = box;
			List<StandInFeature> inside = new ArrayList<StandInFeature>();
			for (StandInFeature f : features) {
				if (f.geometry_ != null && f.geometry_.meets(box)) {
					inside.add(f);
				}
			}
			features = inside;
		}
		if (pick != null && box != null) {
			final double px = box[0] + pick[0] / Math.max(1, options.width_) * (box[2] - box[0]);
			final double py = box[3] - pick[1] / Math.max(1, options.height_) * (box[3] - box[1]);
			double reach = tolerance * Math.max((box[2] - box[0]) / Math.max(1, options.width_), (box[3] - box[1]) / Math.max(1, options.height_));
			List<StandInFeature> near = new ArrayList<StandInFeature>();
			for (StandInFeature f : features) {
				if (f.geometry_ != null && f.geometry_.distanceTo(px, py) <= reach) {
					near.add(f);
				}
			}
			near.sort((a, b) -> Double.compare(a.geometry_.distanceTo(px, py), b.geometry_.distanceTo(px, py)));
			features = near;
		}
		if (limit >= 0 && features.size() > limit) {
			features = new ArrayList<StandInFeature>(features.subList(0, limit));
		}

		File file = outputFile(run, destination, out, zipPath, sourceFiles);
		try {
			if ("COPY".equals(format)) {
				File from = sourceFiles.get(destination.get("source"));
				if (from == null) {
					throw new Failure(FMEServerJobStatus.FME_FAILURE, "The destination " + keyword + " copies the source \"" + destination.get("source") + "\", which has no file");
				}
				copyTree(from, file);
				run.log_.line("INFORM", "Copied " + from.getPath() + " to " + file.getPath());
				return 0;
			}
			if ("NOTIFICATION".equals(format)) {
				publish(run, run.subst(destination.get("topic")), features);
			}
			StandInOutputWriter.write(format, file, features, options);
		} catch (IOException e) {
			throw new Failure(FMEServerJobStatus.FME_FAILURE, "The destination " + keyword + " (" + format + ") cannot be written: " + e.getMessage());
		}
		run.log_.line("INFORM", "Wrote " + features.size() + " feature(s) to destination " + keyword + " (" + format + ", " + file.getName() + ")");
		return features.size();
	}

	/** Publishes each feature's attributes to the topic (the NOTIFICATION format). */
	private static void publish(Run run, String topic, List<StandInFeature> features) throws Failure {
		if (topic == null || topic.isEmpty()) {
			throw new Failure(FMEServerJobStatus.FME_FAILURE, "A NOTIFICATION destination needs a topic");
		}
		IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
		for (StandInFeature f : features) {
			try {
				notifications.publishNotification(notifications.createNotification(topic, new LinkedHashMap<String, String>(f.attributes_)));
			} catch (FMEServerException | RuntimeException e) {
				throw new Failure(FMEServerJobStatus.FME_FAILURE, "Cannot publish to the topic " + topic + ": " + e.getMessage());
			}
		}
		run.log_.line("INFORM", "Published " + features.size() + " message(s) to the topic " + topic);
	}

	private static File outputFile(Run run, StandInWorkspaceFile.Dataset destination, File out, String zipPath, Map<String, File> sourceFiles) throws Failure {
		File data = StandInState.get().getDataFolder().getAbsoluteFile();
		String override = run.fmeDirectives_.get(destination.getName() + "_DATASET");
		File file;
		if (override != null && !override.trim().isEmpty()) {
			String path = run.subst(override.trim().replace("!FME_AUTO_DIR_NAME!", out.getAbsolutePath()));
			file = new File(path).isAbsolute() ? new File(path) : new File(out, path);
		} else {
			String suffix = destination.get("suffix");
			if (suffix == null && "COPY".equals(destination.getFormat()) && sourceFiles.get(destination.get("source")) != null) {
				suffix = sourceFiles.get(destination.get("source")).getName();
			}
			suffix = suffix == null ? destination.getSuffix() : run.subst(suffix);
			File folder = zipPath == null || zipPath.trim().isEmpty() ? out : new File(out, zipPath.trim());
			file = new File(folder, suffix);
		}
		try {
			if (!file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
				throw new Failure(FMEServerJobStatus.FME_FAILURE, "The destination " + destination.getName() + " may only be written inside the data folder, not to " + file);
			}
		} catch (IOException e) {
			throw new Failure(FMEServerJobStatus.FME_FAILURE, "The destination path " + file + " cannot be used: " + e.getMessage());
		}
		return file;
	}

	/** Keeps the features meeting "attribute operator value"; an empty value keeps all. */
	private static List<StandInFeature> where(Run run, List<StandInFeature> features, String condition) {
		Matcher m = kCondition.matcher(condition);
		if (!m.matches()) {
			run.log_.line("WARN", "The condition \"" + condition + "\" is not \"attribute operator value\": ignored");
			return features;
		}
		String attribute = m.group(1);
		String op = m.group(2);
		String value = m.group(3).trim();
		if (value.isEmpty()) {
			return features;
		}
		List<StandInFeature> kept = new ArrayList<StandInFeature>();
		for (StandInFeature f : features) {
			String actual = f.attributes_.get(attribute);
			if (actual != null && meets(actual, op, value)) {
				kept.add(f);
			}
		}
		return kept;
	}

	private static boolean meets(String actual, String op, String value) {
		if ("~".equals(op)) {
			return actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
		}
		int c;
		try {
			c = Double.compare(Double.parseDouble(actual.trim()), Double.parseDouble(value));
		} catch (NumberFormatException e) {
			c = actual.compareTo(value);
		}
		switch (op) {
		case "=":
			return c == 0;
		case "!=":
			return c != 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		case ">":
			return c > 0;
		default:
			return c >= 0;
		}
	}

	/** n numbers of the text (separated by spaces or commas), or null. */
	private static double[] numbers(String text, int n) {
		String[] parts = text.trim().split("[\\s,]+");
		if (parts.length < n) {
			return null;
		}
		double[] values = new double[n];
		try {
			for (int i = 0; i < n; i++) {
				values[i] = Double.parseDouble(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}

	// ---- files

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			final Path source = from.toPath();
			final Path target = to.toPath();
			Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					Files.createDirectories(target.resolve(source.relativize(dir).toString()));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
					return FileVisitResult.CONTINUE;
				}
			});
		} else {
			to.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void zip(File folder, File zipFile) throws Failure {
		final Path root = folder.toPath();
		try (OutputStream stream = Files.newOutputStream(zipFile.toPath()); final ZipOutputStream zip = new ZipOutputStream(stream)) {
			Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
					try (InputStream in = Files.newInputStream(file)) {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) > 0) {
							zip.write(buffer, 0, n);
						}
					}
					zip.closeEntry();
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			throw new Failure(FMEServerJobStatus.FME_FAILURE, "The output cannot be zipped: " + e.getMessage());
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	// ---- after the job

	/** Publishes the job's success or failure topics. */
	static void afterJob(JobStore.Job job) {
		Map<String, String> nm = job.request_.getNMDirectives();
		boolean success;
		Map<String, String> message = new LinkedHashMap<String, String>();
		synchronized (JobStore.get()) {
			success = job.result_.status_ == FMEServerJobStatus.SUCCESS;
			message.putAll(job.result_.properties_);
			message.put("id", Long.toString(job.id_));
			message.put("status", job.result_.status_.name());
			message.put("statusMessage", job.result_.statusMessage_);
		}
		message.put("repository", job.request_.getRepository());
		message.put("workspace", job.request_.getWorkspace());
		message.put("userName", job.userName_);
		if (job.request_.getTMDirective("requesterEmail") != null) {
			message.put("requesterEmail", job.request_.getTMDirective("requesterEmail").toString());
		}
		String logFullPath = new File(StandInState.get().getLogsFolder(), FMEServerUtils.getLogFileNameFromJobID(job.id_)).getAbsolutePath();
		List<String> topics = new ArrayList<String>();
		for (Map.Entry<String, String> e : nm.entrySet()) {
			String key = e.getKey();
			if (key.startsWith(success ? "jobsuccess_topic" : "jobfailure_topic")) {
				if (e.getValue() != null && !e.getValue().isEmpty()) {
					topics.add(e.getValue());
				}
			} else if (!key.startsWith("jobsuccess_topic") && !key.startsWith("jobfailure_topic")) {
				message.put(key, e.getValue() == null ? null : e.getValue().replace("{logHome}", StandInState.get().getLogsFolder().getAbsolutePath())
						.replace("{@logFileName(id)}", FMEServerUtils.getLogFileNameFromJobID(job.id_)).replace("{logFullPath}", logFullPath));
			}
		}
		if (topics.isEmpty()) {
			return;
		}
		Log log = new Log(job.id_);
		IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
		for (String topic : topics) {
			try {
				notifications.publishNotification(notifications.createNotification(topic, new LinkedHashMap<String, String>(message)));
				log.line("INFORM", "Published the job's " + (success ? "success" : "failure") + " to the topic " + topic);
			} catch (FMEServerException | RuntimeException e) {
				log.line("WARN", "Cannot publish to the topic " + topic + ": " + e.getMessage());
			}
		}
	}

	/** Reads the features of source files. */
	static final class StandInSourceReader {
		private StandInSourceReader() {
		}

		/** A CSV file with a header row; a "geometry" column or x and y columns make the geometry. */
		static List<StandInFeature> csv(File file, String type) throws IOException {
			List<StandInFeature> features = new ArrayList<StandInFeature>();
			List<List<String>> rows = csvRows(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (rows.isEmpty()) {
				return features;
			}
			List<String> header = rows.get(0);
			for (int r = 1; r < rows.size(); r++) {
				List<String> row = rows.get(r);
				if (row.size() == 1 && row.get(0).isEmpty()) {
					continue;
				}
				StandInFeature f = new StandInFeature(type);
				String x = null;
				String y = null;
				for (int c = 0; c < header.size(); c++) {
					String name = header.get(c).trim();
					String value = c < row.size() ? row.get(c) : "";
					if ("geometry".equalsIgnoreCase(name)) {
						f.geometry_ = StandInFeature.Geometry.parse(value);
					} else {
						f.attributes_.put(name, value);
						if ("x".equalsIgnoreCase(name)) {
							x = value;
						} else if ("y".equalsIgnoreCase(name)) {
							y = value;
						}
					}
				}
				if (f.geometry_ == null && x != null && y != null) {
					f.geometry_ = StandInFeature.Geometry.parse("POINT(" + x + " " + y + ")");
				}
				features.add(f);
			}
			return features;
		}

		private static List<List<String>> csvRows(String text) {
			List<List<String>> rows = new ArrayList<List<String>>();
			List<String> row = new ArrayList<String>();
			StringBuilder cell = new StringBuilder();
			boolean quoted = false;
			int i = text.startsWith("\uFEFF") ? 1 : 0;
			for (; i < text.length(); i++) {
				char c = text.charAt(i);
				if (quoted) {
					if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
						cell.append('"');
						i++;
					} else if (c == '"') {
						quoted = false;
					} else {
						cell.append(c);
					}
				} else if (c == '"') {
					quoted = true;
				} else if (c == ',') {
					row.add(cell.toString());
					cell.setLength(0);
				} else if (c == '\n' || c == '\r') {
					if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
						i++;
					}
					row.add(cell.toString());
					cell.setLength(0);
					rows.add(row);
					row = new ArrayList<String>();
				} else {
					cell.append(c);
				}
			}
			if (cell.length() > 0 || !row.isEmpty()) {
				row.add(cell.toString());
				rows.add(row);
			}
			return rows;
		}

		/** A JSON array of flat objects; a "geometry" member in the text form makes the geometry. */
		static List<StandInFeature> json(File file, String type) throws IOException {
			List<StandInFeature> features = new ArrayList<StandInFeature>();
			try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				JSONArray array = new JSONArray(new org.json.JSONTokener(reader));
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					StandInFeature f = new StandInFeature(type);
					for (Iterator<String> keys = object.keys(); keys.hasNext();) {
						String key = keys.next();
						String value = object.isNull(key) ? "" : String.valueOf(object.get(key));
						if ("geometry".equals(key)) {
							f.geometry_ = StandInFeature.Geometry.parse(value);
						} else {
							f.attributes_.put(key, value);
						}
					}
					features.add(f);
				}
			} catch (JSONException e) {
				throw new IOException("not a JSON array of objects: " + e.getMessage());
			}
			return features;
		}
	}
}
