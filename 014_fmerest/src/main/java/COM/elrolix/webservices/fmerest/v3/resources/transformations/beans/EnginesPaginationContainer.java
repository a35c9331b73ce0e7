/*
 * Builds a marshallable page of Engine beans from server engine objects. The four-argument create
 * converts each engine with Engine.create, in iteration order, into a new list and passes it with
 * the paging numbers to PaginationContainer. The two-argument form calls it without paging, and
 * getItems returns the beans through itemObjects as "item" elements.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class EnginesPaginationContainer extends PaginationContainer<Engine>
{
    protected EnginesPaginationContainer(Collection<Engine> items,
                                         long totalCount,
                                         int limit,
                                         int offset)
    {
        super(items, totalCount, limit, offset);
    }

    /**
     * Returns null for a null collection. totalCount, limit and offset pass through unchanged.
     */
    public static EnginesPaginationContainer create(Collection<IFMEEngine> original,
                                                    long totalCount,
                                                    int limit,
                                                    int offset)
    {
        // Null in gives null out; an empty collection still gives a container whose item list is
        // empty.
        if (original == null)
            return null;

        Collection<Engine> items = new ArrayList<Engine>();

        for (IFMEEngine origItem : original)
            items.add(Engine.create(origItem));

        return new EnginesPaginationContainer(items, totalCount, limit, offset);
    }

    /**
     * All engines in one page: limit and offset are unset (-1).
     */
    public static EnginesPaginationContainer create(Collection<IFMEEngine> original, long totalCount)
    {
        // For example, five engines with totalCount 5 give a container holding all five beans,
        // with limit -1 and offset -1.
        return create(original, totalCount, -1, -1);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Engine> getItems()
    {
        return itemObjects();
    }
}
