/*
 * Exposes a collection of server datasets as Dataset beans: form wraps each element, and lookup
 * searches the same collection that the base class was given.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name="datasets")
@Wrapped(child="dataset", dialect=SyntaxDialect.CollectionWrapped)
public class DatasetsList extends FilteredCollection<Dataset,IFMEDataset>
{
    protected DatasetsList(Collection<IFMEDataset> orig)
    {
        super(orig);
        original = orig;
    }

    public static DatasetsList create(Collection<IFMEDataset> original)
    {
        return (original != null) ? new DatasetsList(original) : null;
    }

    @Override
    protected Dataset form(IFMEDataset object)
    {
        return Dataset.create(object);
    }
    
    /**
     * Linear scan returning a new Dataset for the first exact, case-sensitive name match; null
     * when nothing matches, including a null name, and each call wraps afresh.
     */
    public Dataset lookup(final String sDataSet)
    {
    	for (IFMEDataset dataset : original)
    		if (dataset.getName().equals(sDataSet))
    			return Dataset.create(dataset);
    	
    	return null;
    }

    private final Collection<IFMEDataset> original;
}
