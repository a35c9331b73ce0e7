package COM.elrolix.webservices.fmerest.v3.resources.core.beans;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Container that provides a collection of items to a results page, as well as the estimated total number of items in the
 * query.
 */
public abstract class PaginationContainer<T>
{
    /**
     * Items contained in this results page.
     */
    private final Collection<T> items_;

    /** Total number of items for the resource */
    private final long totalCount_;

    /** Limit of this results page */
    private final int limit_;

    /** Offset of this results page */
    private final int offset_;


    //
    // CTOR(s)
    //

    /**
     * Creates a new instance from the provided items and paging values
     */
    public PaginationContainer(Collection<T> items, long totalCount, int limit, int offset)
    {
        // Items are stored by reference and not checked. totalCount is independent of
        // items.size(), so a page may hold fewer items than the total.
        items_ = items;
        totalCount_ = totalCount;
        limit_ = limit;
        offset_ = offset;
    }

    //
    // Items
    //

    /**
     * Gets the items for this object as natural Java objects
     *
     * @return List of items in their natural Java object representations
     */
    public Collection<T> itemObjects()
    {
        return items_;
    }

    /**
     * Gets the total count of items in this collection
     *
     * @return Total number of items in this collection
     */
    @ApiModelProperty(value = "Total amount of items available", required = true)
    public long getTotalCount()
    {
        return totalCount_;
    }

    /**
     * Gets the limit of this results page
     *
     * @return Limit of this results page
     */
    @ApiModelProperty(value = "Limit of this results page", required = true)
    public int getLimit()
    {
        // -1 in either limit or offset marks paging as unset, and then both getters report -1; for
        // example, limit 10 with offset -1 gives getLimit() -1. Integer.valueOf("-1") unboxes to
        // the int -1 for this comparison.
        if(limit_ == Integer.valueOf("-1") || offset_ == Integer.valueOf("-1"))
            return Integer.valueOf("-1");
        return limit_;
    }

    /**
     * Gets the offset of this results page
     *
     * @return Offset of this results page
     */
    @ApiModelProperty(value = "Offset of this results page", required = true)
    public int getOffset()
    {
        // Same rule as getLimit(). Keep the two checks identical so limit and offset are always
        // both set or both -1 in output.
        if(limit_ == Integer.valueOf("-1") || offset_ == Integer.valueOf("-1"))
            return Integer.valueOf("-1");
        return offset_;
    }
}
