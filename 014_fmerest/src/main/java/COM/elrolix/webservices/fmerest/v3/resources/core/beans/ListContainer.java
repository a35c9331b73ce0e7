package COM.elrolix.webservices.fmerest.v3.resources.core.beans;

import java.util.Collection;

/**
 * Container type to contain lists of items.
 *
 * @see PaginationContainer
 */
public abstract class ListContainer<T>
{
    /**
     * Items contained in this collection.
     */
    private Collection<T> items_;

    // ///////////
    // ACCESSORS
    //

    //
    // Items
    //

    /**
     * Gets the "items" for this collection as natural Java objects
     *
     * @return List of items in their natural Java object representations
     */
    public Collection<T> itemObjects()
    {
        // Null until setItems is called.
        return items_;
    }

    /**
     * Sets the items for this collection from the given list of objects
     *
     * @param items List of objects from which to set items.
     */
    public void setItems(Collection<T> items)
    {
        // Stores the caller's reference, not a copy, so later changes to it show through
        // itemObjects(). Null is accepted.
        items_ = items;
    }
}
