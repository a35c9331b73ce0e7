/*
 * TestStatus flattens a publication, subscription or shared-resource status into one immutable
 * success flag and message for the response. The three create overloads read the same two values
 * from each kind of status.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel("Status of a publication/subscription test operation")
@Marshal(name = "status")
public class TestStatus {
	@ApiModelProperty("Whether the test succeeded or not")
	public final boolean success;

	@ApiModelProperty("Message describing the status of the test operation")
	public final String message;

	/**
	 * A successful status always carries the message SUCCESS, whatever the server reported. For
	 * example, success true with the message "sent 3" yields "SUCCESS", while success false keeps
	 * the server's message unchanged.
	 */
	private TestStatus(String message, boolean bSuccess) {
		this.success = bSuccess;
		this.message = bSuccess ? "SUCCESS" : message;
	}

	public static TestStatus create(IFMEPublicationStatus status) {
		return new TestStatus(status.getStatusMsg(), status.isSuccess());
	}

	public static TestStatus create(IFMESubscriptionStatus status) {
		return new TestStatus(status.getStatusMsg(), status.isSuccess());
	}

	public static TestStatus create(IFMESharedResourceStatus status) {
		return new TestStatus(status.getStatusMsg(), status.isSuccess());
	}

}
