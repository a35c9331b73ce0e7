/*
 * Carries the application resource permissions a client submits for a token, with validation
 * requiring at least one entry.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal (name="resource")
public class MutableResourceLite implements IBeanValidator
{
    // Initialized empty; setPermissions replaces the reference, including with null.
    private Collection<String> permissions = new ArrayList<String>();

    @ApiModelProperty (value="The application resource permissions assigned to this token", required=true)
    public Collection<String> getPermissions ()
    {
        return permissions;
    }

    public void setPermissions (Collection<String> permissions)
    {
        this.permissions = permissions;
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Appends one required problem when the collection is null or has no elements, leaving
        // other problems already in the list untouched; the individual permission names are not
        // examined.
        if(permissions == null || permissions.isEmpty())
            problems.add(Problem.of("permissions", Reason.required));
    }
}
