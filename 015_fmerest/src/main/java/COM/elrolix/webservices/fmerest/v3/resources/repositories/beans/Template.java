/*
 * Presents a server template as a REST bean whose getters delegate to the wrapped server object.
 * Dates are formatted through DateFormatter, and properties and resources are wrapped in response
 * beans. The one getter that uses the stored repository is getServices: it looks up services by
 * the template's name on every call and can therefore throw FMEServerException. Beans are obtained
 * through the static factory, which returns null when given no server object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(value = "Template")
public class Template implements IItem
{
	/**
	 * Wrapped server object; it must be non-null, since every getter other than getType reads from
	 * it.
	 */
	private final IFMETemplate original;
	/**
	 * Needed only by getServices for the service lookup.
	 */
	private final IFMERepository repository;

	protected Template(IFMETemplate original, IFMERepository repository)
	{
		this.original = original;
		this.repository = repository;
	}

	@ApiModelProperty(value = "Unique name of this template", required = true)
	public String getName()
	{
		return original.getName();
	}

	@ApiModelProperty(value = "Type of repository item, always 'TEMPLATE'", required = true)
	public ItemType getType()
	{
		// A constant, independent of the wrapped object, so this bean always reports TEMPLATE.
		return ItemType.TEMPLATE;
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

	@ApiModelProperty(value = "Properties defined for this template", required = false)
	public PropertyAccessor getProperties()
	{
		// Each call wraps the server's property accessor in a new bean.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@ApiModelProperty(value = "Resources belonging to and used by this template", required = false)
	public Collection<Resource> getResources()
	{
		return ResourcesList.create(original.getResources());
	}

	@ApiModelProperty(value = "Services this template is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException
	{
		// Looks services up by this template's name on each call, with null as the second
		// argument; nothing is cached between calls.
		return ServiceSummariesList.create(repository.getServiceSummaries(this.getName(), null));
	}
	
	public static Template create(IFMETemplate original, IFMERepository repository)
	{
		// Null in gives null out; the repository is stored without a check.
		return original == null ? null : new Template(original, repository);
	}
}
