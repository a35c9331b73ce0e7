/*
 * Wraps IFMEProcessInfo objects as ProcInfo beans, marshaled as "procinfos" with each element
 * named "procinfo". The form override converts one element through ProcInfo.create.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcInfo;

import java.util.Collection;
import java.util.List;

@Marshal(name="procinfos")
@Wrapped(child="procinfo", dialect=SyntaxDialect.CollectionWrapped)
public class ProcInfoList extends FilteredCollection<ProcInfo, IFMEProcessInfo> {

    protected ProcInfoList(Collection<IFMEProcessInfo> orig) {
        super(orig);
    }

    public static ProcInfoList create(final List<IFMEProcessInfo> original) {
        // This factory takes a List although the constructor accepts any Collection. A null list
        // yields null instead of an empty wrapper.
        return original==null ? null : new ProcInfoList(original);
    }

    @Override
    protected ProcInfo form(final IFMEProcessInfo object) {
        return ProcInfo.create(object);
    }

}
