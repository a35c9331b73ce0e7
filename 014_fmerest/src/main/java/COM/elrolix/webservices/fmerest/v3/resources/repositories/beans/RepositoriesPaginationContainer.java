package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of repository summaries wrapped inside a paginated view.
 */
@Marshal(name = "collection")
public class RepositoriesPaginationContainer extends PaginationContainer<ConstRepository> {

  /**
   * Create a new RepositoriesPaginationContainer for the given list of repositories.
   *
   * @param orig       List of ConstRepository to expose.
   * @param totalCount Total number of items in the original dataset.
   * @param limit      limit parameter used in the original request.
   * @param offset     Offset parameter used in the original request.
   */
  protected RepositoriesPaginationContainer(final Collection<ConstRepository> orig,
                                            final long totalCount, final int limit,
                                            final int offset) {
    super(orig, totalCount, limit, offset);
  }

  /**
   * Factory for an RepositoriesPaginationContainer initialized with optional limit and offset.
   *
   * @param orig       List of repositories to expose.
   * @param totalCount Total number of items in the original dataset.
   * @param limit      Limit parameter used in the original request.
   * @param offset     Offset parameter used in the original request.
   * @return A PaginationContainer on the input collection.
   */
  public static RepositoriesPaginationContainer create(final Collection<IFMERepository> orig,
                                                       final long totalCount, final int limit,
                                                       final int offset) {
    // A null input yields a null container, not an empty one; callers must check the result.
    if (orig == null) return null;
    // The list is filled one for one, so null repositories become null entries through
    // ConstRepository.create.
    Collection<ConstRepository> items = new ArrayList<>();
    for (IFMERepository origItem : orig) {
      items.add(ConstRepository.create(origItem));
    }
    // totalCount, limit and offset are passed through unchanged; totalCount may exceed the number
    // of items on this page.
    return new RepositoriesPaginationContainer(items, totalCount, limit, offset);
  }

  /**
   * List of repositories in this view.
   *
   * @return Marshalled repository collection.
   */
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Items in this results page", required = true)
  public Collection<ConstRepository> getItems() {
    return itemObjects();
  }

}
