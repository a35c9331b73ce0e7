package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

import java.text.MessageFormat;

/**
 * This is an exception that is thrown when a resource with the given name already exists.
 */
public class ResourceExistsException extends RequestException {

  private final String name;
  private final Object resource;

  /**
   * No message goes to the superclass; getMessage builds it from sName. NewRESTServlet answers
   * this with HTTP 409.
   */
  public ResourceExistsException(String sName, Object resource) {
    this.name = sName;
    this.resource = resource;
  }

  @Override
  public String getMessage() {
    return MessageFormat.format("The resource named \"{0}\" already exists", name);
  }

  public Object getResource() {
    return resource;
  }

}
