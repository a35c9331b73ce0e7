/*
 * Carries a shared resource connection as a mutable bean that the REST layer marshals as
 * "resource" and validates. It is filled either from an existing shared resource through create,
 * which copies the basic fields and every property in the "KEYWORDS" group and then blanks any
 * SECRET_ACCESS_KEY value, or through the setters. mergeBasicSettingsFrom fills in blank fields
 * from an existing resource. validate reports missing required values. copyPropertiesTo writes the
 * property list back into a property accessor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.ResourceConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "resource")
@ApiModel("Resource")
public class Resource implements IBeanValidator {
	private ResourceConstants.ResourceType type_;
	private String name_;
	private String displayName_;
	private String description_;
	/**
	 * Kept as a String: the constructor and the merge store "true" or "false" through
	 * String.valueOf, while setIsMigratable takes any text unchecked.
	 */
	private String isMigratable_;
	private boolean isUpdatable_;
	private String owner_;
	private boolean sharable_;
	/**
	 * Starts empty rather than null, because both extractPropertiesFrom and setProperties append
	 * to it.
	 */
	private ArrayList<SimpleProperty> properties_ = new ArrayList<>();

	public Resource() {
	}

	private Resource(IFMESharedResource mp) {
		type_ = ResourceConstants.translateStringToResourceType(mp.getType());
		name_ = mp.getName();
		displayName_ = mp.getDisplayName();
		description_ = mp.getDescription();
		owner_ = mp.getOwner();
		sharable_ = mp.isShareable();
		isMigratable_ = String.valueOf(mp.isMigratable());
		isUpdatable_ = mp.isUpdatable();
		// Properties must be extracted before cloakPasswords runs, since the cloaking only touches
		// entries already in the list.
		extractPropertiesFrom(mp.getPropertyAccessor());
		cloakPasswords();
	}

	/**
	 * Matches the property name ignoring case, so "secret_access_key" is blanked as well. The
	 * value becomes an empty string, and the entry stays in the list.
	 */
	private void cloakPasswords() {
		for (SimpleProperty prop : properties_) {
			if (prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY"))
				prop.setValue("");
		}

	}

	@ApiModelProperty(value = "Type of the resource connection", required = true)
	public ResourceConstants.ResourceType getType() {
		return type_;
	}

	public void setType(ResourceConstants.ResourceType type) {
		this.type_ = type;
	}

	@ApiModelProperty(value = "Name of the resource connection", required = true)
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

	@ApiModelProperty(value = "Display name of the resource connection", required = true)
	public String getDisplayName() {
		return displayName_;
	}

	public void setDisplayName(String displayName) {
		this.displayName_ = displayName;
	}

	@ApiModelProperty(value = "Description of the resource connection", required = false)
	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		this.description_ = description;
	}

	@ApiModelProperty(value = "Indicates if the resource files and folders is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\". It is recommended that AWS_S3 and NETWORK resources be set to not migratable.", required = false)
	public String getIsMigratable() {
		return isMigratable_;
	}

	public void setIsMigratable(String isMigratable) {
		this.isMigratable_ = isMigratable;
	}

	@ApiModelProperty(value = "Whether the resource connection is updatable or not", required = false)
	public boolean getIsUpdatable() {
		return isUpdatable_;
	}

	@ApiModelProperty(value = "Owner of the resource connection", required = true)
	public String getOwner() {
		return owner_;
	}

	@ApiModelProperty(value = "Whether the resource connection is sharable or not", required = true)
	public boolean getSharable() {
		return sharable_;
	}

	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Resource type-specific properties", required = true)
	public Collection<SimpleProperty> getProperties() {
		return properties_;
	}

	/**
	 * Appends to the current list instead of replacing it. Calling this twice, or after
	 * construction from a resource, keeps the earlier entries and any duplicates.
	 */
	public void setProperties(Collection<SimpleProperty> properties) {
		properties_.addAll(properties);
	}

	/**
	 * Fills only the gaps. Type is copied only when it is null. Name, display name, description
	 * and isMigratable are copied when they are null or only whitespace; for example, a name of "
	 * " becomes the source's name, while a description of "x" is kept. isUpdatable is always
	 * overwritten. Owner, sharable and the properties are left as they are.
	 */
	public void mergeBasicSettingsFrom(IFMESharedResource source) {
		if (type_ == null)
			type_ = ResourceConstants.translateStringToResourceType(source.getType());
		if (name_ == null || name_.trim().isEmpty())
			name_ = source.getName();
		if (displayName_ == null || displayName_.trim().isEmpty())
			displayName_ = source.getDisplayName();
		if (description_ == null || description_.trim().isEmpty())
			description_ = source.getDescription();
		if (isMigratable_ == null || isMigratable_.trim().isEmpty())
			isMigratable_ = String.valueOf(source.isMigratable());
		isUpdatable_ = source.isUpdatable();
	}

	/**
	 * Appends one SimpleProperty for each property in the "KEYWORDS" group, so a repeated call
	 * duplicates entries.
	 */
	public void extractPropertiesFrom(IFMEPropertyAccessor propAcc) {
		for (IFMEProperty mpProp : propAcc.getAllPropertyObjects("KEYWORDS")) {
			properties_.add(new SimpleProperty(mpProp.getName(), mpProp.getValue()));
		}
	}

	/**
	 * Writes each entry into the "KEYWORDS" group in list order, including any value that
	 * cloakPasswords blanked.
	 */
	public void copyPropertiesTo(IFMEPropertyAccessor propAcc) {
		for (SimpleProperty prop : properties_) {
			propAcc.setProperty("KEYWORDS", prop.getName(), prop.getValue());
		}
	}

	@Override
	public void validate(List<Problem> problems) {
		if (type_ == null)
			problems.add(Problem.of("type", Reason.required));
		if (name_ == null || name_.trim().isEmpty())
			problems.add(Problem.of("name", Reason.required));
		if (displayName_ == null || displayName_.trim().isEmpty())
			problems.add(Problem.of("displayName", Reason.required));
		for (SimpleProperty prop : properties_) {
			if (prop.getName().equalsIgnoreCase("ACCESS_KEY_ID")) {
				String value = prop.getValue();
				if (value == null || (value != null && value.isEmpty()))
					problems.add(Problem.of("ACCESS_KEY_ID", Reason.required));
			}
			if (prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY")) {
				String value = prop.getValue();
				if (value == null || (value != null && value.isEmpty()))
					problems.add(Problem.of("SECRET_ACCESS_KEY", Reason.required));
			}
		}
	}

	/**
	 * A null resource gives null rather than an empty bean.
	 */
	public static Resource create(IFMESharedResource mp) {
		if (mp == null)
			return null;
		return new Resource(mp);
	}
}
