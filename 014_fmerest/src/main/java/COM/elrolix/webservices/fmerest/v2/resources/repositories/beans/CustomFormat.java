/*
 * Presents one custom format from a repository as an API bean. Most getters pass straight through
 * to the wrapped format. getType instead returns a fixed constant, and getServices asks the stored
 * repository which services list this format by name. Resources and services come back as list
 * beans whose factories return null when given null. ConstRepository.item builds instances through
 * create for CUSTOMFORMAT items.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMECustomFormat;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Base level properties for a Custom Format.
 */
@ApiModel(value = "Custom Format")
public class CustomFormat implements IItemDetail {
	/**
	 * The wrapped custom format, which backs every getter except getType and getServices.
	 */
	private final IFMECustomFormat original;
	/**
	 * Used only by getServices, since service registrations are asked of the repository and not of
	 * the format.
	 */
	private final IFMERepository repository;

	protected CustomFormat(IFMECustomFormat original, IFMERepository repository) {
		this.original = original;
		this.repository = repository;
	}

	@Override
	@ApiModelProperty(value = "Unique name of this custom format", required = true)
	public String getName() {
		return original.getName();
	}

	@Override
	@ApiModelProperty(value = "Type of repository item, always 'CUSTOMFORMAT'", required = true)
	public IFMEItem.ItemType getType() {
		// Fixed rather than read from the wrapped object, so it always matches the CUSTOMFORMAT
		// case in ConstRepository.item that builds this bean.
		return IFMEItem.ItemType.CUSTOMFORMAT;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTitle() {
		// This getter and those below it, up to getLegalTermsConditions, return the wrapped
		// format's value unchanged.
		return original.getTitle();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return original.getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getFileSize() {
		return original.getFileSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCategory() {
		return original.getCategory();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequirements() {
		return original.getRequirements();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequirementsKeyword() {
		return original.getRequirementsKeyword();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUsage() {
		return original.getUsage();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getHistory() {
		return original.getHistory();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLastSaveDate() {
		return original.getLastSaveDate();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLastSaveBuild() {
		return original.getLastSaveBuild();
	}

	/**
	 * {@inheritDoc}
	 */
	public long getBuildNumber() {
		return original.getBuildNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLegalTermsConditions() {
		return original.getLegalTermsConditions();
	}

	@Override
	@ApiModelProperty(value = "Properties defined for this customn format", required = false)
	public PropertyAccessor getProperties() {
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@Override
	@ApiModelProperty(value = "Resources belonging to and used by this custom format", required = false)
	public Collection<Resource> getResources() {
		// A null resource collection from the format gives a null result, not an empty list.
		return ResourcesList.create(original.getResources());
	}

	@Override
	@ApiModelProperty(value = "Services this custom format is registered with", required = true)
	public ServiceSummariesList getServices() throws FMEServerException {
		// Looks up summaries by this format's name with null as the second argument. An
		// FMEServerException from the repository propagates to the caller, and a null answer
		// becomes a null list.
		return ServiceSummariesList.create(repository.getServiceSummaries(
				getName(), null));
	}

	public static CustomFormat create(IFMECustomFormat original,
			IFMERepository repository) {
		// Null in gives null out, so a missing format yields no bean.
		return null == original ? null : new CustomFormat(original, repository);
	}
}
