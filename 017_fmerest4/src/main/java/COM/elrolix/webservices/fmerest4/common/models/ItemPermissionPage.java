/*
 * Non-generic page type for item permission results; it passes its arguments straight to Page.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import java.util.Collection;

public class ItemPermissionPage extends Page<ItemPermissionResponse>
{
  public ItemPermissionPage(Collection<ItemPermissionResponse> orig, long totalCount, long limit, long offset)
  {
    super(orig, totalCount, limit, offset);
  }
}
