/*
 * Builds one page of topics for a REST response. Each API topic becomes a Topic bean through
 * Topic.create, in iteration order, and the list goes with the unchanged paging numbers to
 * PaginationContainer.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name="collection")
public class TopicsPaginationContainer extends PaginationContainer<Topic>
{
    protected TopicsPaginationContainer(Collection<Topic> topics,
                                        long totalCount,
                                        int limit,
                                        int offset)
    {
        super(topics, totalCount, limit, offset);
    }

    public static TopicsPaginationContainer create(Collection<IFMETopic> original,
                                                   long totalCount,
                                                   int limit,
                                                   int offset)
    {
        // A null collection gives no container; an empty one gives a page with no items.
        if (original == null)
            return null;

        Collection<Topic> items = new ArrayList<Topic>();

        for (IFMETopic origItem : original)
            items.add(Topic.create(origItem));

        return new TopicsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Topic> getItems()
    {
        return itemObjects();
    }
}
