package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of repository item summaries wrapped inside a paginated view.
 */
@Marshal(name = "collection")
public class RepositoryItemSummariesPaginationContainer
    extends PaginationContainer<RepositoryItemSummary> {

  /**
   * Create a new RepositoryItemSummariesPaginationContainer for the given list of repository items.
   *
   * @param orig       List of DTOs to expose.
   * @param totalCount Total number of items in the original dataset.
   * @param limit      Limit parameter used in the original request.
   * @param offset     Offset parameter used in the original request.
   */
  private RepositoryItemSummariesPaginationContainer(final Collection<RepositoryItemSummary> orig,
                                                     final long totalCount, final int limit,
                                                     final int offset) {
    // The constructor is private, so instances come only from the create factories below.
    super(orig, totalCount, limit, offset);
  }

  /**
   * Factory for an RepositoryItemSummariesPaginationContainer initializing with unspecified limit
   * and offset.
   *
   * @param col List of repository item summaries to expose.
   * @return A PaginationContainer on the input collection.
   */
  public static RepositoryItemSummariesPaginationContainer create(
      final Collection<RepositoryItemSummary> col) {
    // totalCount is taken from col.size(), so the given list is reported as the complete dataset,
    // with limit and offset both -1.
    return col == null ? null : new RepositoryItemSummariesPaginationContainer(col, col.size(),
        Integer.valueOf("-1"), Integer.valueOf("-1"));
  }

  /**
   * Factory for an RepositoryItemSummariesPaginationContainer initializing with unspecified limit
   * and offset.
   *
   * @param col List of repository item summaries to expose
   * @param totalCount the total number of items in the collection
   * @return A PaginationContainer on the input collection.
   */
  public static RepositoryItemSummariesPaginationContainer create(
      final Collection<IFMEItemSummary> col, final long totalCount) {
    // A null input yields a null container, not an empty one.
    if (col == null) {
      return null;
    }

    // Items are converted one for one; a null element stays a null entry because
    // RepositoryItemSummary.create maps null to null.
    Collection<RepositoryItemSummary> items = new ArrayList<>();
    for (IFMEItemSummary origItem : col) {
      items.add(RepositoryItemSummary.create(origItem));
    }

    // Unlike the overload above, totalCount here comes from the caller and may differ from the
    // number of items passed in.
    return new RepositoryItemSummariesPaginationContainer(items, totalCount,
        Integer.valueOf("-1"), Integer.valueOf("-1"));
  }

  /**
   * List of RepositoryItemSummaries in this view.
   *
   * @return Marshalled item collection.
   */
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<RepositoryItemSummary> getItems() {
    return itemObjects();
  }

}
