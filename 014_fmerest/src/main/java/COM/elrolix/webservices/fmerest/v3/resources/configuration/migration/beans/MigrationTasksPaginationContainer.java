package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Container class to represent a collection of Migration Task resources.
 */
@Marshal(name = "collection")
public class MigrationTasksPaginationContainer extends PaginationContainer<MigrationTask>
{
    protected MigrationTasksPaginationContainer(Collection<MigrationTask> orig, long totalCount, int limit, int offset)
    {
        super(orig, totalCount, limit, offset);
    }

    /**
     * Factory creation method.
     *
     * @param original Collection of IFMEConfigurationMigrationJob objects from which to construct this
     *                 MigrationTasksPaginationContainer.
     *
     * @return Newly constructed MigrationTasksPaginationContainer object
     */
    public static MigrationTasksPaginationContainer generate(Collection<IFMEConfigurationMigrationJob> original)
    {
        // A null collection yields null rather than an empty container.
        if(original == null)
            return null;

        Collection<MigrationTask> list = new ArrayList<MigrationTask>();
        for(IFMEConfigurationMigrationJob origItem : original)
        {
            // Uses the constructor, not MigrationTask.create, so a null element becomes a task
            // wrapping null and its getters throw NullPointerException.
            list.add(new MigrationTask(origItem));
        }

        // get total count
        long total = list.size();
        // Not a paged result. The total is the whole list size, and -1 for limit and offset marks
        // paging as unset, so PaginationContainer reports -1 for both.
        int limit = Integer.valueOf("-1");
        int offset = Integer.valueOf("-1");

        return new MigrationTasksPaginationContainer(list, total, limit, offset);

    }

    /**
     * Gets the items in this container.
     * Convenience getter for {@link #itemObjects()} to provide naming compatible with unmarshaling.
     *
     * @return Collection of MigrationTask objects in this container
     */
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<MigrationTask> getItems()
    {
        // The same collection instance passed in at construction, not a copy.
        return itemObjects();
    }
}
