package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * List of {@link IFMEFeatureType} wrapped as {@link FeatureType} to make the marhaller to marshal the child element
 * "featuretype" and the wrapping element "featuretypes", while formatting the List.
 * 
 */
@Marshal(name = "featuretypes")
@Wrapped(child = "featuretype", dialect = SyntaxDialect.CollectionWrapped)
public class FeatureTypesList extends FilteredCollection<FeatureType, IFMEFeatureType>
{
	/**
	 * Keeps the original collection reference of the factory parameter {@code orig} so look-ups do not iterate over the
	 * translated data.
	 */
	private final Collection<IFMEFeatureType> original;

	protected FeatureTypesList(Collection<IFMEFeatureType> orig)
	{
		// The superclass and lookup share one reference, so they see identical elements.
		super(orig);
		this.original = orig;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static FeatureTypesList create(Collection<IFMEFeatureType> orig)
	{
		return orig == null ? null : new FeatureTypesList(orig);
	}

	@Override
	protected FeatureType form(IFMEFeatureType object)
	{
		return FeatureType.create(object);
	}

	/**
	 * Fetches the wrapped item.
	 */
	public FeatureType lookup(String sFeatureType)
	{
		for (IFMEFeatureType ft : original)
		{
			// Exact, case-sensitive comparison; the first match wins and later duplicates are
			// ignored. A null feature type name throws NullPointerException.
			if (ft.getName().equals(sFeatureType)) return FeatureType.create(ft);
		}
		// Returned for no match, an empty collection or a null argument.
		return null;
	}
}
