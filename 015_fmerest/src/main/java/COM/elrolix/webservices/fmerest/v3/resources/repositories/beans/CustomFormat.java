/*
 * Presents a server custom format as a REST bean, with each getter reading straight from the
 * wrapped server object. The two date getters pass their values through DateFormatter. The
 * properties and resources getters wrap server data in response beans. Only getServices touches
 * the repository: it queries it by this item's name on every call, so it is the one getter that
 * can throw FMEServerException. Instances come from the static factory, which turns a null server
 * object into a null bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(value = "Custom Format")
public class CustomFormat implements IItem
{
	/**
	 * Wrapped server object; it must be non-null, because every getter except getType dereferences
	 * it.
	 */
	private final IFMECustomFormat original;
	/**
	 * Held only for the services lookup in getServices.
	 */
	private final IFMERepository repository;

	protected CustomFormat(IFMECustomFormat original, IFMERepository repository)
	{
		this.original = original;
		this.repository = repository;
	}

	@ApiModelProperty(value = "Unique name of this custom format", required = true)
	public String getName()
	{
		return original.getName();
	}

	@ApiModelProperty(value = "Type of repository item, always 'CUSTOMFORMAT'", required = true)
	public ItemType getType()
	{
		// A fixed constant, not read from the wrapped object, so this bean reports CUSTOMFORMAT
		// whatever the server item holds.
		return ItemType.CUSTOMFORMAT;
	}

	public String getTitle()
	{
		return original.getTitle();
	}

	public String getDescription()
	{
		return original.getDescription();
	}
	
	public long getFileSize()
	{
		return original.getFileSize();
	}

	public String getCategory()
	{
		return original.getCategory();
	}
	
	public String getRequirements()
	{
		return original.getRequirements();
	}
	
	public String getRequirementsKeyword()
	{
		return original.getRequirementsKeyword();
	}
	
	public String getUsage()
	{
		return original.getUsage();
	}
	
	public String getHistory()
	{
		return original.getHistory();
	}
	
	public String getUserName()
	{
		return original.getUserName();
	}
	
	public String getLastPublishDate()
	{
		return DateFormatter.formatDateOutput(original.getLastPublishDate());		
	}
	
	public String getLastSaveDate()
	{
		return DateFormatter.formatDateOutput(original.getLastSaveDate());		
	}
	
	public String getLastSaveBuild()
	{
		return original.getLastSaveBuild();
	}
	
	public long getBuildNumber()
	{
		return original.getBuildNumber();
	}
	
	public String getLegalTermsConditions()
	{
		return original.getLegalTermsConditions();	
	}
	
	public boolean getIsVersioned()
	{
		return original.getIsVersioned();		
	}

	@ApiModelProperty(value = "Properties defined for this customn format", required = false)
	public PropertyAccessor getProperties()
	{
		// A fresh wrapper is built on each call around the server's property accessor.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@ApiModelProperty(value = "Resources belonging to and used by this custom format", required = false)
	public Collection<Resource> getResources()
	{
		return ResourcesList.create(original.getResources());
	}

	@ApiModelProperty(value = "Services this custom format is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException
	{
		// The lookup runs again on every call and is not cached; the item's own name is the key
		// and the second argument is passed as null.
		return ServiceSummariesList.create(repository.getServiceSummaries(this.getName(), null));
	}

	public static CustomFormat create(IFMECustomFormat original, IFMERepository repository)
	{
		// Null in gives null out, so a missing lookup result can be passed straight through; the
		// repository is stored without a check.
		return original == null ? null : new CustomFormat(original, repository);
	}
}
