/*
 * Wraps a server feature type as a read-only bean; name and description pass straight through,
 * while attributes and properties are rewrapped on each call as an AttributesList and a
 * PropertyAccessor, so no state is kept beyond the wrapped object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="featuretype")
public class FeatureType
{
    protected FeatureType(IFMEFeatureType original)
    {
        this.original = original;
    }

    public static FeatureType create(IFMEFeatureType original)
    {
        // Returns null rather than a wrapper around nothing, so the getters never see a null
        // original.
        return (original != null) ? new FeatureType(original) : null;
    }

    @ApiModelProperty(value="Unique name of the feature type", required=true)
    public String getName()
    {
        return original.getName();
    }

    @ApiModelProperty(value="Attributes defined for the feature type", required=true)
    public AttributesList getAttributes()
    {
    	// Null when the feature type returns no attribute collection.
    	return AttributesList.create(original.getAttributes());
    }
    
    @ApiModelProperty(value="Properties defined for the feature type", required=true)
    public PropertyAccessor getProperties()
    {
        return PropertyAccessor.create(original.getPropertyAccessor());
    }
    
    @ApiModelProperty(value="A human-readable description of the feature type", required=true)
    public String getDescription()
    {
    	return original.getDescription();
    }

    private final IFMEFeatureType original;
}
