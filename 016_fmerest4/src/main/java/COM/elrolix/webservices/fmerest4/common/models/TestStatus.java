/*
 * Carries the outcome of a test operation as an immutable pair: a success flag and a message, both
 * marked required in the API model.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

public class TestStatus
{
    @ApiModelProperty(value = "Whether the test succeeded or not", required = true)
    public final boolean success;

    @ApiModelProperty(value = "Message describing the status of the test operation", required = true)
    public final String message;

    public TestStatus(boolean success, String message)
    {
        this.success = success;
        this.message = message;
    }
}
