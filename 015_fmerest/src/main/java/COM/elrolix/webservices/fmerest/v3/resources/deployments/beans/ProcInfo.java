/*
 * Wraps an IFMEProcessInfo so that it is marshaled as "procinfo". Each getter reads straight
 * through to the wrapped object, so the output shows whatever that object reports when marshaling
 * happens. The private constructor makes create the only way to build one.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The detailed status information for a process configuration.
 * 
 *
 */
@Marshal(name = "procinfo")
@ApiModel(value = "Process Status Information")
public class ProcInfo
{
	/**
	 * The wrapped source object is hidden, so only the getters below appear in the marshaled
	 * output.
	 */
	@Hide
	final IFMEProcessInfo original;

	private ProcInfo(final IFMEProcessInfo info)
	{
		this.original = info;
	}

	public static ProcInfo create(final IFMEProcessInfo info)
	{
		// A null info gives null instead of a wrapper, so callers can test the result for null.
		return info == null ? null : new ProcInfo(info);
	}

	@ApiModelProperty(value = "Name of the process (as defined in the node configuration).")
	public String getName()
	{
		return this.original.getName();
	}

	@ApiModelProperty(value = "Description of the process (as defined in the node configuration).")
	public String getDescription()
	{
		return this.original.getDescription();
	}

	@ApiModelProperty(value = "Latest state of the process")
	public FMEProcessState getState()
	{
		return this.original.getState();
	}

	@ApiModelProperty(value = "Type of process (as defined in the node configuration).")
	public FMEProcessType getType()
	{
		return this.original.getType();
	}

	@ApiModelProperty(value = "Latest status message.")
	public String getMessage()
	{
		// The status message is exposed under the property name "message", not "statusMessage".
		return this.original.getStatusMessage();
	}
}
