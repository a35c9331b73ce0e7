/*
 * Wraps a generic repository item as a bean that exposes the metadata all item types share,
 * without properties, resources or services. Every getter reads from the wrapped item, the type
 * included, so one class serves items of any type. The detail beans such as Template differ in
 * that they fix their type and add the detailed parts.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The base item resource represents an item that exists in a repository.
 */
@Marshal(name = "item")
public class Item implements IItem {
	/**
	 * The wrapped item, never null once built because create refuses null.
	 */
	private final IFMEItem original;

	protected Item(IFMEItem original) {
		this.original = original;
	}

	/**
	 * Returns null for a null item, so callers must check before use.
	 */
	public static Item create(IFMEItem item) {
		return null == item ? null : new Item(item);
	}

	@Override
	@ApiModelProperty(value = "Unique name of the repository item", required = true)
	public String getName() {
		return original.getName();
	}

	@Override
	@ApiModelProperty(value = "Type of repository item", required = true)
	public IFMEItem.ItemType getType() {
		// Read from the wrapped item instead of fixed, unlike the detail beans, which return a
		// constant.
		return original.getType();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTitle() {
		return original.getTitle();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return original.getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCategory() {
		return original.getCategory();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getFileSize() {
		return original.getFileSize();
	}

	/**
	 * This getter and the remaining ones return the wrapped item's values unchanged.
	 */
	@Override
	public String getRequirements() {
		return original.getRequirements();
	}

	@Override
	public String getRequirementsKeyword() {
		return original.getRequirementsKeyword();
	}

	@Override
	public String getUsage() {
		return original.getUsage();
	}

	@Override
	public String getHistory() {
		return original.getHistory();
	}

	@Override
	public String getLastSaveDate() {
		return original.getLastSaveDate();
	}

	@Override
	public String getLastSaveBuild() {
		return original.getLastSaveBuild();
	}

	@Override
	public long getBuildNumber() {
		return original.getBuildNumber();
	}

	@Override
	public String getLegalTermsConditions() {
		return original.getLegalTermsConditions();
	}
}
