/*
 * Request body for changing an existing engine assignment rule, validated and then converted by
 * toService into the service's UpdateEngineRule. Every field is required, so an update replaces
 * the whole rule rather than patching single values.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import COM.elrolix.fmeserver.services.configuration.UpdateEngineRule;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class UpdateEngineRuleRequest {
    @ApiModelProperty(
        value = "Name of engine assignment rule",
        required = true
    )
    @NotBlank
    public String name;

    @ApiModelProperty(
        value = "Type of engine assignment rule",
        required = true
    )
    @NotNull
    public EngineRuleType type;

    @ApiModelProperty(
        value = "Engine assignment rule",
        required = true
    )
    @NotBlank
    public String rule;

    @ApiModelProperty(
        value = "Queues to assign engines to",
        required = true
    )
    @NotNull
    public List<String> queues;

    @ApiModelProperty(
        value = "Indicates if engine assignment rule is enabled",
        required = true
    )
    @NotNull
    public Boolean enabled;

    /**
     * Relies on validation having run first, since a null type makes EngineRuleType.toService
     * throw at its switch.
     */
    public UpdateEngineRule toService() {
        return new UpdateEngineRule(
            this.name,
            EngineRuleType.toService(this.type),
            this.rule,
            this.queues,
            this.enabled);
    }
}
