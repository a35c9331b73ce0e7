/*
 * Wraps a server item summary as a lighter REST bean than the full item classes. It exposes the
 * name, type, title, description, user and repository name, plus the two dates formatted through
 * DateFormatter.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "item")
public class ItemSummary
{
	private final IFMEItemSummary original;

	protected ItemSummary(IFMEItemSummary original)
	{
		this.original = original;
	}
	
	public static ItemSummary create(IFMEItemSummary original)
	{
		// Returns null for a null summary; FilteredItemSummariesList builds each of its entries
		// through this factory.
		return original == null ? null : new ItemSummary(original);
	}

	@ApiModelProperty(value = "Unique name of the repository item", required = true)
	public String getName()
	{
		return original.getName();
	}

	@ApiModelProperty(value = "Type of item", required = true)
	public ItemType getType()
	{
		// Unlike the full item beans, the type is read from the wrapped summary, so this one class
		// serves every item type.
		return original.getType();
	}

	public String getTitle()
	{
		return original.getTitle();
	}

	public String getDescription()
	{
		return original.getDescription();
	}
	
	public String getLastSaveDate()
	{
		return DateFormatter.formatDateOutput(original.getLastSaveDate());		
	}
	
	public String getUserName()
	{
		return original.getUserName();		
	}
	
	public String getLastPublishDate()
	{
		return DateFormatter.formatDateOutput(original.getLastPublishDate());		
	}
	
	public String getRepositoryName()
	{
		return original.getRepositoryName();
	}

}
