/*
 * Multi-option parameter whose lists hold no duplicates: decoding, encoding and the default value
 * all pass through eliminateDuplicates. That method leaves a Set unchanged and otherwise copies
 * into a LinkedHashSet, keeping first occurrences in order, so [a, b, a] becomes [a, b].
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class FeatureGroupingParameter extends MultiOptionsParameter {

	protected FeatureGroupingParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		super(original, type, optional);
	}

	private Collection<? extends CharSequence> eliminateDuplicates(Collection<? extends CharSequence> list) {
		return ( list instanceof Set<?> ? list : new LinkedHashSet<CharSequence>(list) );
	}
	
	@Override
	public Object getDefaultValue() {
		Object defval = super.getDefaultValue();
		// A default that is not a collection is returned unchanged.
		return ( defval instanceof Collection<?> ? eliminateDuplicates( (Collection<CharSequence>)defval ) : defval );
	}

	@Override
	protected Collection<? extends CharSequence> decodeToList(String value) {
		return eliminateDuplicates( super.decodeToList(value) );
	}

	@Override
	protected String encodeCharSeqList(Collection<? extends CharSequence> col) {
		return super.encodeCharSeqList( eliminateDuplicates(col) );
	}
	
}
