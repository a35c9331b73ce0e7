/*
 * Base of the request exceptions; its constructors are protected, so only subclasses get thrown.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

public class RequestException extends Exception {

  protected RequestException() {

  }

  protected RequestException(String sMessage) {
    super(sMessage);
  }

  protected RequestException(Throwable e) {
    super(e);
  }

}
