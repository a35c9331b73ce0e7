/*
 * Common view of a repository item (template, custom format, workspace or custom transformer), as
 * returned by ConstRepository.item. The four subtypes are listed for the API model, and getType
 * names the concrete kind. getServices is the only member declared to throw FMEServerException,
 * since the shown implementations query the owning repository for it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal
@ApiModel(subTypes = {Template.class, CustomFormat.class, Workspace.class, CustomTransformer.class})
public interface IItem
{
    @ApiModelProperty(value = "Unique name of the item", required = true)
    String getName();

    @ApiModelProperty(value = "Type of item", required = true)
    IFMEItem.ItemType getType();

    String getTitle();

    String getDescription();

    String getCategory();

    long getFileSize();

    String getRequirements();

    String getRequirementsKeyword();

    String getUsage();

    String getHistory();

    String getUserName();

    String getLastPublishDate();

    String getLastSaveDate();

    String getLastSaveBuild();

    long getBuildNumber();

    String getLegalTermsConditions();

    // The shown custom format and custom transformer implementations return null here.
    @ApiModelProperty(value = "Deprecated")
    Boolean getIsVersioned();

    @ApiModelProperty(value = "Properties defined for the item", required = false)
    PropertyAccessor getProperties();

    @ApiModelProperty(value = "Resources belonging to and used by the item", required = false)
    Collection<Resource> getResources();

    @ApiModelProperty(value = "Services the item is registered with", required = true)
    ServiceSummariesList getServices() throws FMEServerException;
}
