package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This result bean represents a worked job and the results, if available.
 *
 */
@Marshal( name="result" )
public class Result {
	/**
	 * Most getters trap FMEServerException and return a fallback, so one unreadable field does not
	 * stop the whole result from marshalling. The fallbacks are 0 features, null status, -1
	 * priority or port, "" host or message, and null times or URL.
	 */
	private final IFMETransformationResult original_;
	
	protected Result( IFMETransformationResult original ) {
		original_ = original;
	}

	public static Result create(IFMETransformationResult original) {
		return (original == null) ? null : new Result(original);
	}

	/**
	 * Returns # features output.
	 *
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumFeaturesOutput() throws FMEServerException {

		try {
			// An unreadable count reports 0, the same value as a job that wrote no features.
			return original_.getLongProperty("NumFeaturesOutput");
		}
		catch(FMEServerException e) {
			return 0;
		}
	}

	/**
	 * Returns job status (SUCCESS, FAILURE, etc.).
	 *
	 * @throws FMEServerException
	 */
	@ApiModelProperty( 
		value = "Job success, failure, or other status",
		allowableValues = @ApiAllowableValues(list = { "SUBMITTED", "QUEUED", "ABORTED", "SUCCESS", "FME_FAILURE", "JOB_FAILURE", "PULLED" })
	)
	public IFMEServerAPIConstants.FMEServerJobStatus getStatus() throws FMEServerException {
		
		try {
			return original_.getJobStatus();
		}
		catch (FMEServerException e) {
			return null;
		}
	}
	
	public int getPriority() throws FMEServerException {
		try {
			return original_.getPriority();
		}
		catch(FMEServerException e) {
			// -1 marks an unreadable priority.
			return -1;
		}
	}
	
	/**
	 * @return the job ID.
	 */
	@CharCase( CharacterCase.LowerCase )
	@ApiModelProperty( 
		value = "Unique identifier for this job",
		required = true
	)
	public long getID() throws FMEServerException {
		// Unlike the other getters, a failure here propagates to the caller.
		return original_.getID();
	}

	/**
	 *  Returns time job was requested.
	 * 
	 *  @return the time of the job request
	 * @throws FMEServerException 
	 */
	public String getTimeRequested() throws FMEServerException {
		
		String sRequested;
		try {
			sRequested = DateFormatter.formatDateOutput(
				 original_.getTimeRequested() );
		}
		catch(FMEServerException e) {
			sRequested = null;
		}

		return sRequested;
	}
	
	
	/**
	 * Returns time job was started.
	 *
	 * @throws FMEServerException
	 */
	public String getTimeStarted() throws FMEServerException {
		
		String value;
		try {
			value = DateFormatter.formatDateOutput( original_.getTimeStarted() );
		}
		catch (FMEServerException e) {
			value = null;
		}

		return value;
	}

	/**
	 * Returns job finish time.
	 *
	 * @throws FMEServerException
	 */
	public String getTimeFinished() throws FMEServerException {
		
		String value;
		try {
			 value = DateFormatter.formatDateOutput( original_.getTimeFinished() );
		}
		catch (FMEServerException e) {
			value = null;
		}

		return value;
	}

	/**
	 * Returns result port number of requester.
	 *
	 * @throws FMEServerException
	 */
	public int getRequesterResultPort() throws FMEServerException {
		
		try {
			return original_.getRequesterResultPort();
		}
		catch(FMEServerException e) {
			return -1;
		}
	}

	/**
	 * Returns hostname of requester.
	 *
	 * @throws FMEServerException
	 */
	public String getRequesterHost() throws FMEServerException {
		
		try {
			return original_.getRequesterHost();
		}
		catch(FMEServerException e) {
			// Empty string, not null, unlike the time getters.
			return "";
		}
	}

	/**
	 * Returns the status message, or empty string if it can't be read.
	 *
	 * @throws FMEServerException
	 */
	public String getStatusMessage() throws FMEServerException {
		
		try {
			return original_.getStatusMessage();
		}
		catch(FMEServerException e) {
			return "";
		}
	}


	public String getResultDatasetDownloadUrl() throws FMEServerException {
		
		// Get the URL, null if it can't be read.
		String url;
		String s;
		try {
			s = original_.getStringProperty("downloadUrl");
		}
		catch(FMEServerException e) {
			s = null;
		}

		// Set the URL to null if it's empty string.
		if ( (s == null) || s.isEmpty() ) {
			url = null;
		}
		else {
			url = s;
		}

		return url;
	}

	private void log(FMEServerException e) {

		// Get the job ID if possible, otherwise placeholder.
		String sJobID;
		try {
			sJobID = Long.toString( original_.getID() );
		}
		catch(FMEServerException ex) {
			// A placeholder keeps logging from throwing while it reports a different failure.
			sJobID = "???";
		}

		// Log the job failure against the job ID.
		Logger.getLogger( Result.class.getName() )
			  .log( Level.WARNING, 
					MessageFormat.format( "Job ID# {0}: {1}", 
										  sJobID,
										  e.getLocalizedMessage() ) );
	}
}
