/*
 * Reports a rejected media type together with the types this URL accepts. The accepted types
 * serialize wrapped in type elements.
 */
package COM.elrolix.webservices.fmerest.legacy.library.exceptions;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

public class UnsupportedMediaTypeException extends RequestException {

  private final String unsupported;
  private final Collection<String> supported;

  public UnsupportedMediaTypeException(String sUnsupportedType, Collection<String> setSupportedTypes) {
    this.unsupported = sUnsupportedType;
    // A null list stays null and prints as "null" in the message. Otherwise callers get a
    // read-only view, so later changes to the source collection still show through.
    this.supported = setSupportedTypes == null ? null : Collections.unmodifiableCollection(setSupportedTypes);
  }

  @Override
  public String getMessage() {
    // The collection is inserted through its toString form, for example "[application/json,
    // text/xml]".
    return MessageFormat.format("The media type \"{0}\" is not supported by this URL, these are the allowed types: {1}", unsupported, supported);
  }

  public String getMediaType() {
    return unsupported;
  }

  @Wrapped(dialect = SyntaxDialect.CollectionWrapped, child = "type")
  public Collection<String> getSupportedTypes() {
    return supported;
  }

}
