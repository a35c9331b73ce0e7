/*
 * Receives a repository's name and description from a request and, as an IBeanValidator, reports
 * what is missing into a problem list that the caller supplies.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import java.util.List;

/**
 * A repository as a request defines it: name and description.
 */
@Marshal
public class MutableRepository implements IRepositoryModel, IBeanValidator
{
    private String name_;
    private String description_;

    @Override
    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    @Override
    public String getDescription()
    {
        return description_;
    }

    public void setDescription(String description)
    {
        description_ = description;
    }

    /**
     * The name is required; the description may be left out.
     */
    @Override
    public void validate(List<Problem> problems)
    {
        // An empty name counts as missing, but a name made only of spaces passes, since isEmpty
        // checks length alone. At most one problem is added, and the list is never cleared.
        if (name_ == null || name_.isEmpty())
            problems.add(Problem.of("name", Reason.required));
    }
}
