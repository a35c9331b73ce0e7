/*
 * Turns a page of server tasks into ExistingTask beans that share one initializer, and passes them
 * with the total count and paging bounds to PaginationContainer for marshaling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Maps pagination information and result set to an XML or JSON object.
 */
@Marshal(name="collection")
public class TaskPaginationContainer extends PaginationContainer<ExistingTask> {

	protected TaskPaginationContainer(Collection<ExistingTask> orig, long totalCount, int limit, int offset) {
		super(orig, totalCount, limit, offset);
	}

	public static TaskPaginationContainer create(Collection<IFMETask> orig, long numTasks, int limit, int offset, final ExistingTask.IInitializer initializer) {
		// A null input gives a null container rather than an empty one.
		if (orig == null)
			return null;
		else {
			// Items keep the input's iteration order, and an empty input gives an empty page.
			Collection<ExistingTask> items = new ArrayList<ExistingTask>();
			for (IFMETask origItem : orig)
				items.add(new ExistingTask(origItem, initializer));
			return new TaskPaginationContainer(items, numTasks, limit, offset);
		}
	}

	/**
	 * Marshaled as a wrapped collection whose elements are named item.
	 */
	@Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Items in this results page", required=true)
	public Collection<ExistingTask> getItems() {
		return itemObjects();
	}

}
