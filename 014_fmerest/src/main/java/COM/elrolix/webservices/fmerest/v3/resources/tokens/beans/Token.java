/*
 * Read-only view of a server token, filled by reading each field of an IFMEUserToken once at
 * construction, so later getters never consult that object again. Dates are kept as Date values
 * and formatted to strings on every getter call. The token type is translated into the REST
 * layer's TokenType enum. NewToken extends this class to add the generated token string.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.TokenType;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * Acts as a simple container for returning token data from the back-end.
 */
@Marshal(name = "token")
public class Token
{	
	public Token(IFMEUserToken token)
	{
		this.user_ = token.getOwner();
		this.name_ = token.getName();
		this.description_ = token.getDescription();
		this.enabled_ = token.getIsEnabled();
		this.restricted_ = token.getIsRestricted();
		this.expirationDate_ = token.getExpirationDate();
		this.createdDate_ = token.getFirstTokenDate();
		this.lastSaveDate_ = token.getLastTokenDate();
		// Maps by constant name: the server-side type's toString must equal the name of a
		// TokenType constant, otherwise Enum.valueOf throws IllegalArgumentException and
		// construction fails.
		this.tokenType_ = TokenType.valueOf(token.getTokenType().toString());
	}

    /**
     * Null-safe factory: a null token yields null instead of the NullPointerException the
     * constructor would throw at token.getOwner().
     */
    public static Token create(IFMEUserToken token)
    {
        return token == null ? null : new Token(token);
    }
	
	@ApiModelProperty(value = "User that owns the token.", required = true)
	public String getUser() 
	{
		return user_;
	}

	@ApiModelProperty(value = "Name of the token.", required = true)
	public String getName() 
	{
		return name_;
	}

	@ApiModelProperty("Description of the token.")
	public String getDescription()
	{
		return description_;
	}

	@ApiModelProperty("Whether the token is enabled or not.") 
	public boolean getEnabled()
	{
		return enabled_;
	}

	@ApiModelProperty("Whether the token is restricted or not.")
	public boolean getRestricted()
	{		
		return restricted_;
	}
	
	@ApiModelProperty(value = "Date/time when the token was created.", required = true)
	public String getCreatedDate()
	{
		return FMEServerUtils.formatDateOutput(createdDate_);
	}
	
	@ApiModelProperty(value = "Date/time when the token was last saved.", required = true)
	public String getLastSaveDate()
	{
		return FMEServerUtils.formatDateOutput(lastSaveDate_);
	}
	
	@ApiModelProperty(value = "Expiration date/time of the token.", required = true)
	public String getExpirationDate()
	{
		return FMEServerUtils.formatDateOutput(expirationDate_);
	}
	
	@ApiModelProperty(value = "Token type.", required = true)
	public TokenType getType()
	{
		return this.tokenType_;
	}
	
	private String user_;
	private String name_;
	private String description_;
	private boolean enabled_;
	private boolean restricted_;
	private Date createdDate_;
	private Date lastSaveDate_;
	private Date expirationDate_;
	private TokenType tokenType_;
}
