/*
 * Bean for a user token item, identified by the owning user account and the token name, marshalled
 * as tokenItem. It can be built empty and filled through the setters, built from the two strings,
 * or built from an IFMEProjectItem, whose scope becomes the user name and whose item name becomes
 * the token name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "tokenItem")
@ApiModel(value = "User Token Item")
public class ProjectTokenItem implements IProjectItem {

    private String userName_;
    private String tokenName_;

    public ProjectTokenItem() {
    }

    public ProjectTokenItem(final String userName, final String tokenName) {
        userName_ = userName;
        tokenName_ = tokenName;
    }

    public ProjectTokenItem(final IFMEProjectItem original) {
        userName_ = original.getScope();
        tokenName_ = original.getItemName();
    }

    @ApiModelProperty(value = "User account the token belongs to.", required = true)
    public String getUserName() {
        return userName_;
    }

    public void setUserName(final String userName) {
        userName_ = userName;
    }

    @ApiModelProperty(value = "Name of the user token.", required = true)
    public String getName() {
        return tokenName_;
    }

    public void setName(final String tokenName) {
        tokenName_ = tokenName;
    }

}
