/*
 * Takes a read-only snapshot of the password rule settings from an IFMEPasswordRuleInfo. All six
 * values are copied into final fields in the constructor. With no no-arg constructor or setters,
 * the class only turns a server model into a marshalled "passwordRuleInfo".
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Migrates the {@link IFMEPasswordRuleInfo} model object.
 */
@Marshal(name = "passwordRuleInfo")
public class PasswordRuleInfo
{

    public PasswordRuleInfo(IFMEPasswordRuleInfo passwordRuleInfo)
    {
        // The other rules are copied whatever this flag says, so their configured values are still
        // reported when restrictions are disabled.
        this._isEnabled = passwordRuleInfo.isEnabled();
        // No bounds check is made here, so any int the model gives, including zero, is exposed as
        // is.
        this._minimumLength = passwordRuleInfo.getMinimumLength();
        this._isUppercaseRequired = passwordRuleInfo.isUppercaseRequired();
        this._isLowercaseRequired = passwordRuleInfo.isLowercaseRequired();
        this._isSpecialCharacterOrNumberRequired = passwordRuleInfo.isSpecialCharacterOrNumberRequired();
        // This value comes from canContainUsername but is exposed through
        // isAllowedToContainUsername, so searching for the getter name will not find where it is
        // read.
        this._canContainUsername = passwordRuleInfo.canContainUsername();
    }

    @ApiModelProperty(value = "Password restrictions enabled status", required = true)
    public boolean isEnabled()
    {
        return this._isEnabled;
    }

    @ApiModelProperty(value = "Minimum password length.", required = true)
    public int getMinimumLength()
    {
        return this._minimumLength;
    }

    @ApiModelProperty(value = "Password requires at least one uppercase character.", required = true)
    public boolean isUppercaseRequired()
    {
        return this._isUppercaseRequired;
    }

    @ApiModelProperty(value = "Password requires at least one lowercase character.", required = true)
    public boolean isLowercaseRequired()
    {
        return this._isLowercaseRequired;
    }

    @ApiModelProperty(value = "Password requires at least one special character or number.", required = true)
    public boolean isSpecialCharacterOrNumberRequired()
    {
        return this._isSpecialCharacterOrNumberRequired;
    }

    @ApiModelProperty(value = "Password can contain the username.", required = true)
    public boolean isAllowedToContainUsername()
    {
        return this._canContainUsername;
    }

    private final boolean _isEnabled;
    private final int _minimumLength;
    /**
     * All four boolean rule flags are declared on this one line, in the same order the constructor
     * assigns them.
     */
    private final boolean _isUppercaseRequired, _isLowercaseRequired, _isSpecialCharacterOrNumberRequired, _canContainUsername;
}
