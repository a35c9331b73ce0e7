/*
 * Bean for a resource connection with two sources. The public no-arg constructor and setters fill
 * it from request data. The create factory copies a live IFMESharedResource, including its
 * KEYWORDS properties, and blanks any SECRET_ACCESS_KEY value. mergeBasicSettingsFrom fills fields
 * left blank from an existing connection. validate reports missing required fields and empty key
 * properties, and copyPropertiesTo writes the property list back into a property accessor.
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
@ApiModel(value="Resource")
public class Resource implements IBeanValidator
{
    private ResourceConstants.ResourceType type_;
    private String name_;
    private String displayName_;
    private String description_;
    /**
     * Held as the text form of a boolean, "true" or "false" when copied from a connection, but any
     * string can be set.
     */
    private String isMigratable_;
    private boolean isUpdatable_;
    private String owner_;
    private boolean sharable_;

    /**
     * Never null. Both setProperties and extractPropertiesFrom append to this list.
     */
    private ArrayList<SimpleProperty> properties_ = new ArrayList<SimpleProperty>();

    public Resource()
    {}

    private Resource(IFMESharedResource mp)
    {
        this.type_ = ResourceConstants.translateStringToResourceType(mp.getType());
        this.name_ = mp.getName();
        this.displayName_ = mp.getDisplayName();
        this.description_ = mp.getDescription();
        this.owner_ = mp.getOwner();
        this.sharable_ = mp.isShareable();
        this.isMigratable_ = String.valueOf(mp.isMigratable());
        this.isUpdatable_ = mp.isUpdatable();
        extractPropertiesFrom(mp.getPropertyAccessor());
        // Runs after extraction because it edits the list that extraction just filled. Run
        // earlier, it would find nothing to blank.
        cloakPasswords();
    }

    private void cloakPasswords()
    {
        for (SimpleProperty prop: properties_)
        {
            // Matched case-insensitively. Every entry with this name has its value replaced by an
            // empty string.
            if(prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY"))
            {
                prop.setValue("");                
            }
        }
    }

    @ApiModelProperty(value="Type of the resource connection", required=true)
    public ResourceConstants.ResourceType getType()
    {
        return this.type_;
    }

    public void setType(ResourceConstants.ResourceType type)
    {
        this.type_ = type;
    }

    @ApiModelProperty(value="Name of the resource connection", required=true)	
    public String getName()
    {
        return this.name_;
    }

    public void setName(String name)
    {
        this.name_ = name;
    }

    @ApiModelProperty(value="Display name of the resource connection", required=true)	
    public String getDisplayName()
    {
        return this.displayName_;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName_ = displayName;
    }

    @ApiModelProperty(value="Description of the resource connection", required=false)	
    public String getDescription()
    {
        return this.description_;
    }

    public void setDescription(String description)
    {
        this.description_ = description;
    }

    @ApiModelProperty(value="Indicates if the resource files and folders is migrated during an FME Server backup and restore operation. Either \"true\" or \"false\". It is recommended that AWS_S3 and NETWORK resources be set to not migratable.", required=false)	
    public String getIsMigratable()
    {
        return this.isMigratable_;
    }

    public void setIsMigratable(String isMigratable)
    {
        this.isMigratable_ = isMigratable;
    }

    @ApiModelProperty(value="Whether the resource connection is updatable or not", required=false)	
    public boolean getIsUpdatable()
    {
        return this.isUpdatable_;
    }

    @ApiModelProperty(value="Owner of the resource connection", required=true)	
    public String getOwner()
    {
        return this.owner_;
    }

    @ApiModelProperty(value="Whether the resource connection is sharable or not", required=true)	
    public boolean getSharable()
    {
        return this.sharable_;
    }

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Resource type-specific properties", required=true)	
    public Collection<SimpleProperty> getProperties()
    {
        // Returns the internal list itself, so callers that modify it change this bean.
        return this.properties_;
    }

    public void setProperties(Collection<SimpleProperty> properties)
    {
        // Appends rather than replaces. Calling it twice, or after extraction, leaves earlier
        // entries and any duplicates in place.
        this.properties_.addAll(properties);
    }

    /**
     * Each field that is null or blank after trimming is taken from the source. Fields that
     * already have values stay as they are. Owner, sharable and the property list are not touched.
     */
    public void mergeBasicSettingsFrom(IFMESharedResource source)
    {
        if(this.type_ == null)
        {
            this.type_ = ResourceConstants.translateStringToResourceType(source.getType());
        }

        if(this.name_ == null || this.name_.trim().isEmpty())
        {
            this.name_ = source.getName();
        }

        if(this.displayName_ == null || this.displayName_.trim().isEmpty())
        {
            this.displayName_ = source.getDisplayName();
        }

        if(this.description_ == null || this.description_.trim().isEmpty())
        {
            this.description_ = source.getDescription();
        }

        if(this.isMigratable_ == null || this.isMigratable_.trim().isEmpty())
        {
            this.isMigratable_ = String.valueOf(source.isMigratable());
        }

        // Unlike the fields above, this is always overwritten from the source.
        this.isUpdatable_ = source.isUpdatable();
    }

    public void extractPropertiesFrom(IFMEPropertyAccessor propAcc)
    {
        // Only properties of the KEYWORDS group are read, and they are appended in the order the
        // accessor returns them.
        ArrayList<IFMEProperty> mpProps = propAcc.getAllPropertyObjects("KEYWORDS");
        for(IFMEProperty mpProp : mpProps)
        {
            this.properties_.add(new SimpleProperty(mpProp.getName(), mpProp.getValue()));
        }
    }

    public void copyPropertiesTo(IFMEPropertyAccessor propAcc)
    {
        for (SimpleProperty prop : this.properties_)
        {
            // Every entry is written to the KEYWORDS group in list order, so a later entry with
            // the same name is the last one set.
            propAcc.setProperty("KEYWORDS",prop.getName(), prop.getValue());
        }
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Name and display name count as missing when blank after trimming. Type only counts as
        // missing when null.
        if(type_ == null)
        {
            problems.add(Problem.of("type", Reason.required));
        }
        if(name_ == null || name_.trim().isEmpty())
        {
            problems.add(Problem.of("name", Reason.required));
        }
        if(displayName_ == null || displayName_.trim().isEmpty())
        {
            problems.add(Problem.of("displayName", Reason.required));
        }
        // Key names match case-insensitively, but values are checked untrimmed, so a value of
        // spaces passes. A duplicated key with empty values adds one problem per entry.
        for(SimpleProperty prop: properties_)
        {
            if(prop.getName().equalsIgnoreCase("ACCESS_KEY_ID"))
            {
                String value = prop.getValue();
                if(value == null || value.isEmpty())
                {
                    problems.add(Problem.of("ACCESS_KEY_ID", Reason.required));
                }
            }

            if(prop.getName().equalsIgnoreCase("SECRET_ACCESS_KEY"))
            {
                String value = prop.getValue();
                if(value == null || value.isEmpty())
                {
                    problems.add(Problem.of("SECRET_ACCESS_KEY", Reason.required));
                }
            }            
        }
    }

    public static Resource create(IFMESharedResource mp)
    {
        if(mp == null)
        {
            return null;
        }

        Resource res = new Resource(mp);
        return res;
    }
}
