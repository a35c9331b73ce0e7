/*
 * Holds the fields of a token-creation request, which the marshaling layer reads and writes
 * through the getter and setter pairs. Flags and the timeout are kept in boxed fields, so a value
 * that is never set stays null. That lets getEnabled report a missing value, while getRestricted
 * turns it into false. The expiration date travels as a string: setExpirationDate parses it into a
 * Date, getExpirationDate formats it back, and expirationDate() returns the parsed Date unchanged.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * Acts as a simple container for marshaling token data to the back-end.
 */
@Marshal(name = "token")
public class AddToken
{       
    public AddToken()
    {
    }

    /**
     * Sets every field except the expiration date, which stays null. The primitive flags and
     * timeout are boxed on assignment, so an object built here never has an unset enabled,
     * restricted or timeout. TokensExampler uses it with a 3600-second timeout.
     */
    public AddToken(String user, String name, String description, boolean enabled, boolean restricted, long expirationTimeout)
    {
        this.user_ = user;
        this.name_ = name;
        this.description_ = description;
        this.enabled_ = enabled;
        this.restricted_ = restricted;
        this.expirationTimeout_ = expirationTimeout;
    }
    
    @ApiModelProperty("User that owns the token.")
    public String getUser() 
    {
        return user_;
    }

    public void setUser(String user)
    {
        user_ = user;
    }

    @ApiModelProperty(value = "Name of the token.", required = true)
    public String getName() 
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    @ApiModelProperty("Description of the token.")
    public String getDescription()
    {
        return description_;
    }

    public void setDescription(String description)
    {
        description_ = description;
    }

    @ApiModelProperty(value = "Whether the token is enabled or not.", required = true)
    public Boolean getEnabled()
    {
        // Null when unset; the property is marked required, and the caller's validation reports it.
        return enabled_;
    }

    public void setEnabled(boolean enabled)
    {
        enabled_ = Boolean.valueOf(enabled);
    }

    @ApiModelProperty("Whether the token is restricted or not.")
    public boolean getRestricted()
    {
        // A request that omits restricted leaves the field null; reading that as false avoids
        // unboxing null into the primitive return type.
        if (restricted_ == null)
            return false;

        return restricted_.booleanValue();
    }

    public void setRestricted(boolean restricted)
    {
        restricted_ = Boolean.valueOf(restricted);
    }

    @ApiModelProperty("Expiration timeout in seconds for the token. Either one of expirationTimeout or expirationDate must be specified, but not both.")
    public Long getExpirationTimeout()
    {
        return expirationTimeout_;
    }

    public void setExpirationTimeout(Long expirationTimeout)
    {
        expirationTimeout_ = expirationTimeout;
    }

    @ApiModelProperty("Expiration date/time of the token. Either one of expirationTimeout or expirationDate must be specified, but not both.")
    public String getExpirationDate()
    {
        return FMEServerUtils.formatDateOutput(expirationDate_);
    }

    public Date expirationDate()
    {
        return expirationDate_;
    }

    /**
     * The field holds whatever parseDateInput returns for the string, so getExpirationDate
     * reflects the parsed form rather than the raw input.
     */
    public void setExpirationDate(String expirationDate)
    {
        expirationDate_ = FMEServerUtils.parseDateInput(expirationDate);
    }
    
    private String user_;
    private String name_;
    private String description_;
    private Boolean enabled_;
    private Boolean restricted_;
    private Long expirationTimeout_;
    private Date expirationDate_;
}
