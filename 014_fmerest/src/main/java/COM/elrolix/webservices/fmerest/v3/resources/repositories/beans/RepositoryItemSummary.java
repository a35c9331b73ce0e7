package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Summary of item within a repository, including the total size and
 * the number of file resources.
 */
@Marshal(name = "item")
public class RepositoryItemSummary extends ItemSummary {

  /**
   * Internal bean holding unmarshalled data.
   */
  private final IFMEItemSummary original;

  /**
   * @param original original to expose via {@link RepositoryItemSummary}.
   */
  private RepositoryItemSummary(final IFMEItemSummary original) {
    super(original);
    // The superclass field is private, so this class keeps its own reference for the size and
    // count getters.
    this.original = original;
  }

  /**
   * @param original original to expose via {@link RepositoryItemSummary}.
   * @return A new RepositoryItemSummary object constructed from original.
   */
  public static RepositoryItemSummary create(final IFMEItemSummary original) {
    // Null in, null out.
    return original == null ? null : new RepositoryItemSummary(original);
  }

  /**
   * @return The total size of all file resources associated with this repository item in bytes
   */
  @ApiModelProperty(
      value = "The total size of the repository item's resource files in bytes", required = true)
  public Long getTotalFileSize() {
    // The value is returned boxed exactly as the original provides it.
    return original.getTotalFileSize();
  }

  /**
   * @return The total number of file resources associated with this repository item
   */
  @ApiModelProperty(
      value = "The total number of the repository item's resource files", required = true)
  public Long getFileCount() {
    return original.getFileCount();
  }
}
