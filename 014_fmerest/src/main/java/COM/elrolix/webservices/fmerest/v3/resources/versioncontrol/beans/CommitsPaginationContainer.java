/*
 * Wraps one page of commits for "collection" output: each IFMECommit becomes a Commit, and the
 * list goes with the total count, limit and offset to PaginationContainer. getItems reads the page
 * back from that superclass.
 */
package COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans;

import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "collection")
public class CommitsPaginationContainer extends PaginationContainer<Commit>{

  protected CommitsPaginationContainer(Collection<Commit> orig, long totalCount, int limit, int offset) {
    super(orig, totalCount, limit, offset);
  }

  public static CommitsPaginationContainer create(Collection<IFMECommit> original,
                                                long totalCount,
                                                int limit,
                                                int offset) {
    // A null input gives no container at all, while an empty input gives a container with no
    // items.
    if (original == null)
      return null;
    Collection<Commit> items = new ArrayList<Commit>(); 
    // Items keep the source's iteration order, and a null element becomes a null entry because
    // Commit.create maps null to null.
    for(IFMECommit origItem: original)
      items.add(Commit.create(origItem)); 
    return new CommitsPaginationContainer(items, totalCount, limit, offset);
  }
  
  @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value= "Items in this results page", required = true)
  public Collection<Commit> getItems() {
    return this.itemObjects();
  }
}
