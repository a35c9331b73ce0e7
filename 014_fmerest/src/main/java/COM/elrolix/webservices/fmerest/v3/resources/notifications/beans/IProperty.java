/*
 * Sets the contract every property bean meets: a marshalled name plus the value as a plain Object,
 * so code that stores a property can call getValueObject without knowing which kind it holds.
 * PropertiesList chooses the kind from each entry's name and value. The ApiModel subTypes list
 * names the four classes the API documentation shows for this type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.web.marshaling.def.AccessType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * A named property of a subscription, publication or configuration; the kinds differ in the type
 * of their value. The name can be both read and written when marshalling.
 */
@Serialized(name="property")
@Hide
@ApiModel(description="A named property whose value is text, a list of text, published parameter values or transformation manager directives",
	subTypes={StringProperty.class, ListProperty.class, PublishedParameterProperty.class, TMDirectivesProperty.class},
	value="Property")
public interface IProperty
{
    @Marshal(access={AccessType.Readable, AccessType.Writable})
    @ApiModelProperty(value="Property name", required=true)
    String getName();

    /**
     * The value as it is stored with the subscription or publication.
     */
    Object getValueObject();
}
