/*
 * Wraps an FME Server feature type so the marshaller can emit it as a "featuretype" element,
 * forwarding every getter to the wrapped object at call time. Attributes and properties are
 * rewrapped by their own factories on each call. Instances come from create, which maps a null
 * input to null.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Representation of {@link IFMEFeatureType} for marshalling.
 * 
 */
@Marshal(name = "featuretype")
public class FeatureType
{
	/**
	 * All values without setters and initialized in the constructor.
	 */
	private final IFMEFeatureType original;

	protected FeatureType(IFMEFeatureType original)
	{
		this.original = original;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static FeatureType create(IFMEFeatureType original)
	{
		// The getters dereference original unguarded, so this null check is what keeps them from
		// failing.
		return original == null ? null : new FeatureType(original);
	}

	@ApiModelProperty(value = "Unique name of the feature type", required = true)
	public String getName()
	{
		return original.getName();
	}

	@ApiModelProperty(value = "Attributes defined for the feature type", required = true)
	@Hide(detail = DetailLevel.low)
	public AttributesList getAttributes()
	{
		// Yields null when the feature type returns no attribute collection; otherwise each
		// attribute is converted through Attribute.create.
		return AttributesList.create(original.getAttributes());
	}

	@ApiModelProperty(value = "Properties defined for the feature type", required = true)
	@Hide(detail = DetailLevel.low)
	public PropertyAccessor getProperties()
	{
		// A fresh wrapper is returned on every call.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	@ApiModelProperty(value = "A human-readable description of the feature type", required = true)
	public String getDescription()
	{
		return original.getDescription();
	}
}
