/*
 * Immutable snapshot of an IFMEDynamicEngineConfig for the REST layer, marshaled as
 * dynamicengineconfig. The static create factory is the public entry point, and the protected
 * constructor copies the five values once. The annotated getters then expose those copies, so
 * later changes to the source object are not seen here.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Dynamic Engine configuration
 */
@Marshal(name = "dynamicengineconfig")
public class DynamicEngineConfig {

    @ApiModelProperty(
        value = "Max number of dynamic engines allowed",
        required = true)
    public long getMaxNumDynamicEngines() {
        return maxNumDynamicEngines;
    }

    @ApiModelProperty(
        value = "Dynamic engines are enabled",
        required = true)
    public boolean getEnabled() {
        return enabled;
    }

    @ApiModelProperty(
        value = "Dynamic engines are in online mode",
        required = true)
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @ApiModelProperty(
        value = "Allow dynamic engines to have negative credit",
        required = true)
    public boolean getAllowNegativeCredit() {
        return allowNegativeCredit;
    }

    @ApiModelProperty(
        value = "Expiry date of the license",
        required = true)
    public String getExpiryDate() {
        return expiryDate;
    }


    /**
     * A null source yields null rather than an exception, so callers can pass an absent
     * configuration straight through to the response.
     */
    public static DynamicEngineConfig create(IFMEDynamicEngineConfig original) {
        return original == null ? null : new DynamicEngineConfig(original);
    }


    /**
     * Maps the source's getIsEnabled and getIsOnlineMode onto the enabled and onlineMode
     * properties. original is dereferenced without a check, so subclasses or same-package callers
     * that bypass create must pass a non-null source.
     */
    protected DynamicEngineConfig(IFMEDynamicEngineConfig original) {
        this.maxNumDynamicEngines = original.getMaxNumDynamicEngines();
        this.enabled = original.getIsEnabled();
        this.onlineMode = original.getIsOnlineMode();
        this.allowNegativeCredit = original.getAllowNegativeCredit();
        this.expiryDate = original.getExpiryDate();
    }

    private final long maxNumDynamicEngines;
    private final boolean enabled;
    private final boolean onlineMode;
    private final boolean allowNegativeCredit;
    private final String expiryDate;
}
