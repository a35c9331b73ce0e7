package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.JobLogLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang.StringUtils;

/**
 * Log parser helper for applying filter parameters and other transformations.
 * For internal use only.
 * @exclude
 */
/*package*/ class JobLogParser {
	
	private List<JobLogLine> lines_ = new LinkedList<JobLogLine>();
	private long totalLines_ = 0;
	private int offsetCount_ = 0;
	private JobLogLine previousLine_ = null;
	
	private boolean noFilter_;
	private boolean filterByError_;
	private boolean filterByWarn_;
	private boolean filterByInform_;

	
	/**
	 * Constructs a new log parser. The {@code sortOrder} parameter has 2 possible values:
	 * "time" sorts by the time value of the beginning of the event (default). This results in a forward read of the file.
	 * "-time" sorts by the final time value of the event. This results in a reverse read of the file,
	 * 		so the order of the line numbers must be reversed afterwards.
	 * 
	 * @param logFile
	 *            The job log file.
	 * @param limit
	 *            The max number of returned elements.
	 * @param offset
	 *            The offset in the entire collection to use as the first element
	 *            in the result. This parameter starts on index 0 meaning offset
	 *            of <code>2</code> will start at the third element in the
	 *            sequence.
	 * @param filter
	 *            The levels per line to include in the result. The map
	 *            containing the filters is defined as follow where each mapped
	 *            boolean indicates whether the filter is enable or not.
	 *            <ul>
	 *            <li>"LOG_ERROR": Include all lines having an ERROR or FATAL log
	 *            level.</li>
	 *            <li>"LOG_WARN": Include all lines having a WARN log level.</li>
	 *            <li>"LOG_INFORM": Include all lines having an INFORM or STATS
	 *            log level.</li>
	 *            </ul>
	 * @param sortOrder  valid values:  "time" (default) or "-time"
	 * @throws IOException
	 *             If I/O error occurs while reading the log file.
	 */
	/*package*/ JobLogParser(File logFile, final int limit, final int offset, Map<String, Boolean> filter, String sortOrder) throws IOException {
		// All three keys must be present, because a missing key unboxes null and throws a
		// NullPointerException.
		filterByError_ = filter.get("LOG_ERROR").booleanValue();
		filterByWarn_ = filter.get("LOG_WARN").booleanValue();
		filterByInform_ = filter.get("LOG_INFORM").booleanValue();
		noFilter_ = !filterByError_ && !filterByWarn_ && !filterByInform_;
		// A negative offset or limit turns paging off, and every matching line is kept.
		boolean applyPagination = offset >= 0 && limit >= 0;
		
		// A null, empty or any other value reads the file forward.
		if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equals("-time") ) {
			/* sort by the final time value of the event */
			try (final ReversedLinesFileReader reader = new ReversedLinesFileReader(logFile, StandardCharsets.UTF_8)) {
				readFile(() -> reader.readLine(), limit, offset, applyPagination);
			}		
			reverseLineNumbers();
		} else {
			/* sort by the time value of the beginning of the event */
			try (InputStream is = new FileInputStream(logFile); final InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8); final BufferedReader reader = new BufferedReader(isr)) {
				readFile(() -> reader.readLine(), limit, offset, applyPagination);
		    }
		}
	}
	
	private interface Reader {
		public String readLine() throws IOException;
	}
	
	private void readFile(Reader reader, final int limit, final int offset, boolean applyPagination) throws IOException {
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			addLine(line, limit, offset, applyPagination);
		}
	}
		
	/**
	 * previousLine_ is updated for every line, whether it passes the filter or not. Missing fields
	 * therefore come from the line read just before, which in reverse mode is the line after it in
	 * the file.
	 */
	private void addLine(String line, final int limit, final int offset, boolean applyPagination) {
		JobLogLine jobLogLine = ensureValidLine(new JobLogLine(line));
		previousLine_ = jobLogLine;
		if (includeLine(jobLogLine)) {
			// Every line that passes the filter counts towards the total
			// number of lines, whether or not it is returned.
			totalLines_++;
			// Once the page is full, reading still continues, so totalLines_ counts every matching
			// line in the file.
			boolean paginationLimitReached = applyPagination && lines_.size() == limit;
			if (paginationLimitReached) {
			   return;
			}
			// Check whether we passed the offset
			boolean offsetIndexReached = offsetCount_ >= offset && lines_.size() != limit;
			// Check to see if we can include the line or reached
			// max pagination offset
			if (applyPagination && !offsetIndexReached) {
				// offsetCount_ ends at the smaller of offset and the number of matching lines, and
				// reverseLineNumbers relies on that.
				offsetCount_++;
				return;
			}
			// Numbers are 1-based positions among matching lines, so with offset 2 the first
			// stored line gets 3.
			jobLogLine.setNumber((int) totalLines_);
			lines_.add(jobLogLine);
		}
	}

	/**
	 * Ensures the line is valid (minimal content, etc). If not, apply any
	 * missing data and return only valid content
	 * 
	 * @param line
	 *            The line to validate
	 * @return {@link JobLogLine} The validated line.
	 */
	private JobLogLine ensureValidLine(JobLogLine line) {
		if (line.getDuration() == null && previousLine_ != null) {
			line.setDuration(previousLine_.getDuration());
		}
		if (line.getElapsed() == null && previousLine_ != null) {
			line.setElapsed(previousLine_.getElapsed());
		}
		if (line.getStatus() == null && previousLine_ != null) {
			line.setStatus(previousLine_.getStatus());
		}
		if (line.getTime() == null && previousLine_ != null) {
			Date time = FMEServerUtils.parseDateInput(previousLine_.getTime());
			line.setTime(time);
		}
		return line;
	}

	/**
	 * Check to see if the job log line should be included in the response,
	 * based on its status and the enabled filters.
	 * 
	 * @param line
	 *            The line to test for inclusion
	 * @return boolean True if the line passes the filters
	 */
	private boolean includeLine(JobLogLine line) {
		// A line with no status, neither its own nor inherited, is never counted, even when no
		// filter is set.
		String status = line.getStatus();
		if (status != null) {
			boolean errorLine = filterByError_ && (status.equals("ERROR") || status.equals("FATAL"));
			boolean warnLine = filterByWarn_ && status.equals("WARN");
			boolean informLine = filterByInform_ && (status.equals("INFORM") || status.equals("STATS"));
			return (noFilter_ || errorLine || warnLine || informLine);
		}
		return false;
	}

	/*package*/ Collection<JobLogLine> getLogLines() {
		// This returns the internal list itself.
		return lines_;
	}
	
	/*package*/ long getNumLines() {
		return totalLines_;
	}
	
	private void reverseLineNumbers() {
		// Call this only after the whole file has been read, because it needs the final
		// totalLines_. Example: 10 matching lines, offset 2, limit 3, read in reverse. The last
		// two matches are skipped, and file lines 8, 7 and 6 are stored, first numbered 3, 4 and
		// 5. This renumbers them 8, 7 and 6.
		int firstLineNumber = (int)totalLines_ - offsetCount_;
		for (JobLogLine line : lines_) {
			line.setNumber(firstLineNumber--);
		}
	}
}
