package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An interface for all repository item data-values
 */
@Marshal(name = "item")
public interface IItem {
	/**
	 * @return The unique name of the item.
	 */
	@ApiModelProperty(value = "Unique name of the item", required = true)
	public String getName();

	/**
	 * @return the type of item this is.
	 */
	@ApiModelProperty(value = "Type of item", required = true)
	public IFMEItem.ItemType getType();

	/**
	 * @return The title of this item.
	 */
	public String getTitle();

	/**
	 * @return The description of the item for the user.
	 */
	public String getDescription();

	/**
	 * @return The namespace (category) of this item for in the repository.
	 */
	public String getCategory();

	/**
	 * @return The size of the item in bytes, on the server.
	 */
	public long getFileSize();

	/**
	 * @return The full list of requirements for this item, if defined.
	 */
	public String getRequirements();

	/**
	 * @return The keywords associated with this item, if any.
	 */
	public String getRequirementsKeyword();

	/**
	 * @return The usage notes for the item, if any.
	 */
	public String getUsage();

	/**
	 * @return The history of alterations for this item, if any.
	 */
	public String getHistory();

	/**
	 * @return The date the user last saved the item.
	 */
	public String getLastSaveDate();

	/**
	 * @return The build of the software the item was last saved with.
	 */
	public String getLastSaveBuild();

	/**
	 * @return The build number of this item.
	 */
	public long getBuildNumber();

	/**
	 * @return The full legalese and fine print associated with this item.
	 */
	public String getLegalTermsConditions();
}
