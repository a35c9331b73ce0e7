/*
 * Holds the fields of a token-update request, all of them optional. Each value is boxed and has no
 * default, so a field the request leaves out stays null and can be told apart from an explicit
 * false or zero. As in AddToken, the expiration date is parsed from a string on set, formatted on
 * get, and available as a raw Date through expirationDate().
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
public class UpdateToken
{       
    public UpdateToken()
    {
    }

    /**
     * Fills the description, both flags and the timeout, but leaves the expiration date null.
     * TokensExampler builds its sample update body with this constructor.
     */
    public UpdateToken(String description, boolean enabled, boolean restricted, long expirationTimeout)
    {
        this.description_ = description;
        this.enabled_ = enabled;
        this.restricted_ = restricted;
        this.expirationTimeout_ = expirationTimeout;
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

    /**
     * Boxed type with no default, so an unset value is returned as null. AddToken instead reads a
     * missing restricted as false.
     */
    @ApiModelProperty("Whether the token is enabled or not.")
    public Boolean getEnabled()
    {
        return enabled_;
    }

    /**
     * Unlike AddToken, the setters take boxed values, so assigning null returns a field to the
     * unset state.
     */
    public void setEnabled(Boolean enabled)
    {
        enabled_ = enabled;
    }

    @ApiModelProperty("Whether the token is restricted or not.")
    public Boolean getRestricted()
    {
        return restricted_;
    }

    public void setRestricted(Boolean restricted)
    {
        restricted_ = restricted;
    }

    @ApiModelProperty("Expiration timeout in seconds for the token. Either one of expirationTimeout or expirationDate can be optionally specified, but not both.")
    public Long getExpirationTimeout()
    {
        return expirationTimeout_;
    }

    /**
     * The timeout and the date are stored independently; nothing in this class prevents both from
     * being set.
     */
    public void setExpirationTimeout(Long expirationTimeout)
    {
        expirationTimeout_ = expirationTimeout;
    }

    @ApiModelProperty("Expiration date/time of the token. Either one of expirationTimeout or expirationDate can be optionally specified, but not both.")
    public String getExpirationDate()
    {
        return FMEServerUtils.formatDateOutput(expirationDate_);
    }

    public Date expirationDate()
    {
        return expirationDate_;
    }

    public void setExpirationDate(String expirationDate)
    {
        expirationDate_ = FMEServerUtils.parseDateInput(expirationDate);
    }
    
    private String description_;
    private Boolean enabled_;
    private Boolean restricted_;
    private Long expirationTimeout_;    
    private Date expirationDate_;    
}
