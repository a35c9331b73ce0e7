/*
 * Wraps a machine key string in a single-property bean marshaled as machineKey. The value passes
 * from create to the private constructor and out of getMachineKey unchanged, and null or empty
 * input is not checked.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The machine key of the running FME Server instance
 */
@Marshal(name = "machineKey")
public class MachineKey {

    @ApiModelProperty(
        value = "The unique machine key associated with the machine running FME Server",
        required = true)
    public String getMachineKey() {
        return machineKey_;
    }


    public static MachineKey create(String machineKey) {
        return new MachineKey(machineKey);
    }


    private MachineKey(String machineKey) {
        machineKey_ = machineKey;

    }

    private String machineKey_;
}
