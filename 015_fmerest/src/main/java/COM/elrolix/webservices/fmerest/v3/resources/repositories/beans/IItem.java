/*
 * Declares the shared read-only shape of repository items served by the REST API. The item beans
 * named in the Swagger subtype list implement it: template, custom format, workspace and custom
 * transformer. It consists of getters only. getServices is the one method allowed to throw
 * FMEServerException, because the implementations shown fetch services from the repository.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem.ItemType;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal
@ApiModel(subTypes = { Template.class, CustomFormat.class, Workspace.class, CustomTransformer.class })
public interface IItem 
{
	@ApiModelProperty(value = "Unique name of the item", required = true)
	public String getName();

	@ApiModelProperty(value = "Type of item", required = true)
	public ItemType getType();

	public String getTitle();

	public String getDescription();

	public String getCategory();
	
	public long getFileSize();	

	public String getRequirements();
	
	public String getRequirementsKeyword();

	public String getUsage();
	
	public String getHistory();
	
	public String getUserName();
	
	public String getLastPublishDate();
	
	public String getLastSaveDate();
	
	public String getLastSaveBuild();
	
	public long getBuildNumber();
	
	public String getLegalTermsConditions();
	
	public boolean getIsVersioned();	

	@ApiModelProperty(value = "Properties defined for the item", required = false)
	public PropertyAccessor getProperties();

	@ApiModelProperty(value = "Resources belonging to and used by the item", required = false)
	public Collection<Resource> getResources();

	@ApiModelProperty(value = "Services the item is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException;
}
