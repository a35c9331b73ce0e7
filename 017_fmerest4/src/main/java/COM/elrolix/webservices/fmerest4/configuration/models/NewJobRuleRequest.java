/*
 * Request body for creating a job route rule, checked by Bean Validation and converted by
 * toService into the service's InsertJobRule. It carries no order value, so any order for the new
 * rule comes from the service side.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import COM.elrolix.fmeserver.services.configuration.InsertJobRule;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewJobRuleRequest {
    @ApiModelProperty(
        value = "Name of job route rule",
        required = true
    )
    @NotBlank
    public String name;

    @ApiModelProperty(
        value = "Type of job route rule",
        required = true
    )
    @NotNull
    public JobRuleType type;

    @ApiModelProperty(
        value = "Job route rule",
        required = true
    )
    @NotBlank
    public String rule;

    @ApiModelProperty(
        value = "Queue to route job to",
        required = true
    )
    @NotNull
    public String queue;

    @ApiModelProperty(
        value = "Indicates if job route rule is enabled",
        required = true
    )
    @NotNull
    public Boolean enabled;

    /**
     * Relies on validation having run first, since a null type makes JobRuleType.toService throw
     * at its switch.
     */
    public InsertJobRule toService() {
        return new InsertJobRule(
                this.name,
                JobRuleType.toService(this.type),
                this.rule,
                this.queue,
                this.enabled);
    }
}
