/*
 * Bad-request exception for a request body that could not be read; the servlet answers it with
 * status 400.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

public class MalformedRequestPayload extends BadRequestException {

  public MalformedRequestPayload() {
  }

  public MalformedRequestPayload(Throwable e) {
    super(e);
  }

  public MalformedRequestPayload(String sMessage) {
    super(sMessage);
  }
}
