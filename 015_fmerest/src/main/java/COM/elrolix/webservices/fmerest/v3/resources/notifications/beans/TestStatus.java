/*
 * Turns a publication, subscription or shared-resource test status into one immutable marshalled
 * result, using three overloaded factories that each copy the status message and success flag into
 * public final fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(value = "Status of a publication/subscription test operation")
@Marshal(name = "status")
public class TestStatus
{
    @ApiModelProperty(value = "Whether the test succeeded or not")
    public final boolean success;
    
    @ApiModelProperty(value = "Message describing the status of the test operation")
    public final String message;
    
    /**
     * Private, so instances come only from the create overloads; the message comes before the flag
     * here, the reverse of the field order.
     */
    private TestStatus(String message, boolean bSuccess)
    {
        this.success = bSuccess;
        this.message = message;
    }

    /**
     * The status must not be null: its methods are called directly, so a null argument throws
     * NullPointerException.
     */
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
}
