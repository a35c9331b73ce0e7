/*
 * Immutable bean that carries one flag, whether the server runs in active directory mode,
 * marshaled as "configuration".
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * FME Server security configuration object
 */
@Marshal(name = "configuration")
public class Configuration {

    private boolean activeDirectoryMode_;

    private Configuration(boolean activeDirectoryMode) {
        activeDirectoryMode_ = activeDirectoryMode;
    }

    /**
     * The only way to build an instance; the flag is set once and has no setter.
     */
    public static Configuration create(boolean activeDirectoryMode) {
        return new Configuration(activeDirectoryMode);
    }

    @ApiModelProperty(value = "Whether FME Server is in active directory mode", required = true)
    public boolean getActiveDirectoryMode() {
        return activeDirectoryMode_;
    }
}
