/*
 * Keeps the missing resource's name as the raw message; getMessage wraps it in a sentence and
 * getWhat returns the bare name.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

import java.text.MessageFormat;

public class NotFoundException extends RequestException {

  public NotFoundException(String sWhat) {
    super(sWhat);
  }

  @Override
  public String getMessage() {
    return MessageFormat.format("The requested resource \"{0}\" was not found", super.getMessage());
  }

  public String getWhat() {
    return super.getMessage();
  }

}
