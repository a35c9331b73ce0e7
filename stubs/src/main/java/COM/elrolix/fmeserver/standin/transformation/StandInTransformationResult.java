// Stands in for the core server's transformation result: a job's status, times, response text and result properties.
package COM.elrolix.fmeserver.standin.transformation;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.standin.security.StandInErrors;

/**
 * A job's result. The properties callers read: OutputLocation (the result folder, or the zip
 * file in ZIP mode), NumFeaturesOutput, ResultRootDir ("/&lt;job id&gt;", below the results
 * folder), ResultPrefix and downloadUrl (from the NM directive urlPrefix), LogFileName.
 */
public class StandInTransformationResult implements IFMETransformationResult {
	long id_;
	FMEServerJobStatus status_ = FMEServerJobStatus.QUEUED;
	String statusMessage_ = "";
	String response_ = "";
	int priority_;
	String requesterHost_;
	int requesterResultPort_ = -1;
	Date requested_;
	Date started_;
	Date finished_;
	final Map<String, String> properties_ = new LinkedHashMap<String, String>();

	public StandInTransformationResult() {
	}

	/** Takes every value of the other result. */
	void fill(StandInTransformationResult other) {
		id_ = other.id_;
		status_ = other.status_;
		statusMessage_ = other.statusMessage_;
		response_ = other.response_;
		priority_ = other.priority_;
		requesterHost_ = other.requesterHost_;
		requesterResultPort_ = other.requesterResultPort_;
		requested_ = other.requested_;
		started_ = other.started_;
		finished_ = other.finished_;
		properties_.clear();
		properties_.putAll(other.properties_);
	}

	StandInTransformationResult copy() {
		StandInTransformationResult copy = new StandInTransformationResult();
		copy.fill(this);
		return copy;
	}

	public long getID() {
		return id_;
	}

	public FMEServerJobStatus getJobStatus() {
		return status_;
	}

	/** True for a job that finished successfully. */
	public boolean getResultSuccess() {
		return status_ == FMEServerJobStatus.SUCCESS;
	}

	public String getStatusMessage() {
		return statusMessage_;
	}

	/** The server's answer as text: the status message and the result properties, one a line. */
	public String getFMEServerResponse() {
		return response_;
	}

	public int getPriority() {
		return priority_;
	}

	public String getRequesterHost() {
		return requesterHost_;
	}

	public int getRequesterResultPort() {
		return requesterResultPort_;
	}

	public Date getTimeRequested() {
		return requested_;
	}

	public Date getTimeStarted() {
		return started_;
	}

	public Date getTimeFinished() {
		return finished_;
	}

	public Map<String, String> getAllProperties() {
		return new LinkedHashMap<String, String>(properties_);
	}

	public String getStringProperty(String name) {
		return properties_.get(name);
	}

	/** The property as a number; a missing or non-numeric property raises NOT_FOUND. */
	public long getLongProperty(String name) throws FMEServerException {
		String value = properties_.get(name);
		try {
			return Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			throw StandInErrors.notFound("The numeric result property", name);
		}
	}
}
