/*
 * Response body that holds only an error message; BadRequestResponse extends it with details.
 */
package COM.elrolix.webservices.fmerest4.common.models;

public class ErrorResponse
{
  public final String message;

  public ErrorResponse(String message)
  {
    this.message = message;
  }
}
