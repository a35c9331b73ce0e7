/*
 * Signals a faulty client request; the servlet answers it, and any subclass not caught earlier,
 * with status 400.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

public class BadRequestException extends RequestException {

  public BadRequestException() {

  }

  public BadRequestException(String sMessage) {
    super(sMessage);
  }

  public BadRequestException(Throwable e) {
    super(e);
  }

}
