package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Named Connection
 */
@Marshal(name = "namedConnection")
@ApiModel(
        value = "Named Connection",
        subTypes = {
                DatabaseNamedConnection.class,
                BasicNamedConnection.class,
                TokenNamedConnection.class,
                OAuthNamedConnection.class,
                OAuthV1NamedConnection.class
        }
)
public interface INamedConnection extends IBeanValidator
{
    // Every implementation must also be listed in the ApiModel subTypes above to appear as a
    // subtype in the generated model.
    @ApiModelProperty(
            value = "Name of the named connection",
            required = true
    )
    String getName();

    @ApiModelProperty(
            value = "Type of the named connection",
            required = true
    )
    String getType();

    @ApiModelProperty(
            value = "Category of the named connection",
            required = true
    )
    NamedConnectionType getCategory();

    @ApiModelProperty(
            value = "Internal ID of the named connection",
            required = true
    )
    String getID();

    @ApiModelProperty(
            value = "Owner of the named connection",
            required = true
    )
    String getOwner();

    // Primitive, so it is always present and cannot be told apart from unset in mergeSettingsFrom.
    // The shown implementations never merge it.
    @ApiModelProperty(
            value = "Whether the named connection is sharable or not",
            required = true
    )
    boolean getSharable();

    /**
     * Merges required settings from one instance to another.
     *
     * Some values should not change in the original instance when saved, others should. This methods populates the
     * fields that should not change.
     *
     * @param fromNamedConnection The named connection to merge settings from
     */
    void mergeSettingsFrom(INamedConnection fromNamedConnection);
}
