/*
 * Presents process info records as ProcInfo beans, marshaled as "procinfos" with each entry
 * wrapped as "procinfo". form builds one bean from one IFMEProcessInfo through ProcInfo.create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcInfo;

import java.util.Collection;
import java.util.List;

@Marshal(name = "procinfos")
@Wrapped(child = "procinfo", dialect = SyntaxDialect.CollectionWrapped)
public class ProcInfoList extends FilteredCollection<ProcInfo, IFMEProcessInfo>
{
  protected ProcInfoList(Collection<IFMEProcessInfo> orig)
  {
    super(orig);
  }

  public static ProcInfoList create(List<IFMEProcessInfo> original)
  {
    // Null input returns null instead of an empty collection; create takes a List, though the
    // constructor accepts any Collection.
    return original == null ? null : new ProcInfoList(original);
  }

  @Override
  protected ProcInfo form(IFMEProcessInfo object)
  {
    return ProcInfo.create(object);
  }
}
