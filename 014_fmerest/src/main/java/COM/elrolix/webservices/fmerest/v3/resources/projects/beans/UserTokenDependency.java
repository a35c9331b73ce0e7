/*
 * Immutable bean for a user token dependency, marshalled as userTokenDependency, holding the
 * owning account name and the token name. Both are set once by the constructor; getName returns
 * the token name and getUserName returns the account.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "userTokenDependency")
@ApiModel(value = "User Token Dependency")
public class UserTokenDependency {

    private final String userName_;
    private final String tokenName_;

    public UserTokenDependency(final String userName, final String tokenName) {
        userName_ = userName;
        tokenName_ = tokenName;
    }

    @ApiModelProperty(value = "User account the token belongs to.", required = true)
    public String getUserName() {
        return userName_;
    }

    @ApiModelProperty(value = "Name of the user token.", required = true)
    public String getName() {
        return tokenName_;
    }

}
