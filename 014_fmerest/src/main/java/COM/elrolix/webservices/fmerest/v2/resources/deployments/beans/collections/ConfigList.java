/*
 * Wraps a collection of IFMEProcessConfig objects as a list of ProcessConfig beans, marshaled
 * under the name "configs" with each element named "config". The form override converts one source
 * object into its bean through ProcessConfig.create.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessConfig;

import java.util.Collection;

@Marshal(name = "configs")
@Wrapped(child = "config", dialect = SyntaxDialect.CollectionWrapped)
public class ConfigList extends FilteredCollection<ProcessConfig, IFMEProcessConfig>{

    protected ConfigList(final Collection<IFMEProcessConfig> orig) {
        super(orig);
    }

    public static ConfigList create(final Collection<IFMEProcessConfig> orig) {
        // A null source yields null rather than an empty list, so callers must handle a missing
        // result.
        return orig == null ? null : new ConfigList(orig);
    }
    
    @Override
    protected ProcessConfig form(final IFMEProcessConfig object) {
        return ProcessConfig.create(object);
    }

}
