// Stand-in for the maker's utility library: COM.elrolix.utility.JobLogParser.
package COM.elrolix.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A job's log file as lines, filtered by level, sorted by time and paged.
 *
 * A log line is "time|elapsed|duration|status|message", e.g.
 * <pre>2024-05-01 10:15:30|   1.5|   0.2|INFORM|Reading source features</pre>
 * with the time as yyyy-MM-dd HH:mm:ss, elapsed = seconds since the job began, duration =
 * seconds the step took, and status one of INFORM, STATS, WARN, ERROR, FATAL. Any other line
 * (e.g. the continuation of a long message) is all message, and takes its time, elapsed,
 * duration and status from the line before it; lines before the first status line have none
 * and are never included. The file is read as UTF-8.
 */
public class JobLogParser {

	/** One line of a job log. */
	public static final class LogLine {
		private final int number_;
		private final Date time_;
		private final Double elapsed_;
		private final Double duration_;
		private final String status_;
		private final String message_;

		LogLine(int number, Date time, Double elapsed, Double duration, String status, String message) {
			number_ = number;
			time_ = time;
			elapsed_ = elapsed;
			duration_ = duration;
			status_ = status;
			message_ = message;
		}

		/** The line's position among the included lines in file order, from 1. */
		public int getNumber() {
			return number_;
		}

		public Date getTime() {
			return time_ == null ? null : new Date(time_.getTime());
		}

		/** Seconds since the job began. */
		public Double getElapsed() {
			return elapsed_;
		}

		/** Seconds the step took. */
		public Double getDuration() {
			return duration_;
		}

		public String getStatus() {
			return status_;
		}

		public String getMessage() {
			return message_;
		}
	}

	private final List<LogLine> lines_ = new ArrayList<>();
	private long numIncluded_;

	/**
	 * @param logFile the job's log file
	 * @param limit the most lines to return; negative for all (then offset is not applied)
	 * @param offset the number of included lines to skip, in the sort order; negative for none
	 * @param filter "LOG_ERROR" (ERROR and FATAL lines), "LOG_WARN" (WARN), "LOG_INFORM" (INFORM
	 *            and STATS): the levels to include; with none set (or absent) every line is
	 *            included
	 * @param sortOrder "-time" for the latest lines first; anything else (e.g. "time", "+time",
	 *            "" or null) for the earliest first
	 * @throws IOException if the file cannot be read
	 */
	public JobLogParser(File logFile, int limit, int offset, Map<String, Boolean> filter, String sortOrder) throws IOException {
		boolean error = isSet(filter, "LOG_ERROR");
		boolean warn = isSet(filter, "LOG_WARN");
		boolean inform = isSet(filter, "LOG_INFORM");
		boolean all = !error && !warn && !inform;

		List<LogLine> included = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8))) {
			Date time = null;
			Double elapsed = null;
			Double duration = null;
			String status = null;
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setLenient(false);
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String message = line;
				String[] parts = line.split("\\|", 5);
				if (parts.length == 5) {
					try {
						Date t = fmt.parse(parts[0].trim());
						Double e = Double.valueOf(parts[1].trim());
						Double d = Double.valueOf(parts[2].trim());
						time = t;
						elapsed = e;
						duration = d;
						status = parts[3].trim();
						message = parts[4];
					} catch (ParseException | NumberFormatException e) {
						// not a full line: all message
					}
				}
				if (status == null) {
					continue;
				}
				boolean include = all
						|| (error && (status.equals("ERROR") || status.equals("FATAL")))
						|| (warn && status.equals("WARN"))
						|| (inform && (status.equals("INFORM") || status.equals("STATS")));
				if (include) {
					included.add(new LogLine(included.size() + 1, time, elapsed, duration, status, message));
				}
			}
		}
		numIncluded_ = included.size();
		if ("-time".equals(sortOrder)) {
			Collections.reverse(included);
		}
		if (limit >= 0 && offset >= 0) {
			int from = (int) Math.min(offset, (long) included.size());
			int to = (int) Math.min((long) from + limit, (long) included.size());
			lines_.addAll(included.subList(from, to));
		} else {
			lines_.addAll(included);
		}
	}

	private static boolean isSet(Map<String, Boolean> filter, String key) {
		Boolean b = filter == null ? null : filter.get(key);
		return b != null && b;
	}

	/** The included lines of the requested page, in the sort order. */
	public List<LogLine> getLogLines() {
		return lines_;
	}

	/** The number of lines that pass the filter, in the whole file. */
	public long getNumIncludedLines() {
		return numIncluded_;
	}
}
