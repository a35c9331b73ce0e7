package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * List of {@link IFMEAttribute} wrapped as {@link Attribute} to make the marhaller to marshal the child element
 * "attribute" and the wrapping element "attributes", while formatting the List.
 * 
 */
@Marshal(name = "attributes")
@Wrapped(child = "attribute", dialect = SyntaxDialect.CollectionWrapped)
public class AttributesList extends FilteredCollection<Attribute, IFMEAttribute>
{
	/**
	 * Keeps the original collection reference of the factory parameter {@code orig} so look-ups do not iterate over the
	 * translated data.
	 */
	private final Collection<IFMEAttribute> original;

	protected AttributesList(Collection<IFMEAttribute> orig)
	{
		// The same collection goes to the superclass and is kept in original, so lookup and the
		// inherited view see identical elements.
		super(orig);
		original = orig;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static AttributesList create(Collection<IFMEAttribute> orig)
	{
		return orig == null ? null : new AttributesList(orig);
	}

	@Override
	protected Attribute form(IFMEAttribute attr)
	{
		return Attribute.create(attr);
	}

	/**
	 * Fetches the wrapped item.
	 */
	public Attribute lookup(String sAttributeName)
	{
		for (IFMEAttribute attr : original)
		{
			// The first exact, case-sensitive name match wins, and later duplicates are never
			// returned. An element with a null name throws NullPointerException. Each hit builds a
			// new Attribute.
			if (attr.getName().equals(sAttributeName)) return Attribute.create(attr);
		}
		// Also reached for an empty collection or a null argument.
		return null;
	}
}
