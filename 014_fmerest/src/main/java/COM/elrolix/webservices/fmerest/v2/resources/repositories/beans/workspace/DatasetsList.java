package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * List of {@link IFMEDataset} to support wrapping as {@link Dataset} instances with {@code datasets} wrapper element.
 */
@Marshal(name = "datasets")
@Wrapped(child = "dataset", dialect = SyntaxDialect.CollectionWrapped)
public class DatasetsList extends FilteredCollection<Dataset, IFMEDataset>
{
	/**
	 * Keeps the original collection reference of the factory parameter {@code orig} so look-ups do not iterate over the
	 * translated data.
	 */
	private final Collection<IFMEDataset> original;

	protected DatasetsList(Collection<IFMEDataset> orig)
	{
		// Same reference for the superclass and for lookup, so both see identical elements.
		super(orig);
		original = orig;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static DatasetsList create(Collection<IFMEDataset> original)
	{
		return original == null ? null : new DatasetsList(original);
	}

	@Override
	protected Dataset form(IFMEDataset original)
	{
		return Dataset.create(original);
	}

	/**
	 * Fetches the wrapped item.
	 */
	public Dataset lookup(String sDataSet)
	{
		for (IFMEDataset dataset : original)
		{
			// Exact, case-sensitive match; the first one wins. A dataset with a null name throws
			// NullPointerException. Returns a new wrapper each time.
			if (dataset.getName().equals(sDataSet)) return Dataset.create(dataset);
		}
		// Also reached for an empty list or a null argument.
		return null;
	}
}
