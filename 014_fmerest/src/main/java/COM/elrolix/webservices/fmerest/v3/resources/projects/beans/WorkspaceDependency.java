/*
 * Immutable bean for a workspace dependency, marshalled as workspaceDependency, holding a
 * repository name and a workspace name. Both are fixed by the constructor and read through
 * getRepositoryName and getName, the same accessor names that ProjectRepositoryItem uses.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "workspaceDependency")
@ApiModel(value = "Workspace Dependency")
public class WorkspaceDependency {

    private final String repository_;
    private final String name_;

    public WorkspaceDependency(final String repository, final String name) {
        repository_ = repository;
        name_ = name;
    }

    @ApiModelProperty(value = "Repository of the repository item.", required = true)
    public String getRepositoryName() {
        return repository_;
    }

    @ApiModelProperty(value = "Name of the repository item.", required = true)
    public String getName() {
        return name_;
    }

}
