/*
 * Paged list of Project beans for project endpoints, marshalled as collection. Callers use
 * generate, which converts each IFMEProject into a Project bean and passes the list, together with
 * totalCount, limit and offset unchanged, to PaginationContainer. getItems then reads the beans
 * back through the superclass's itemObjects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProject;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A data structure returned by a pagination-enabled endpoint. This structure
 * is returned by any project endpoint that supports pagination.
 */
@Marshal(name="collection")
public class ProjectsPaginationContainer extends PaginationContainer<Project> {

    protected ProjectsPaginationContainer(final Collection<Project> orig,
                                  final long totalCount,
                                  final int limit,
                                  final int offset) {
        super(orig, totalCount, limit, offset);
    }

    public static ProjectsPaginationContainer generate (
                         final Collection<IFMEProject> original,
                         long totalCount,
                         int limit,
                         int offset
                         ) {

        // A null source yields null rather than an empty page, so callers must check for it; an
        // empty source yields a container with no items.
        if (original == null)
            return null;

        // generate corresponding project beans
        Collection<Project> items = new ArrayList<Project>();
        // The ArrayList keeps the source's iteration order, so page order matches the order of the
        // given collection.
        for (IFMEProject origItem: original){
           items.add(new Project(origItem));
        }

        return new ProjectsPaginationContainer(items, totalCount, limit, offset);
    }

    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Items in this results page", required = true)
    public Collection<Project> getItems() {
        return this.itemObjects();
    }
}
