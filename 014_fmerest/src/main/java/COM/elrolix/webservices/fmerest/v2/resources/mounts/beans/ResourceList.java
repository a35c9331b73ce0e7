/*
 * ResourceList turns a list of server shared resources into a marshalable list of Resource beans,
 * one per input element in the same order.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;
import java.util.List;

@Marshal(name = "resources")
@Wrapped(child = "resource", dialect = SyntaxDialect.CollectionWrapped)
public class ResourceList extends ArrayList<Resource>
{  
  public static ResourceList create(List<IFMESharedResource> list)
  {
    // A null input list gives null, not an empty list.
    if (list == null)
    {
      return null;
    }
    ResourceList resList = new ResourceList();
    for (IFMESharedResource res : list)
    {
      // A null element becomes a null entry, because Resource.create returns null for it.
      resList.add(Resource.create(res));
    }
    return resList;
  }

}
