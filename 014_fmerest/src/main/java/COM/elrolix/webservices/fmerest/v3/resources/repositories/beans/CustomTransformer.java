/*
 * Exposes a custom transformer stored in a repository as an IItem bean. The getters defer to the
 * wrapped IFMECustomTransformer each time they are called, so values follow that object rather
 * than being captured once. Publish and save dates are formatted by
 * FMEServerUtils.formatDateOutput. The owning repository is kept only to list the services
 * registered under the transformer's name. create is the entry point and turns a null transformer
 * into null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMECustomTransformer;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(value = "Custom Transformer")
public class CustomTransformer implements IItem
{
    /**
     * Set once in the constructor; the repository reference serves only getServices.
     */
    private final IFMECustomTransformer original;
    private final IFMERepository repository;

    protected CustomTransformer(IFMECustomTransformer original, IFMERepository repository)
    {
        this.original = original;
        this.repository = repository;
    }

    @ApiModelProperty(value = "Unique name of this custom transformer", required = true)
    @Override
    public String getName()
    {
        return original.getName();
    }

    /**
     * Reports CUSTOMTRANSFORM regardless of the wrapped object, matching the case
     * ConstRepository.item uses to build this class.
     */
    @ApiModelProperty(value = "Type of repository item, always 'CUSTOMTRANSFORM'", required = true)
    @Override
    public IFMEItem.ItemType getType()
    {
        return IFMEItem.ItemType.CUSTOMTRANSFORM;
    }

    @Override
    public String getTitle()
    {
        return original.getTitle();
    }

    @Override
    public String getDescription()
    {
        return original.getDescription();
    }

    @Override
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
    public String getUserName()
    {
        return original.getUserName();
    }

    /**
     * Both date getters go through FMEServerUtils.formatDateOutput, so their string form is
     * decided there and the two dates share one format.
     */
    @Override
    public String getLastPublishDate()
    {
        return FMEServerUtils.formatDateOutput(original.getLastPublishDate());
    }

    @Override
    public String getLastSaveDate()
    {
        return FMEServerUtils.formatDateOutput(original.getLastSaveDate());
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

    /**
     * Always null for custom transformers, independent of the wrapped object.
     */
    @Override
    public Boolean getIsVersioned()
    {
        return null;
    }

    @ApiModelProperty(value = "Properties defined for this custom transformer", required = false)
    @Override
    public PropertyAccessor getProperties()
    {
        return PropertyAccessor.create(original.getPropertyAccessor());
    }

    @ApiModelProperty(value = "Resources belonging to and used by this custom transformer", required = false)
    @Override
    public Collection<Resource> getResources()
    {
        return ResourcesList.create(original.getResources());
    }

    /**
     * Looks up service summaries in the owning repository by getName() with a null second
     * argument; errors from that lookup propagate as FMEServerException.
     */
    @ApiModelProperty(value = "Services this custom transformer is registered with", required = true)
    @Override
    public ServiceSummariesList getServices() throws FMEServerException
    {
        return ServiceSummariesList.create(repository.getServiceSummaries(getName(), null));
    }

    /**
     * Called from ConstRepository.item; returns null rather than a wrapper when the transformer is
     * null.
     */
    public static CustomTransformer create(IFMECustomTransformer original, IFMERepository repository)
    {
        return original == null ? null : new CustomTransformer(original, repository);
    }
}
