package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMETemplate;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Summary of information pertaining to a template in a repository.
 */
@ApiModel("Template")
public class Template implements IItem {
  /**
   * Internal bean holding unmarshalled data.
   */
  private final IFMETemplate original;

  /**
   * Internal bean holding original repository reference
   */
  private final IFMERepository repository;

  /**
   * @param original Original template object
   * @param repository Original repository containing the template
   */
  protected Template(final IFMETemplate original, final IFMERepository repository) {
    this.original = original;
    // repository is not checked for null; getServices dereferences it, so it must be set before
    // getServices is called.
    this.repository = repository;
  }

  /**
   * @return Unique name of the template
   */
  @Override
  @ApiModelProperty(value = "Unique name of this template", required = true)
  public String getName() {
    return this.original.getName();
  }

  /**
   * @return Type of repository item, always 'TEMPLATE'
   */
  @Override
  @ApiModelProperty(value = "Type of repository item, always 'TEMPLATE'", required = true)
  public IFMEItem.ItemType getType() {
    // The type is fixed and never read from original.
    return IFMEItem.ItemType.TEMPLATE;
  }

  /**
   * @return Human-readable title of the template
   */
  @Override
  public String getTitle() {
    return this.original.getTitle();
  }

  /**
   * @return Human-readable description of the template
   */
  @Override
  public String getDescription() {
    return this.original.getDescription();
  }

  /**
   * @return The size of the resource file in bytes
   */
  @Override
  public long getFileSize() {
    return this.original.getFileSize();
  }

  /**
   * @return The category or categories that this template falls under
   */
  @Override
  public String getCategory() {
    return this.original.getCategory();
  }

  /**
   * @return The system requirements that must be met
   */
  @Override
  public String getRequirements() {
    return this.original.getRequirements();
  }

  /**
   * @return The requirements keyword for this template
   */
  @Override
  public String getRequirementsKeyword() {
    return this.original.getRequirementsKeyword();
  }

  /**
   * @return Additional information on the usage of the template
   */
  @Override
  public String getUsage() {
    return this.original.getUsage();
  }

  /**
   * @return History information regarding any modifications made to the template
   */
  @Override
  public String getHistory() {
    return this.original.getHistory();
  }

  /**
   * @return The user who last published this template
   */
  @Override
  public String getUserName() {
    return this.original.getUserName();
  }

  /**
   * @return The date/time this template was last published at, formatted
   *     as an ISO-8601 compliant timestamp.
   */
  @Override
  public String getLastPublishDate() {
    // Date formatting is delegated so that both date fields share one output format.
    return FMEServerUtils.formatDateOutput(this.original.getLastPublishDate());
  }

  /**
   * @return The date/time this template was last saved to the repository, formatted
   *     as an ISO-8601 compliant timestamp.
   */
  @Override
  public String getLastSaveDate() {
    return FMEServerUtils.formatDateOutput(this.original.getLastSaveDate());
  }

  /**
   * @return The FME Build identifier for the FME Platform that was used to save
   *     this template.
   */
  @Override
  public String getLastSaveBuild() {
    return this.original.getLastSaveBuild();
  }

  /**
   * @return The build number of the FME Platform used to last save this template.
   */
  @Override
  public long getBuildNumber() {
    return this.original.getBuildNumber();
  }

  /**
   * @return The legal terms and conditions associated with this template
   */
  @Override
  public String getLegalTermsConditions() {
    return this.original.getLegalTermsConditions();
  }

  /**
   * @return Whether or not the template is subject to versioning
   */
  @Override
  public Boolean getIsVersioned() {
    return null;
  }

  /**
   * @return Properties defined for this template
   */
  @Override
  @ApiModelProperty(value = "Properties defined for this template", required = false)
  public PropertyAccessor getProperties() {
    // A new accessor wrapper is built on every call; nothing is cached.
    return PropertyAccessor.create(this.original.getPropertyAccessor());
  }

  /**
   * @return Resources belonging to and used by this repository item
   */
  @Override
  @ApiModelProperty(value = "Resources belonging to and used by this template", required = false)
  public Collection<Resource> getResources() {
    // A new ResourcesList is built on every call; it is null when the original reports no resource
    // collection.
    return ResourcesList.create(this.original.getResources());
  }

  /**
   * @return Services this repository item is registered with
   * @throws FMEServerException Certain service implementations may throw an exception on the
   *   backend, forcing this method to fail exceptionaly.
   */
  @Override
  @ApiModelProperty(value = "Services this template is registered with", required = true)
  public ServiceSummariesList getServices() throws FMEServerException {
    // Each call queries the repository using this template's own name, so the lookup is keyed by
    // getName, and an FMEServerException from the backend propagates to the caller.
    return ServiceSummariesList.create(this.repository.getServiceSummaries(getName(), null));
  }

  /**
   * @param original template to expose via {@link Template}.
   * @param repository repository containing the template
   * @return A new Template object constructed from original.
   */
  public static Template create(final IFMETemplate original, final IFMERepository repository) {
    // Only original is checked for null; a null repository is accepted here but breaks
    // getServices.
    return original == null ? null : new Template(original, repository);
  }
}
