/*
 * Generic paging envelope that holds one page of items with the total item count and the limit and
 * offset that selected the page. The constructor stores the values as given and checks neither
 * ranges nor whether they agree with each other.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.Collection;

public class Page<T>
{
  @ApiModelProperty(value = "Items in this results page", required = true)
  public final Collection<T> items;

  @ApiModelProperty(value = "Total amount of items available", required = true)
  public final long totalCount;

  @ApiModelProperty(value = "Limit of this results page", required = true)
  public final long limit;

  @ApiModelProperty(value = "Offset of this results page", required = true)
  public final long offset;

  public Page(Collection<T> items, long totalCount, long limit, long offset)
  {
    this.items = items;
    this.totalCount = totalCount;
    this.limit = limit;
    this.offset = offset;
  }
}
