/*
 * Exposes a custom format held in a repository as an IItem bean. Almost every getter reads through
 * to the wrapped IFMECustomFormat at call time, so the bean reflects the current state of that
 * object rather than a snapshot. Date fields pass through FMEServerUtils.formatDateOutput.
 * getServices uses the owning repository to find services registered under this item's name.
 * Instances come from create, which returns null for a null custom format.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@ApiModel(value = "Custom Format")
public class CustomFormat implements IItem
{
    /**
     * Both references are fixed at construction; the repository is read only by getServices.
     */
    private final IFMECustomFormat original;
    private final IFMERepository repository;

    protected CustomFormat(IFMECustomFormat original, IFMERepository repository)
    {
        this.original = original;
        this.repository = repository;
    }

    @ApiModelProperty(value = "Unique name of this custom format", required = true)
    @Override
    public String getName()
    {
        return original.getName();
    }

    @ApiModelProperty(value = "Type of repository item, always 'CUSTOMFORMAT'", required = true)
    @Override
    public IFMEItem.ItemType getType()
    {
        return IFMEItem.ItemType.CUSTOMFORMAT;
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
     * Both date getters hand the raw value to FMEServerUtils.formatDateOutput, so the output
     * format is decided there and the publish and save dates come out in the same form.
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
     * Always null for this item type, whatever the wrapped object holds.
     */
    @Override
    public Boolean getIsVersioned()
    {
        return null;
    }

    @ApiModelProperty(value = "Properties defined for this customn format", required = false)
    @Override
    public PropertyAccessor getProperties()
    {
        return PropertyAccessor.create(original.getPropertyAccessor());
    }

    @ApiModelProperty(value = "Resources belonging to and used by this custom format", required = false)
    @Override
    public Collection<Resource> getResources()
    {
        return ResourcesList.create(original.getResources());
    }

    /**
     * Queries the owning repository by this item's name, with null as the second argument, so a
     * failure there surfaces as FMEServerException from this getter.
     */
    @ApiModelProperty(value = "Services this custom format is registered with", required = true)
    @Override
    public ServiceSummariesList getServices() throws FMEServerException
    {
        return ServiceSummariesList.create(repository.getServiceSummaries(getName(), null));
    }

    /**
     * Factory used by ConstRepository.item; a null custom format yields null instead of a wrapper.
     */
    public static CustomFormat create(IFMECustomFormat original, IFMERepository repository)
    {
        return original == null ? null : new CustomFormat(original, repository);
    }
}
