// Stand-in for the maker's utility library: COM.elrolix.utility.ds.FilteredCollection.
package COM.elrolix.utility.ds;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A read-only view of a source of S elements as T elements: each source element that passes
 * {@link #meetsCriteria} is turned into a T by {@link #form}. The view is worked out on each
 * iteration, so subclasses may set their own fields after calling the constructor. A null
 * source is empty.
 *
 * @param <T> the elements of the view
 * @param <S> the elements of the source
 */
public class FilteredCollection<T, S> extends AbstractCollection<T> {

	private Iterable<? extends S> source_;
	private Iterator<? extends S> pending_;

	public FilteredCollection(Iterable<? extends S> source) {
		source_ = source == null ? Collections.<S>emptyList() : source;
	}

	/** A view of the elements the iterator gives; they are read once, on first use. */
	public FilteredCollection(Iterator<? extends S> source) {
		pending_ = source;
	}

	/** Whether the source element is part of the view; every element by default. */
	protected boolean meetsCriteria(S search) {
		return true;
	}

	/** The view's element for a source element; the element itself by default. */
	@SuppressWarnings("unchecked")
	protected T form(S object) {
		return (T) object;
	}

	private synchronized Iterable<? extends S> source() {
		if (source_ == null) {
			List<S> v = new ArrayList<>();
			if (pending_ != null) {
				while (pending_.hasNext()) {
					v.add(pending_.next());
				}
			}
			pending_ = null;
			source_ = v;
		}
		return source_;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends S> it = source().iterator();
		return new Iterator<T>() {
			private S next_;
			private boolean ready_;

			@Override
			public boolean hasNext() {
				while (!ready_ && it.hasNext()) {
					S s = it.next();
					if (meetsCriteria(s)) {
						next_ = s;
						ready_ = true;
					}
				}
				return ready_;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				ready_ = false;
				S s = next_;
				next_ = null;
				return form(s);
			}
		};
	}

	@Override
	public int size() {
		int n = 0;
		for (S s : source()) {
			if (meetsCriteria(s)) {
				n++;
			}
		}
		return n;
	}
}
