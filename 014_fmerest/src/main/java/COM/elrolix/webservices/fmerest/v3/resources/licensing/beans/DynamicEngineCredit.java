/*
 * Wraps the remaining CPU credit of an IFMEDynamicEngineCredit in an immutable bean marshaled as
 * dynamicenginecredit; create copies the value once through the constructor and maps a null source
 * to null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.fmeserver.api.licensing.IFMEDynamicEngineCredit;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 *  Dynamic engine credit availability
 */
@Marshal(name = "dynamicenginecredit")
public class DynamicEngineCredit {

    @ApiModelProperty(
        value = "Remaining CPU Credit in milliseconds",
        required = true)
    public long getRemainingCredit() {
        return remainingCredit;
    }

    public static DynamicEngineCredit create(IFMEDynamicEngineCredit original) {
        return original == null ? null : new DynamicEngineCredit(original);
    }

    protected DynamicEngineCredit(IFMEDynamicEngineCredit original) {
        // Reads getRemainingCPUCredit with no unit conversion, so the getter returns exactly the
        // source's number.
        this.remainingCredit = original.getRemainingCPUCredit();
    }

    private final long remainingCredit;
}
