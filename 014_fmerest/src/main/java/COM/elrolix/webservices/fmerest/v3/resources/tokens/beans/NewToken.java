package COM.elrolix.webservices.fmerest.v3.resources.tokens.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Acts as a simple container for returning token data from the back-end,
 * including the newly generated token.
 */
@Marshal(name = "token")
public class NewToken extends Token
{  
    /**
     * Adds the generated token value to the fields that Token's constructor copies from the stored
     * token.
     */
    public NewToken(IFMEUserToken token, String tokenValue)
    {
        super(token);

        // Kept exactly as passed; it is not derived from the stored token.
        token_ = tokenValue;
    }
    
    @ApiModelProperty("The generated token.")
    public String getToken()
    {
        return token_;
    }

    private String token_;
}
