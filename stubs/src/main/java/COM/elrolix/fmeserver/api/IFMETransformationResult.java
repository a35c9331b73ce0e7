// Stands in for the core server client API interface IFMETransformationResult, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Date;
import java.util.Map;

public interface IFMETransformationResult {
	Map<String,String> getAllProperties() throws FMEServerException;
	String getFMEServerResponse() throws FMEServerException;
	long getID() throws FMEServerException;
	IFMEServerAPIConstants.FMEServerJobStatus getJobStatus() throws FMEServerException;
	long getLongProperty(String name) throws FMEServerException;
	int getPriority() throws FMEServerException;
	String getRequesterHost() throws FMEServerException;
	int getRequesterResultPort() throws FMEServerException;
	boolean getResultSuccess() throws FMEServerException;
	String getStatusMessage() throws FMEServerException;
	String getStringProperty(String name) throws FMEServerException;
	Date getTimeFinished() throws FMEServerException;
	Date getTimeRequested() throws FMEServerException;
	Date getTimeStarted() throws FMEServerException;
}
