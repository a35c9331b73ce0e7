/*
 * Exposes another collection without copying it, delegating size and iteration to it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A read-only collection over the original one, so that a naked collection can carry the element
 * and entry names of its subclass's marshaling annotations.
 */
public class GenericCollectionContainer<T> extends AbstractCollection<T> {

    private final Collection<T> original_;

    protected GenericCollectionContainer(Collection<T> original) {
        original_ = original;
    }

    /**
     * The returned iterator does not override remove, so removing through it throws
     * UnsupportedOperationException, and AbstractCollection makes add unsupported too. Changes
     * made to the original collection show through.
     */
    @Override
    public Iterator<T> iterator() {
        final Iterator<T> i = original_.iterator();
        return new Iterator<T>() {
            public boolean hasNext() {
                return i.hasNext();
            }

            public T next() {
                return i.next();
            }
        };
    }

    @Override
    public int size() {
        return original_.size();
    }
}
