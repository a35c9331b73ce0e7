/*
 * Adapts a server workspace item for REST marshaling. Each getter reads through to the wrapped
 * IFMEWorkspace when it is called, so nothing is cached. Dates are reformatted by DateFormatter,
 * and parameters, datasets, properties and resources are wrapped in new bean objects on each call.
 * The repository is held only to look up the services registered under this workspace's name, and
 * property updates are written back through the wrapped workspace.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.IItem;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.IUpdatableProperties;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ResourcesList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ServiceSummariesList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name="workspace")
@ApiModel(value="Workspace")
public class Workspace implements IItem, IUpdatableProperties {
	
	/**
	 * Raw server object, left out of marshaled output; it is non-null for instances built through
	 * create.
	 */
	@Hide public final IFMEWorkspace original;
	/**
	 * Used only by getServices, which queries it by workspace name.
	 */
	private final IFMERepository repository;

	protected Workspace(IFMEWorkspace original, IFMERepository repository) {
		this.original = original;
		this.repository = repository;
	}

	/**
	 * Returns null instead of a wrapper when there is no workspace, so callers can map a missing
	 * item straight to a null bean; a non-null original always yields a new instance.
	 */
	public static Workspace create(IFMEWorkspace original, IFMERepository repository) {
		return original == null ? null : new Workspace(original, repository);
	}

	public boolean isEnabled() { return this.original.getIsEnabled(); }
	@ApiModelProperty(
            value = "Amount of storage, in bytes, occupied on the server by this workspace file",
            required = true
    )
    public long getFileSize() { return this.original.getFileSize(); }
	public String getCategory() { return this.original.getCategory(); }
	public String getRequirements() { return this.original.getRequirements(); }
	public String getRequirementsKeyword() { return this.original.getRequirementsKeyword(); }
	public String getUsage() { return this.original.getUsage(); }
	public String getHistory() { return this.original.getHistory(); }
	public String getUserName() { return this.original.getUserName(); }
	/**
	 * Both date getters pass the server's date through DateFormatter.formatDateOutput instead of
	 * exposing it raw.
	 */
	public String getLastPublishDate() { return DateFormatter.formatDateOutput(this.original.getLastPublishDate()); }
	public String getLastSaveDate() { return DateFormatter.formatDateOutput(this.original.getLastSaveDate()); }
	public String getLastSaveBuild() { return this.original.getLastSaveBuild(); }
	public long getBuildNumber() { return this.original.getBuildNumber(); }
	public String getLegalTermsConditions() { return this.original.getLegalTermsConditions(); }
	public String getTitle() { return this.original.getTitle(); }
	public String getName() { return this.original.getName(); }
	public boolean getIsVersioned() { return this.original.getIsVersioned(); }

	/**
	 * A fixed constant rather than a value read from the wrapped item, since this bean only wraps
	 * workspaces.
	 */
	@Override
    @ApiModelProperty(
            value = "Type of repository item, always 'WORKSPACE'",
            required = true
    )
	public IFMEItem.ItemType getType() { return IFMEItem.ItemType.WORKSPACE; }

    @Override
    @ApiModelProperty(
            value = "A human-readable description of the workspace",
            required = true
    )
    public String getDescription() { return this.original.getDescription(); }
    
    /**
     * Builds a new ParametersList from the workspace's published parameters on every call.
     */
    @ApiModelProperty(
            value = "Published parameters defined for this workspace",
            required = true
    )
    public ParametersList getParameters() { return ParametersList.create(this.original.getParameters()); }

    /**
     * Returns a new WorkspaceDatasets over the wrapped workspace each time, so two calls give
     * distinct objects.
     */
    @ApiModelProperty(
            value = "Source and destination datasets belonging to this workspace",
            required = true
    )
    public WorkspaceDatasets getDatasets() {return new WorkspaceDatasets(this.original); }

	@ApiModelProperty(
            value = "Properties defined on this workspace",
            required = false
    )
	@Override
	public PropertyAccessor getProperties() { return PropertyAccessor.create(this.original.getPropertyAccessor()); }
	
	@ApiModelProperty(
            value = "Resources belonging to and used by this workspace",
            required = false
    )
	@Override
	public Collection<Resource> getResources() { return ResourcesList.create(this.original.getResources()); }
	
	/**
	 * Services are not read from the workspace itself: the repository is asked for service
	 * summaries keyed by this workspace's name, with null as the second argument, and any
	 * FMEServerException reaches the caller.
	 */
	@ApiModelProperty(
            value = "Services registered with this workspace",
            required = true
    )
	@Override
	public ServiceSummariesList getServices() throws FMEServerException { return ServiceSummariesList.create(this.repository.getServiceSummaries(this.getName(), null)); }

	/**
	 * Hands the accessor wrapped inside acc to the server workspace, so acc must be non-null;
	 * later getProperties calls read the updated accessor.
	 */
	@Override
	public void updatePropertyAccessor(PropertyAccessor acc) throws FMEServerException {
		this.original.updatePropertyAccessor(acc.original);
	}
}
