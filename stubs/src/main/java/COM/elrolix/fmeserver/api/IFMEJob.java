// Stands in for the core server client API interface IFMEJob, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Date;

public interface IFMEJob {
	Date getDateDelivered();
	Date getDateFinished();
	Date getDateQueued();
	Date getDateStarted();
	Date getDateSubmitted();
	String getDescription();
	String getFMEEngineHost();
	String getFMEEngineName();
	long getID();
	IFMEServerAPIConstants.FMEServerJobStatus getJobStatus();
	IFMETransformationRequest getTransformationRequest();
	IFMETransformationResult getTransformationResult();
	String getUserName();
}
