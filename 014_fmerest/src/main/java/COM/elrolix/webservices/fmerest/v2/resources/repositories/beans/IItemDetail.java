package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Workspace;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Interface for all repository item data_values that expose the "detailed"
 * properties.
 */
@Marshal()
@ApiModel(subTypes = { Template.class, CustomFormat.class, Workspace.class, CustomTransformer.class })
public interface IItemDetail extends IItem {
	/**
	 * @return The properties defined for this item.
	 */
	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Properties defined for the item", required = false)
	public PropertyAccessor getProperties();

	/**
	 * @return The resources belonging to this item, if any.
	 */
	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Resources belonging to and used by the item", required = false)
	public Collection<Resource> getResources();

	/**
	 * @return The services this item is registered with, if any.
	 * @throws FMEServerException
	 */
	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Services the item is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException;
}
