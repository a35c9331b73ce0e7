// Stand-in for the maker's utility library: COM.elrolix.utility.ds.IteratorEnumerationAdapter.
package COM.elrolix.utility.ds;

import java.util.Enumeration;
import java.util.Iterator;

/** An Iterator seen as an Enumeration. */
public class IteratorEnumerationAdapter<T> implements Enumeration<T> {

	private final Iterator<T> it_;

	public IteratorEnumerationAdapter(Iterator<T> it) {
		it_ = it;
	}

	@Override
	public boolean hasMoreElements() {
		return it_.hasNext();
	}

	@Override
	public T nextElement() {
		return it_.next();
	}
}
