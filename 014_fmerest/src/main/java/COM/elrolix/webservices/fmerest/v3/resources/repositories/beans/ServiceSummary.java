package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Summary of the metadata of a service.
 */
@Marshal(name = "service")
public class ServiceSummary {
  /**
   * Internal bean holding unmarshalled data.
   */
  private final IFMEServiceSummary original;

  /**
   * @param original A service to expose via {@link ServiceSummary}.
   */
  protected ServiceSummary(final IFMEServiceSummary original) {
    // No null check here; only create guards against null, and both getters dereference original.
    this.original = original;
  }

  /**
   * @param original service to expose via {@link ServiceSummary}.
   * @return A new ServiceSummary object constructed from original.
   */
  public static ServiceSummary create(final IFMEServiceSummary original) {
    // Null in, null out, so ServiceSummariesList can hold null entries.
    return original == null ? null : new ServiceSummary(original);
  }

  /**
   * @return Unique name of the service
   */
  @ApiModelProperty(value = "Unique name of the service", required = true)
  public String getName() {
    return original.getName();
  }

  /**
   * @return Friendly name of the service
   */
  @ApiModelProperty(value = "Friendly name of the service", required = true)
  public String getDisplayName() {
    return original.getDisplayName();
  }

}
