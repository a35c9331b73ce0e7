/*
 * Exposes six job directives (priority, ttl, ttc, description, tag and rtc) as typed bean
 * properties. Storage is left to a subclass: each getter reads one fixed key through a typed
 * reader (iopt, lopt, sopt or bopt), and each setter writes the same key through set. Because
 * every property is boxed, an unset directive can come back as null rather than a default such as
 * 0 or false. NAMES lists the same six keys the accessors use, and it is hidden from marshalling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Abstract Transformation Model directives interface.
 */
@Marshal( name = "TMDirectives" )
public abstract class AbstractTMDirectives {
	/**
	 * Unified list of transformation model directives.
	 */
	@Hide
	public static final String[] NAMES = { "ttl",
	                                       "ttc",
	                                       "tag",
	                                       "description",
	                                       "priority",
	                                       "rtc" };

	/**
	 * Returns the specified integer property, or null if can't be found or parsed.
	 */
	protected abstract Integer iopt(String sName);
	
	/**
	 * Long-valued reader behind getTTL and getTTC; its result is passed straight to the caller, so
	 * whatever it yields for a missing key reaches the marshalled bean unchanged.
	 */
	protected abstract Long lopt(String sName);
	
	/**
	 * Returns the specified string property or null if not found.
	 */
	protected abstract String sopt(String sName);
	
	/**
	 * Returns the specified boolean property, or null if the property can't be found.
	 */
	protected abstract Boolean bopt(String sName);
	
	/**
	 * Single writer shared by all six setters, keyed by the same strings as in NAMES. Setters pass
	 * their boxed argument through unchanged, so value may be null.
	 */
	protected abstract void set(String sName, Object value);
	
	
	/**
	 * Backed by the "priority" key via iopt. Neither the getter nor the setter checks the range
	 * described in the annotation text, so any Integer, including null, is stored and returned as
	 * given.
	 */
	@ApiModelProperty(
		value="The priority of the job. Priority values must be integers between 1 and 200. If a request's priority value is less than 1, greater than 200, or is not specified, then FME Server sets it to 100.",
		notes="The request priority. Priority values must be integers >= 0 with \n" +
	          "higher values meaning higher priority. Requests with higher \n" +
			  "priority are inserted into the request queue ahead of requests \n" +
	          "with lower priority. There is no logical restriction on the \n" +
			  "maximum value. If a request's priority value is < 0 or is not \n" +
			  "specified, the FME Server sets it to 1. \n\n" +
			  "In general, the order of request jobs in the queue is defined \n" +
			  "according to the following rules: \n" +
			  "1. Jobs of higher priority are placed in the queue ahead of \n" +
			  "   jobs of lower priority.\n" +
			  "2. Jobs of equal priority are placed in the queue in the order \n" +
			  "   in which they were submitted to the FME Server."
	)
	public Integer getPriority() {
		return iopt("priority");
	}
	public void setPriority(Integer priority) {
		set("priority", priority);
	}
	
	/**
	 * Backed by the "ttl" key via lopt, in seconds. The setter does no range or sign check.
	 */
	@CharCase( CharacterCase.LowerCase )
	@ApiModelProperty(
			value="Time to live in the job queue (in seconds)",
			notes="This is the \"time to live\" in the job queue in seconds. This \n" + 
			      "is useful in cases where jobs are time-sensitive and could become invalid\n" +
			      "or stale while waiting in the job queue."
	)
	public Long getTTL() {
		return lopt("ttl");
	}
	public void setTTL(Long ttl) {
		set("ttl", ttl);
	}
	
	/**
	 * Backed by the "ttc" key via lopt, in seconds. The one-second minimum in the annotation is
	 * not checked by this getter or setter.
	 */
	@CharCase( CharacterCase.LowerCase )
	@ApiModelProperty(
			value="Time (in seconds) elapsed for a running job before it's cancelled. The minimum value is 1 second, values less than 1 second are ignored.",
			notes="This is the \"time to cancel\" a running job in seconds. This \n" + 
	              "is useful in cases where a running job has a time limit. The min \n" +
			      "value is 1 second."
	)
	public Long getTTC() {
		return lopt("ttc");
	}
	public void setTTC(Long ttc) {
		set("ttc", ttc);
	}		
	
	/**
	 * Description and tag below are plain string keys read through sopt, so they can be null when
	 * not set.
	 */
	@ApiModelProperty( value="Description of the request" )
	public String getDescription() {
		return sopt("description");
	}
	public void setDescription(String description) {
		set("description", description);
	}
	
	@ApiModelProperty( value="The job routing tag for the request" )
	public String getTag() {
		return sopt("tag");
	}
	public void setTag(String tag) {
		set("tag", tag);
	}
	
	/**
	 * Backed by the "rtc" key via bopt; it can be true, false or null, where null means the
	 * directive was never set or could not be found.
	 */
	@CharCase( CharacterCase.LowerCase )
	@ApiModelProperty( value="Runs a job until it is explicitly canceled. The job will run again regardless of whether the job completed successfully, failed, or the server crashed or was shut down.",
			           notes="This option is typically used for real-time jobs.  When true, the job will run continuously regardless of success, failure, crash, or FME Server shutdown until the job is explicitly cancelled.  If the job is non-blocking and successful, it gets resubmitted to the same FME Engine.  In the event of a failure, crash or shutdown, the job is re-queued till cancelled." )
	public Boolean getRTC() {
		return bopt("rtc");
	}
	public void setRTC(Boolean rtc) {
		set("rtc", rtc);
	}
}
