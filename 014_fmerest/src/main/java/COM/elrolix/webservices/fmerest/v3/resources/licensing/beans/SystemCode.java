/*
 * Wraps a system code string in a single-property bean marshaled as SystemCode. The value passes
 * from create to the private constructor and out of getSystemCode unchanged, and null or empty
 * input is not checked.
 */
package COM.elrolix.webservices.fmerest.v3.resources.licensing.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The system code of the running FME Server instance
 */
@Marshal(name = "SystemCode")
public class SystemCode {

    @ApiModelProperty(
        value = "The system code associated with the machine running FME Server",
        required = true)
    public String getSystemCode() {
        return systemCode_;
    }


    public static SystemCode create(String systemCode) {
        return new SystemCode(systemCode);
    }


    private SystemCode(String systemCode) {
        systemCode_ = systemCode;

    }

    private String systemCode_;
}
