// Stands in for the core server's job record as callers read it: id, status, dates, request, result, user and engine.
package COM.elrolix.fmeserver.standin.transformation;

import java.util.Date;

import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;

/** A snapshot of a job. */
public class StandInJob implements IFMEJob {
	private final long id_;
	private final FMEServerJobStatus status_;
	private final String description_;
	private final String userName_;
	private final String engineName_;
	private final Date submitted_;
	private final Date queued_;
	private final Date started_;
	private final Date finished_;
	private final Date delivered_;
	private final IFMETransformationRequest request_;
	private final IFMETransformationResult result_;

	StandInJob(JobStore.Job job) {
		id_ = job.id_;
		status_ = job.result_.status_;
		description_ = job.description_;
		userName_ = job.userName_;
		engineName_ = job.engine_;
		submitted_ = job.submitted_;
		queued_ = job.submitted_;
		started_ = job.result_.started_;
		finished_ = job.result_.finished_;
		delivered_ = job.delivered_;
		request_ = job.request_;
		result_ = job.result_.copy();
	}

	public long getID() {
		return id_;
	}

	public FMEServerJobStatus getJobStatus() {
		return status_;
	}

	public String getDescription() {
		return description_;
	}

	public String getUserName() {
		return userName_;
	}

	public String getFMEEngineName() {
		return engineName_;
	}

	public String getFMEEngineHost() {
		return engineName_ == null ? null : "localhost";
	}

	public Date getDateSubmitted() {
		return submitted_;
	}

	public Date getDateQueued() {
		return queued_;
	}

	public Date getDateStarted() {
		return started_;
	}

	public Date getDateFinished() {
		return finished_;
	}

	/** When the result was first handed to a caller. */
	public Date getDateDelivered() {
		return delivered_;
	}

	public IFMETransformationRequest getTransformationRequest() {
		return request_;
	}

	public IFMETransformationResult getTransformationResult() {
		return result_;
	}
}
