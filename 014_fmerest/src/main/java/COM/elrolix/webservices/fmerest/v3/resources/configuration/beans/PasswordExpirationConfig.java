/*
 * Carries the password expiration policy as a mutable bean. The model constructor copies the
 * enabled flag and day count from the server configuration. The no-arg constructor and setters let
 * it be filled one field at a time, as PasswordExpirationExampler does for its sample body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.configuration.IFMEPasswordExpirationConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Migrates the {@link IFMEPasswordExpirationConfig} model object.
 */
@Marshal(name = "passwordExpirationConfig")
public class PasswordExpirationConfig
{
    /**
     * Constructs a new PasswordExpirationConfig instance.
     */
    public PasswordExpirationConfig()
    {
       // Nothing done in construction
    }

    /**
     * Constructs a new PasswordExpirationConfig instance.
     *
     * @param config the password expiration config information model
     */
    public PasswordExpirationConfig(IFMEPasswordExpirationConfig config)
    {
        this._enabled = config.getIsPasswordExpirationEnabled();
        // The day count is stored as a long with no range check, so zero or negative values pass
        // through unchanged.
        this._daysUntilExpiration = config.getDaysUntilExpiration();
    }

    @ApiModelProperty(value = "Whether the password expiration policy is enabled or not.", required = true)
    public boolean getEnabled()
    {
        return this._enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this._enabled = enabled;
    }

    @ApiModelProperty(value = "The number of days until passwords will expire starting from the date the password was last modified.", required = true)
    public long getDaysUntilExpiration()
    {
        return this._daysUntilExpiration;
    }

    public void setDaysUntilExpiration(long daysUntilExpiration)
    {
        this._daysUntilExpiration = daysUntilExpiration;
    }

    /**
     * With the no-arg constructor and no setter calls, these stay at false and 0.
     */
    private boolean _enabled;
    private long _daysUntilExpiration;
}
