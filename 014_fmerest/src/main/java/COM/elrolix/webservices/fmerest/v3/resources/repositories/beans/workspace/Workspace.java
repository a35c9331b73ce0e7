/*
 * Adapts a server workspace, together with the repository it came from, into the marshaled
 * workspace bean. Most getters forward straight to the wrapped workspace on each call, formatting
 * the two dates as strings, while parameters, datasets, properties and resources are rewrapped in
 * fresh list beans every time. The repository is used only by getServices, which asks it for the
 * summaries registered under this workspace's name, and updatePropertyAccessor writes changed
 * properties back through the wrapped workspace.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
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
@ApiModel("Workspace")
public class Workspace implements IItem, IUpdatableProperties
{
    protected Workspace(IFMEWorkspace original, IFMERepository repository)
    {
        this.original = original;
        this.repository = repository;
    }

    /**
     * Only the workspace is null-checked; a null repository still yields a Workspace object.
     */
    public static Workspace create(IFMEWorkspace original, IFMERepository repository)
    {
        return (original != null) ? new Workspace(original, repository) : null;
    }
    
    public boolean isEnabled()        { return original.getIsEnabled();  }

    @Override @ApiModelProperty(value="Amount of storage, in bytes, occupied on the server by this workspace file", required=true)
    public long getFileSize()        { return original.getFileSize(); }

	@Override public String getCategory()  				{ return original.getCategory(); }
    @Override public String getRequirements()        	{ return original.getRequirements(); }
    @Override public String getRequirementsKeyword()        { return original.getRequirementsKeyword(); }
    @Override public String getUsage()                	{ return original.getUsage(); }
    @Override public String getHistory()              	{ return original.getHistory(); }
    @Override public String getUserName()             	{ return original.getUserName(); }
    /**
     * Both raw dates go through FMEServerUtils.formatDateOutput, so each is returned as a
     * formatted string.
     */
    @Override public String getLastPublishDate()        { return FMEServerUtils.formatDateOutput(original.getLastPublishDate()); }
    @Override public String getLastSaveDate()          	{ return FMEServerUtils.formatDateOutput(original.getLastSaveDate()); }
    @Override public String getLastSaveBuild()          { return original.getLastSaveBuild(); }
    @Override public long   getBuildNumber()            { return original.getBuildNumber(); }
    @Override public String getLegalTermsConditions()   { return original.getLegalTermsConditions(); }
    @Override public String getTitle()                  { return original.getTitle(); }
	
    @Override
    public String getName()           { return original.getName();       }
    
    /**
     * Always reports null, so no versioning flag is given for workspaces.
     */
    @Override public Boolean getIsVersioned()
    {
    	return null;
    }
    
    @Override @ApiModelProperty(value="Type of repository item, always 'WORKSPACE'", required=true)
    public IFMEItem.ItemType getType()         { return IFMEItem.ItemType.WORKSPACE;  }
    
    @Override @ApiModelProperty(value="A human-readable description of the workspace", required=true)
    public String getDescription()
    {
    	return original.getDescription();
    }
    
    /**
     * Built from the same getParameters result as the internal variant below; only the factory
     * differs.
     */
    @ApiModelProperty(value="Published parameters defined for this workspace", required=true)
    public ParametersList getParameters()
    {
    	return ParametersList.create(original.getParameters());
    }
    
    /**
     * Uses ParametersList.createWithInternalRepresentation on the same parameters; per its
     * description, the result's format may change between releases, so only code that tolerates
     * format changes should depend on it.
     */
    @Hide
    @ApiModelProperty(value="Published parameters defined for this workspace. Internal used representation, not guaranteed to be backwards compatible.", required=true)
    public ParametersList getParametersWithInternalRepresentation()
    {
    	return ParametersList.createWithInternalRepresentation(original.getParameters());
    }
   
    /**
     * Each call makes a new WorkspaceDatasets, which reads the source and destination dataset
     * collections in its constructor.
     */
    @ApiModelProperty(value="Source and destination datasets belonging to this workspace", required=true)
    public WorkspaceDatasets getDatasets()
    {
        return new WorkspaceDatasets(original);
    }
    
    @Override @ApiModelProperty("Properties defined on this workspace")
    public PropertyAccessor getProperties()
    {
        return PropertyAccessor.create(original.getPropertyAccessor());
    }

    @Override @ApiModelProperty("Resources belonging to and used by this workspace")
    public Collection<Resource> getResources()
    {
        return ResourcesList.create(original.getResources());
    }
    
    /**
     * Looks services up by this workspace's name through getName, passing null as the second
     * argument; a null repository makes this throw NullPointerException, and FMEServerException
     * from the repository reaches the caller.
     */
    @Override @ApiModelProperty(value="Services registered with this workspace", required=true)
    public ServiceSummariesList getServices() throws FMEServerException
    {
        return ServiceSummariesList.create(repository.getServiceSummaries(getName(), null));
    }
    
    /**
     * acc must be non-null; its original field is handed to the wrapped workspace, and any
     * FMEServerException from the update reaches the caller.
     */
    @Override
	public void updatePropertyAccessor(COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor acc) throws FMEServerException
    {
        original.updatePropertyAccessor(acc.original);
	}

    /**
     * Public and final: other code can reach the wrapped workspace but never replace it.
     */
    @Hide
    public final IFMEWorkspace original;
    
    /**
     * Needed only by getServices.
     */
    private final IFMERepository repository;
}
