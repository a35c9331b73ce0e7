/*
 * Presents a collection of server jobs as a "jobs" list whose elements are Job beans, each made by
 * form from one source job.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * The jobs of a section, each shown as a {@link Job}.
 */
@Marshal(name = "jobs")
@Wrapped(child = "job", dialect = SyntaxDialect.CollectionWrapped)
public class JobsList extends FilteredCollection<Job, IFMEJob>
{
    protected JobsList(Collection<IFMEJob> original)
    {
        super(original);
    }

    /**
     * A null collection gives null.
     */
    public static JobsList create(Collection<IFMEJob> original)
    {
        return original == null ? null : new JobsList(original);
    }

    /**
     * Uses the one-argument Job.create, so listed jobs carry no workspace, and a null job becomes
     * a null element.
     */
    @Override
    protected Job form(IFMEJob object)
    {
        return Job.create(object);
    }
}
