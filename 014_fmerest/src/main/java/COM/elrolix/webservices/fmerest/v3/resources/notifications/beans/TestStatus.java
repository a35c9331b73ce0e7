/*
 * Turns the status of a publication, subscription, shared resource or queue node test into a
 * marshalable result with a success flag and a message. All four factories read the same two
 * values and pass them to one constructor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeStatus;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.Application;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel("Status of a test operation")
@Marshal(name="status")
public class TestStatus
{
	@ApiModelProperty("Whether the test succeeded or not")
	public final boolean success;
	
	@ApiModelProperty("Message describing the status of the test operation")
	public final String message;
	
    private TestStatus(String message, boolean bSuccess)
    {
        success = bSuccess;
        // On success the status's own message is discarded and replaced by a fixed message from
        // the application's message resources; only failures keep the server's message.
        this.message = bSuccess ? Application.getSingleton().messageLogger.getMessageResourceString(418202) : message;
    }

    public static TestStatus create(IFMEPublicationStatus status)
    {
    	return new TestStatus(status.getStatusMsg(), status.isSuccess());
    }

    public static TestStatus create(IFMESubscriptionStatus status)
    {
    	return new TestStatus(status.getStatusMsg(), status.isSuccess());
    }

    public static TestStatus create(IFMESharedResourceStatus status)
    {
    	return new TestStatus(status.getStatusMsg(), status.isSuccess());
    }
    
    public static TestStatus create(IFMEQueueNodeStatus status)
    {
    	return new TestStatus(status.getStatusMsg(), status.isSuccess());
    }
}
