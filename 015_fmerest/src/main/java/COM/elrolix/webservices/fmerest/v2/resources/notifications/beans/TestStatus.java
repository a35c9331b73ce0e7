/*
 * Reports the result of a test as a fixed success flag and message. Three factory methods copy
 * both values from a publication, subscription or shared resource status.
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
	 * Private, so instances come only from the three create methods; both fields are final and
	 * cannot change after creation.
	 */
	private TestStatus(String message, boolean bSuccess) {
		success = bSuccess;
		this.message = message;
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
