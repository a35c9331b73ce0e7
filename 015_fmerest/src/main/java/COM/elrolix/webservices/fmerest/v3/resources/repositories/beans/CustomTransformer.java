/*
 * Presents a server custom transformer as a REST bean, and most getters simply forward to the
 * wrapped server object. The last-publish and last-save dates are passed through DateFormatter
 * before they are returned. Properties and resources are wrapped in response beans built from the
 * server data. The services list is fetched from the repository by this item's name each time it
 * is asked for, which is why only that getter declares FMEServerException. The static factory is
 * the entry point and maps a null server object to a null bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(value = "Custom Transformer")
public class CustomTransformer implements IItem
{
	/**
	 * Wrapped server object; every getter except getType dereferences it, so it must not be null.
	 */
	private final IFMECustomTransformer original;
	/**
	 * Used only by getServices to query registered services.
	 */
	private final IFMERepository repository;

	protected CustomTransformer(IFMECustomTransformer original, IFMERepository repository)
	{
		this.original = original;
		this.repository = repository;
	}

	@ApiModelProperty(value = "Unique name of this custom transformer", required = true)
	public String getName()
	{
		return original.getName();
	}

	@ApiModelProperty(value = "Type of repository item, always 'CUSTOMTRANSFORM'", required = true)
	public ItemType getType()
	{
		// Returned as a constant rather than read from the server object, so the type is always
		// CUSTOMTRANSFORM for this bean.
		return ItemType.CUSTOMTRANSFORM;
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

	@ApiModelProperty(value = "Properties defined for this custom transformer", required = false)
	public PropertyAccessor getProperties()
	{
		// Builds a new PropertyAccessor wrapper on each call.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@ApiModelProperty(value = "Resources belonging to and used by this custom transformer", required = false)
	public Collection<Resource> getResources()
	{
		return ResourcesList.create(original.getResources());
	}

	@ApiModelProperty(value = "Services this custom transformer is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException
	{
		// Queries the repository anew on each call using this item's name, with null as the second
		// argument, so the result reflects the repository at call time.
		return ServiceSummariesList.create(repository.getServiceSummaries(this.getName(), null));
	}

	public static CustomTransformer create(IFMECustomTransformer original, IFMERepository repository)
	{
		// A null server object yields null instead of a wrapper; the repository argument is not
		// checked.
		return original == null ? null : new CustomTransformer(original, repository);
	}
}
