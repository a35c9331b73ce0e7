/*
 * Request body naming two job route rules by ID, each paired with an order identifier. All four
 * values are required, and validation rejects any that is missing.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import javax.validation.constraints.NotNull;

public class OrderJobRuleRequest {
    @ApiModelProperty(
        value = "ID of the job route rule for first rule",
        required = true
    )
    @NotNull
    public UUID id1;

    @ApiModelProperty(
        value = "Order identifier for first rule",
        required = true
    )
    @NotNull
    public Long order1;

    @ApiModelProperty(
        value = "ID of the job route rule for second rule",
        required = true
    )
    @NotNull
    public UUID id2;

    @ApiModelProperty(
        value = "Order identifier for second rule",
        required = true
    )
    @NotNull
    public Long order2;
}
