/*
 * Static helpers that build empty-bodied 201 Created, 204 No Content and 202 Accepted responses.
 */
package COM.elrolix.webservices.fmerest4.common.utils;

import java.net.URI;

import org.springframework.http.ResponseEntity;

public class ControllerUtils
{
  public static ResponseEntity<Object> createdResponse(Object id)
  {
    // The id's toString becomes a new path segment after the current request URI, so a null id
    // throws.
    final URI location = IOUtils.resourceLocation(id.toString());
    return ResponseEntity.created(location).contentLength(0).build();
  }

  public static ResponseEntity<Object> noContentResponse()
  {
    return ResponseEntity.noContent().build();
  }

  public static ResponseEntity<Object> acceptedResponse()
  {
    return ResponseEntity.accepted().build();
  }
}
