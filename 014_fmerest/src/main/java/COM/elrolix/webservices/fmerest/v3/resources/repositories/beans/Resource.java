package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEResource;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Resource that belongs to another Item.
 */
@Marshal(name = "resource")
public class Resource {
  /**
   * Internal bean holding unmarshalled data.
   */
  private final IFMEResource original;

  /**
   * @param original Original to expose via {@link Resource}.
   */
  protected Resource(final IFMEResource original) {
    // No null check here; only create guards against null, and every getter dereferences original.
    this.original = original;
  }

  /**
   * @return Unique name of the resource
   */
  @ApiModelProperty(value = "Unique name of the resource", required = true)
  public String getName() {
    return original.getName();
  }

  /**
   * @return Human-readable description of the resource
   */
  @ApiModelProperty(value = "Human-readable description of the resource", required = true)
  public String getDescription() {
    return original.getDescription();
  }

  /**
   * @return Amount of storage on the server the resource file occupies
   */
  @ApiModelProperty(
      value = "Amount of storage on the server the resource file occupies", required = true)
  public long getSize() {
    // The value is read from getFileSize and exposed under the name size.
    return original.getFileSize();
  }


  /**
   * @param original original to expose via {@link Resource}.
   * @return A new Resource object constructed from original.
   */
  public static Resource create(final IFMEResource original) {
    // Null in, null out, so ResourcesList can hold null entries.
    return original == null ? null : new Resource(original);
  }


}
