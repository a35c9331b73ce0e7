package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Summary of a repository item's metadata.
 */
@Marshal(name = "item")
public class ItemSummary {

  /**
   * Internal bean holding unmarshalled data.
   */
  private final IFMEItemSummary original;

  /**
   * @param original item to exploit.
   */
  protected ItemSummary(final IFMEItemSummary original) {
    // No null check here; only create guards against null, and every getter dereferences original.
    this.original = original;
  }

  /**
   * @param original original to expose via {@link ItemSummary}.
   * @return A new ItemSummary object constructed from original.
   */
  public static ItemSummary create(final IFMEItemSummary original) {
    // Null in, null out, so containers built from lists with null elements hold null entries.
    return original == null ? null : new ItemSummary(original);
  }

  /**
   * @return Unique name of the repository item
   */
  @ApiModelProperty(value = "Unique name of the repository item", required = true)
  public String getName() {
    // Getters read through to original on each call, so they reflect its state at marshalling
    // time.
    return original.getName();
  }

  /**
   * @return Type of item
   */
  @ApiModelProperty(value = "Type of item", required = true)
  public IFMEItem.ItemType getType() {
    return original.getType();
  }

  /**
   * @return Human-readable title of the repository item
   */
  public String getTitle() {
    return original.getTitle();
  }

  /**
   * @return Human-readable description of the repository item
   */
  public String getDescription() {
    return original.getDescription();
  }

  /**
   * @return The date/time the repository item was saved to the repository, formatted
   *     as an ISO-8601 compliant timestamp.
   */
  public String getLastSaveDate() {
    // Date formatting is delegated so that both date fields share one output format.
    return FMEServerUtils.formatDateOutput(original.getLastSaveDate());
  }

  /**
   * @return The user who last saved this repository item
   */
  public String getUserName() {
    return original.getUserName();
  }

  /**
   * @return The date/time the repository item was last published at, formatted
   *     as an ISO-8601 compliant timestamp.
   */
  public String getLastPublishDate() {
    return FMEServerUtils.formatDateOutput(original.getLastPublishDate());
  }

  /**
   * @return The name of the repository containing this repository item
   */
  public String getRepositoryName() {
    return original.getRepositoryName();
  }
}
