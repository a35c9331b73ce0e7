/*
 * Reports the outcome of deleting a project: whether the project itself was removed, plus one
 * ProjectDeleteResultItem for each item the server could not delete. Each of those entries tags
 * the item with a type label. The constructor reads both parts from the server result once.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "projectDeleteResult")
public class ProjectDeleteResult
{
    private boolean isProjectDeleted_;
    /**
     * Stays null when no item was left behind, so a complete deletion reports null here rather
     * than an empty list.
     */
    private Collection<ProjectDeleteResultItem> itemsNotDeleted_ = null;
    
    public ProjectDeleteResult(IFMEProjectDeleteResult result) {
        isProjectDeleted_ = result.isProjectDeleted();
        // getItemsNotDeleted must return a non-null iterable; the entries keep its order.
        for (IFMEProjectItem item : result.getItemsNotDeleted()) {
            if (itemsNotDeleted_ == null) {
                itemsNotDeleted_ = new ArrayList<>();
            }
            itemsNotDeleted_.add(new ProjectDeleteResultItem(item));
        }
    } 
    
    @ApiModelProperty(value = "Whether the project deletion succeeded or not.", required = true)
    public boolean getProjectDeleted()
    {
        return isProjectDeleted_;
    }

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Project items that could not be deleted.", required = false)
    public Collection<ProjectDeleteResultItem> getItemsNotDeleted()
    {
        return itemsNotDeleted_;
    }
}
