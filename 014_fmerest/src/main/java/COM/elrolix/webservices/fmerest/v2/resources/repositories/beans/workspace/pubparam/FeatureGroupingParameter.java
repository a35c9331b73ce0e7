/*
 * A MultiOptionsParameter that removes repeated entries from the default value, from decoded lists
 * and from lists before encoding. Each path runs its collection through eliminateDuplicates, which
 * keeps the first occurrence. It uses equals, so only element types with value equality, such as
 * String, lose their repeats.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Drops duplicate entries from default values and list values, keeping first-seen order.
 */
public class FeatureGroupingParameter extends MultiOptionsParameter
{

    protected FeatureGroupingParameter(
        IFMEParameter original,
        ParameterFactory.Types type)
    {
        super(original, type);
    }
    
    /**
     * Any other collection is copied into a LinkedHashSet. For example, ["a", "b", "a"] becomes
     * ["a", "b"].
     */
    private Collection<? extends CharSequence> eliminateDuplicates(
            Collection<? extends CharSequence> list)
    {
    	// A set already has no duplicates, so return it as is.
    	return list instanceof Set
    			? list
    			// Use LinkedHashSet to preserve order
    			: new LinkedHashSet<CharSequence>(list);
    }

    
    @Override
	public Object getDefaultValue()
	{
    	// A default that is not a Collection, such as a single string or null, is returned
    	// unchanged.
    	Object defval = super.getDefaultValue();
    	// The unchecked cast assumes the default collection holds CharSequence elements.
    	return (defval instanceof Collection
    			? eliminateDuplicates((Collection<? extends CharSequence>) defval)
    			: defval);
	}

    @Override
    protected Collection<? extends CharSequence> decodeToList(String value)
    {
    	return eliminateDuplicates(super.decodeToList(value));
    }
    
    @Override
    protected String encodeCharSeqList(Collection<? extends CharSequence> col)
    {
    	// Repeats are removed before the list reaches the parent's encoding, so the stored string
    	// never holds a repeated entry.
    	return super.encodeCharSeqList(eliminateDuplicates(col));
    }
}
