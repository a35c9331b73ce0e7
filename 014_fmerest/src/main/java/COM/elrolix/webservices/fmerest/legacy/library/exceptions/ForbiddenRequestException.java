/*
 * Gives refused requests their own RequestException subtype, which the servlet catches before
 * RequestException so they don't get the generic 400.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

/**
 * NewRESTServlet answers this with HTTP 403.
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
