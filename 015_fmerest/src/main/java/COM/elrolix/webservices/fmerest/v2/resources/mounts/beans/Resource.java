/*
 * A bean for one shared resource in the REST API, built either from an IFMESharedResource through
 * create or filled from a request body through the setters. An incoming bean is checked with
 * validate, has its gaps filled from an existing resource by mergeBasicSettingsFrom, and has its
 * properties written back by copyPropertiesTo. An outgoing bean can have secret values blanked by
 * cloakPasswords before it is rendered. Properties move under the "KEYWORDS" category in both
 * directions, and isMigratable is kept as a String so that a merge can tell an unset value (null
 * or empty) apart from "false".
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;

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
     * Null or empty means unset; mergeBasicSettingsFrom replaces it only in that case, and
     * otherwise keeps the client's text as given.
     */
    private String isMigratable_;
    /**
     * Has no setter here; it is always overwritten from the source resource, both in the private
     * constructor and in mergeBasicSettingsFrom.
     */
    private boolean isUpdatable_;
    /**
     * Starts empty and is never replaced, so getProperties never returns null; setProperties and
     * extractPropertiesFrom both append to it.
     */
    private ArrayList<SimpleProperty> properties_ = new ArrayList<SimpleProperty>();

    public Resource() {}

    /**
     * Private so that callers go through create, which returns null for a null source instead of
     * failing here.
     */
    private Resource(IFMESharedResource mp) {
        type_ = ResourceConstants.translateStringToResourceType(mp.getType());
        name_ = mp.getName();
        displayName_ = mp.getDisplayName();
        description_ = mp.getDescription();

        // The source flag is taken first and then overridden, so an AWS_S3 source that reports
        // true still ends up as "false".
        isMigratable_ = String.valueOf(mp.isMigratable());
        if (type_ == ResourceConstants.ResourceType.AWS_S3 ||
                type_ == ResourceConstants.ResourceType.NETWORK) {
            // These two resource types are never reported as migratable
            isMigratable_ = "false";
        }

        isUpdatable_ = mp.isUpdatable();

        // Fill property list
        extractPropertiesFrom(mp.getPropertyAccessor());
    }

    /**
     * Names are matched case-insensitively, so "secret_access_key" is blanked too. After cloaking,
     * validate would report SECRET_ACCESS_KEY as required and copyPropertiesTo would write the
     * empty value, so a cloaked bean suits rendering only.
     */
    @SuppressWarnings("PMD.CognitiveComplexity")
    public void cloakPasswords() {
        for (SimpleProperty prop : properties_) {
            // Sensitive Amazon S3 tokens
            if (prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY")) {
                prop.setValue("");
            }
        }
    }

    @ApiModelProperty(value = "Type of the shared resource", required=true)
    public ResourceConstants.ResourceType getType() {
        return type_;
    }
    public void setType(ResourceConstants.ResourceType type) {
        type_ = type;
    }

    @ApiModelProperty(value = "Name of the shared resource", required=true)
    public String getName() {
        return name_;
    }
    public void setName(String name) {
        name_ = name;
    }

    @ApiModelProperty(value = "Display name of the shared resource", required=true)
    public String getDisplayName() {
        return displayName_;
    }
    public void setDisplayName(String displayName) {
        displayName_ = displayName;
    }

    @ApiModelProperty(value = "Description of the shared resource", required=false)
    public String getDescription() {
        return description_;
    }
    public void setDescription(String description) {
        description_ = description;
    }

    @Hide(detail = DetailLevel.low)
    @ApiModelProperty(value = "Indicates if the resource is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\".", required=false)
    public String getIsMigratable() {
        // String.valueOf on a null String reference uses the Object overload, so an unset value
        // renders as the text "null" rather than as a missing field.
        return String.valueOf(isMigratable_);
    }
    /**
     * Stored unchanged with no check, so any text, not just "true" or "false", is kept and
     * rendered.
     */
    public void setIsMigratable(String isMigratable) {
        isMigratable_ = isMigratable;
    }
    public void setIsMigratable(boolean isMigratable) {
        isMigratable_ = String.valueOf(isMigratable);
    }

    @Hide(detail = DetailLevel.low)
    @ApiModelProperty(value = "Indicates if the resource connection is updatable. Either \"true\" or \"false\".", required=false)
    public boolean getIsUpdatable() {
        return isUpdatable_;
    }

    @Hide(detail = DetailLevel.low)
    @Wrapped(child= "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Resource type specific properties", required=true)
    public Collection<SimpleProperty> getProperties() {
        return properties_;
    }
    /**
     * Appends rather than replaces: calling it twice with two entries each leaves four entries.
     */
    public void setProperties(Collection<SimpleProperty> properties) {
        properties_.addAll(properties);
    }

    /**
     * Each text field is filled from the source only when it is null or blank after trim, so a
     * name of "  " is replaced, while a type is filled only when null.
     */
    public void mergeBasicSettingsFrom(IFMESharedResource source) {
        if (type_ == null) {
            type_ = ResourceConstants.translateStringToResourceType(source.getType());
        }
        if (name_ == null || name_.trim().isEmpty()) {
            name_ = source.getName();
        }
        if (displayName_ == null || displayName_.trim().isEmpty()) {
            displayName_ = source.getDisplayName();
        }
        if (description_ == null || description_.trim().isEmpty()) {
            description_= source.getDescription();
        }
        
        // AWS_S3 forces "false" even when the client sent "true"; for other types a client value
        // survives and only an unset one takes the source's flag.
        if (type_ == ResourceConstants.ResourceType.AWS_S3) {
            isMigratable_ = "false";
        } else if (isMigratable_ == null || isMigratable_.isEmpty()) {
            isMigratable_ = String.valueOf(source.isMigratable());
        }

        isUpdatable_ = source.isUpdatable();
    }

    /**
     * Appends each KEYWORDS property of the accessor as a name and value pair without clearing
     * first, so calling it on a bean that already holds properties adds to them.
     */
    public void extractPropertiesFrom(IFMEPropertyAccessor propAcc) {
        ArrayList<IFMEProperty> mpProps = propAcc.getAllPropertyObjects("KEYWORDS");
        for (IFMEProperty mpProp : mpProps) {
            properties_.add(new SimpleProperty(mpProp.getName(), mpProp.getValue()));
        }
    }

    /**
     * Writes every held property into the KEYWORDS category of the accessor; names not in this
     * list are not touched by the loop.
     */
    public void copyPropertiesTo(IFMEPropertyAccessor propAcc) {
        for (SimpleProperty prop : properties_) {
            propAcc.setProperty("KEYWORDS", prop.getName(), prop.getValue());
        }
    }

    /**
     * Adds one Problem per failed rule to the caller's list and never clears it or throws, so an
     * unchanged list after the call means the bean passed. Blank here means null or
     * whitespace-only for name and displayName, but only null or empty for the two key values, so
     * a key of " " passes. Only key entries present in the list are checked.
     */
    @SuppressWarnings("PMD.CognitiveComplexity")
    @Override
    public void validate(List<Problem> problems) {

        // Some fields are required in all cases
        if (type_ == null) {
            problems.add(Problem.of("type", Reason.required));
        }
        if (name_ == null || name_.trim().isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }
        if (displayName_ == null || displayName_.trim().isEmpty()) {
            problems.add(Problem.of("displayName", Reason.required));
        }

        for (SimpleProperty prop : properties_) {
            // Amazon S3 tokens
            if (prop.getName().equalsIgnoreCase("ACCESS_KEY_ID")) {
                String value = prop.getValue();
                if (value == null || value.isEmpty()) {
                    problems.add(Problem.of("ACCESS_KEY_ID", Reason.required));
                }
            }
            if (prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY")) {
                String value = prop.getValue();
                if (value == null || value.isEmpty()) {
                    problems.add(Problem.of("SECRET_ACCESS_KEY", Reason.required));
                }
            }
        }
    }

    /**
     * Returns null for a null source, so callers must handle a null bean.
     */
    public static Resource create(IFMESharedResource mp) {
        if (mp == null) {
            return null;
        }
        return new Resource(mp);
    }

}
