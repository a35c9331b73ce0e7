/*
 * A light bean over an item summary. It exposes only the name, type, title, description and last
 * save date, each read from the wrapped summary when asked. ItemSummariesList uses it as the bean
 * for every entry.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Header information on items in a repository.
 */
@Marshal(name = "item")
public class ItemSummary {
	private final IFMEItemSummary original;

	protected ItemSummary(IFMEItemSummary original) {
		this.original = original;
	}

	/**
	 * Null in gives null out, which is also what ItemSummariesList.form passes on for null
	 * elements.
	 */
	public static ItemSummary create(IFMEItemSummary original) {
		return null == original ? null : new ItemSummary(original);
	}

	@ApiModelProperty(value = "Unique name of the repository item", required = true)
	public String getName() {
		return original.getName();
	}

	@ApiModelProperty(value = "Type of item", required = true)
	public IFMEItem.ItemType getType() {
		return original.getType();
	}

	public String getTitle() {
		return original.getTitle();
	}

	public String getDescription() {
		return original.getDescription();
	}

	public String getLastSaveDate() {
		return original.getLastSaveDate();
	}
}
