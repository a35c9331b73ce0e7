package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

/**
 * NewRESTServlet has no catch of its own for this, so its RequestException branch answers it with
 * HTTP 400.
 */
public class ForbiddenRequestException extends RequestException {

  public ForbiddenRequestException() {
  }

  public ForbiddenRequestException(String sMessage) {
    super(sMessage);
  }

  public ForbiddenRequestException(Throwable e) {
    super(e);
  }

}
