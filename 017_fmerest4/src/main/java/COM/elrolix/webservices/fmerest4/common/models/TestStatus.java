/*
 * REST-side copy of a service test result: a success flag and a message. The constructor is
 * private, so instances come only from fromService, which copies both fields.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

public class TestStatus
{
  @ApiModelProperty(value = "Whether the test succeeded or not", required = true)
  public final boolean success;

  @ApiModelProperty(value = "Message describing the status of the test operation", required = true)
  public final String message;

  private TestStatus(boolean success, String message)
  {
    this.success = success;
    this.message = message;
  }

  public static TestStatus fromService(COM.elrolix.fmeserver.services.common.models.TestStatus status)
  {
    return new TestStatus(status.success, status.message);
  }
}
