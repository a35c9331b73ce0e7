package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IItemDetail;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IUpdatableProperties;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ResourcesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ServiceSummariesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Bean representing complete details for an FME Workspace, suitable for JSON marshaling. This class does not provide
 * setters for properties and does not have a default constructor.
 */
@Marshal(name = "workspace")
@ApiModel("Workspace")
public class Workspace implements IItemDetail, IUpdatableProperties
{
	/**
	 * The wrapped workspace; all getters forward to it. Hidden from marshalling. Properties are changed only through
	 * {@link #updatePropertyAccessor(PropertyAccessor)}.
	 */
	@Hide
	public final IFMEWorkspace original;

	/**
	 * The repository containing {@link #original} item. Needed by {@link #getServices()} to find the services.
	 */
	private final IFMERepository repository;

	/**
	 * Creates the bean wrapping an FME Server API workspace reflecting a server {@code repository}. 
	 */
	protected Workspace(IFMEWorkspace original, IFMERepository repository)
	{
		// Neither argument is checked here; create checks only original.
		this.original = original;
		// May be null, since create does not check it. getServices then throws
		// NullPointerException, while every other getter still works.
		this.repository = repository;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static Workspace create(IFMEWorkspace original, IFMERepository repository)
	{
		// Only original decides the null result; a null repository still yields a Workspace.
		return original == null ? null : new Workspace(original, repository);
	}

	public boolean isEnabled()
	{
		return original.getIsEnabled();
	}

	@Override
	@ApiModelProperty(value = "Actual storage occupied on the server by this workspace's file", required = true)
	public long getFileSize()
	{
		return original.getFileSize();
	}

	@Override
	public String getCategory()
	{
		return original.getCategory();
	}

	@Override
	public String getRequirements()
	{
		return original.getRequirements();
	}

	@Override
	public String getRequirementsKeyword()
	{
		return original.getRequirementsKeyword();
	}

	@Override
	public String getUsage()
	{
		return original.getUsage();
	}

	@Override
	public String getHistory()
	{
		return original.getHistory();
	}

	@Override
	public String getLastSaveDate()
	{
		return original.getLastSaveDate();
	}

	@Override
	public String getLastSaveBuild()
	{
		return original.getLastSaveBuild();
	}

	@Override
	public long getBuildNumber()
	{
		return original.getBuildNumber();
	}

	@Override
	public String getLegalTermsConditions()
	{
		return original.getLegalTermsConditions();
	}

	@Override
	public String getTitle()
	{
		return original.getTitle();
	}

	@Override
	public String getName()
	{
		return original.getName();
	}
	
	@ApiModelProperty(value = "Type of repository item, always 'WORKSPACE'", required = true)
	@Override
	public IFMEItem.ItemType getType()
	{
		// Constant, not read from original, so it stays WORKSPACE whatever the wrapped item
		// reports.
		return IFMEItem.ItemType.WORKSPACE;
	}

	@Override
	@ApiModelProperty(value = "A human-readable description of the workspace", required = true)
	public String getDescription()
	{
		return original.getDescription();
	}

	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Published parameters defined for this workspace", required = true)
	public ParametersList getParameters()
	{
		return ParametersList.create(original.getParameters());
	}

	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Source and destination datasets belonging to this workspace", required = true)
	public WorkspaceDatasets getDatasets()
	{
		// Built directly instead of through a factory, so this never returns null. Both dataset
		// lists are read from the workspace when it is constructed.
		return new WorkspaceDatasets(original);
	}

	@Hide(detail = DetailLevel.low)
	@Override
	@ApiModelProperty(value = "Properties defined on this workspace", required = false)
	public PropertyAccessor getProperties()
	{
		// A new wrapper on each call; updatePropertyAccessor is how changes go back.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@Hide(detail = DetailLevel.low)
	@Override
	@ApiModelProperty(value = "Resources belonging to and used by this workspace", required = false)
	public Collection<Resource> getResources()
	{
		return ResourcesList.create(original.getResources());
	}

	/**
	 * Calls the repository {@link IFMERepository#getServiceSummaries(String, String)} to fetch the services with this
	 * workspace as a source.
	 */
	@ApiModelProperty(value = "Services registered with this workspace", required = true)
	@Override
	public ServiceSummariesList getServices() throws FMEServerException {
		// Queries the repository on every call, including during marshalling, so producing the
		// output can throw FMEServerException. The filter is this workspace's name; the second
		// argument is passed as null.
		return ServiceSummariesList.create(repository.getServiceSummaries( this.getName(), null));
	}

	/**
	 * For setting properties in the {@link PropertyAccessor} wrapper.
	 */
	@Override
	public void updatePropertyAccessor(PropertyAccessor acc) throws FMEServerException
	{
		// acc must be non-null. Only its wrapped accessor reaches the workspace; the wrapper
		// itself is dropped.
		original.updatePropertyAccessor(acc.original);
	}
}
