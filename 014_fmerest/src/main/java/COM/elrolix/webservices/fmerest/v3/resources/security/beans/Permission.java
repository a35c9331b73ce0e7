/*
 * Pairs a permission's name and display name with a flag for whether it is granted. The values are
 * read once at creation, so later changes to the source permission are not reflected.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal (name="permission")
public class Permission
{
    private String name_;
    private String displayName_;
    private boolean allowed_;

    private Permission (String name, String displayName, boolean allowed)
    {
        name_ = name;
        displayName_ = displayName;
        allowed_ = allowed;
    }

    public static Permission create (IFMEPermission original, boolean allowed)
    {
        // The allowed flag comes from the caller, not the permission, so the same permission can
        // be reported as granted or denied; a null permission yields null.
        return (original == null) ? null: new Permission (original.getName(), original.getDisplayName(), allowed);
    }

    @ApiModelProperty (value="Name of the permission", required=true)
    public String getName()
    {
        return name_;
    }

    @ApiModelProperty (value="Display name of the permission", required=true)
    public String getDisplayName()
    {
        return displayName_;
    }

    @ApiModelProperty (value="Whether the user is granted this permission or not", required=true)
    public boolean getAllowed()
    {
        return allowed_;
    }
}
