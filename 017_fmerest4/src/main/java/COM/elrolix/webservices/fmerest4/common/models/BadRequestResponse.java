/*
 * Error body for a bad request that adds a map of keyed detail messages to the inherited message.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import java.util.Map;

public class BadRequestResponse extends ErrorResponse
{
  public final Map<String, String> details;

  public BadRequestResponse(String message, Map<String, String> details)
  {
    super(message);
    this.details = details;
  }
}
