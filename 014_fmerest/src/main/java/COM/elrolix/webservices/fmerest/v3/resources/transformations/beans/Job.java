package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * This job bean represents a worked job and the results, if available.
 *
 */
@ApiModel(
		value="Job",
		description="A job transformation record"
)
@Marshal( name="job" )
public class Job {

	private final IFMEJob original;
	/**
	 * May be null; only getRequest uses it, handing it on to Request.create.
	 */
	private final IFMEWorkspace workspace;
	
	protected Job(IFMEJob original) {
		this(original, null);
	}
	
	protected Job(IFMEJob original, IFMEWorkspace workspace) {
		this.original  = original;
		this.workspace = workspace;
	}

	/**
	 * Creates and returns the Job translation for the specified
	 * IFMEJob object, or null if original is null.
	 * 
	 * @param   original  FME job, or null
	 * @param   workspace FME workspace or null
	 * @return  translation or null
	 */
	public static Job create(IFMEJob original, IFMEWorkspace workspace) {
		// Both non-null branches end in the same state, since Job(original) stores a null
		// workspace.
		return (original == null) ? null : 
			   (workspace == null) ? new Job(original) : new Job(original, workspace);
	}
	public static Job create(IFMEJob original) {
		return (original == null) 
				? null 
				: new Job(original);
	}

	@CharCase( CharacterCase.LowerCase )
	@ApiModelProperty( 
		value = "Unique identifier for this job",
		required = true
	)
	public long getID() {
		// Marshalled as "id" because of the lower-case annotation.
		return original.getID();
	}

	public String getTimeStarted() {
		// All time getters go through DateFormatter.formatDateOutput, so every timestamp in the
		// job shares one output format.
		return DateFormatter.formatDateOutput( original.getDateStarted() );
	}

	/**
	 *
	 * @return the queued time
	 */
	public String getTimeQueued(){
		return DateFormatter.formatDateOutput( original.getDateQueued() );
	}

	/**
	 *
	 * @return the engine host name
	 */
	public String getEngineHost(){
		return original.getFMEEngineHost();
	}

	/**
	 *
	 * @return the engine name
	 */
	public String getEngineName(){
		return original.getFMEEngineName();
	}

	public String getTimeSubmitted() {
		return DateFormatter.formatDateOutput( original.getDateSubmitted() );
	}

	public String getTimeFinished() {
		return DateFormatter.formatDateOutput( original.getDateFinished() );
	}
	public String getDescription() {
		return original.getDescription();
	}

	public String getTimeDelivered() {
		return DateFormatter.formatDateOutput( original.getDateDelivered() );
	}

	/**
	 *
	 * @return the job status
	 */

	public IFMEServerAPIConstants.FMEServerJobStatus getStatus(){

		return original.getJobStatus();
	}
	
	public Result getResult() {
		// Result.create maps a job without a transformation result to null instead of an empty
		// result.
		return Result.create( original.getTransformationResult() );
	}

	public Request getRequest() {
		return Request.create( original.getTransformationRequest(), workspace );
	}

	public String getUserName() {
		return original.getUserName();
	}
	
}
