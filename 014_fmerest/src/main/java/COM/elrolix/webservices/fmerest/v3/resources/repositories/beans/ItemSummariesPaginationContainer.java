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
 * List of item summaries wrapped inside a paginated view.
 */
@Marshal(name = "collection")
public class ItemSummariesPaginationContainer extends PaginationContainer<ItemSummary> {

  /**
   * Create a new ItemSummariesPaginationContainer for the given list of ItemSummaries.
   *
   * @param orig       List of ItemSummary to expose.
   * @param totalCount Total number of items in the original dataset.
   * @param limit      Limit parameter used in the original request.
   * @param offset     Offset parameter used in the original request.
   */
  protected ItemSummariesPaginationContainer(final Collection<ItemSummary> orig,
                                             final long totalCount, final int limit,
                                             final int offset) {
    super(orig, totalCount, limit, offset);
  }


  /**
   * Factory for an ItemSummariesPaginationContainer initialized with optional limit and offset.
   *
   * @param col        List of ItemSummaries to expose.
   * @param totalCount Total number of items in the original dataset.
   * @param limit      Limit parameter used in the original request.
   * @param offset     Offset parameter used in the original request.
   * @return A PaginationContainer on the input collection.
   */
  public static ItemSummariesPaginationContainer create(final Collection<IFMEItemSummary> col,
                                                        final long totalCount, final int limit,
                                                        final int offset) {
    // A null input yields a null container rather than an empty one, so callers must check the
    // result before marshalling it.
    if (col == null) return null;
    // Each summary is wrapped one for one; a null element stays a null entry because
    // ItemSummary.create maps null to null, so the page size is preserved.
    Collection<ItemSummary> items = new ArrayList<>();
    for (IFMEItemSummary origItem : col) {
      items.add(ItemSummary.create(origItem));
    }
    // totalCount is passed through as given and is not derived from the page, so a page of 10
    // items can report a total of 250.
    return new ItemSummariesPaginationContainer(items, totalCount, limit, offset);
  }

  /**
   * Factory for an ItemSummariesPaginationContainer
   *
   * @param col        List of ItemSummaries to expose.
   * @param totalCount Total number of items in the original dataset.
   */
  public static ItemSummariesPaginationContainer generate(final Collection<IFMEItemSummary> col,
                                                          final long totalCount) {
    // A null input yields a null container, not an empty one.
    if (col == null) {
      return null;
    }

    Collection<ItemSummary> items = new ArrayList<ItemSummary>();
    for (IFMEItemSummary origItem : col) {
      items.add(ItemSummary.create(origItem));
    }

    // Both limit and offset are set to -1, the same values the single-argument create uses for
    // unspecified paging, while totalCount still comes from the caller.
    return new ItemSummariesPaginationContainer(
        items, totalCount, Integer.valueOf("-1"), Integer.valueOf("-1"));
  }

  /**
   * Factory for an ItemSummariesPaginationContainer initializing with unspecified limit and offset.
   *
   * @param col List of ItemSummaries to expose.
   * @return A PaginationContainer on the input collection.
   */
  public static ItemSummariesPaginationContainer create(final Collection<ItemSummary> col) {
    // totalCount is taken from col.size(), so the collection is reported as the whole dataset: 3
    // items give a total of 3.
    return col == null ? null :
        new ItemSummariesPaginationContainer(col, col.size(), Integer.valueOf("-1"),
            Integer.valueOf("-1"));
  }


  /**
   * ItemSummaries collection.
   *
   * @return Marshalled item collection.
   */
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<ItemSummary> getItems() {
    return itemObjects();
  }

}
