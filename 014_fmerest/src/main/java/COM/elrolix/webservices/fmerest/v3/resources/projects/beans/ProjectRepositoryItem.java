/*
 * Bean for a project item identified by a repository plus a name within it, marshalled as
 * repositoryItem. It can be built empty and filled through the setters, built from the two
 * strings, or built from an IFMEProjectItem, whose scope becomes the repository and whose item
 * name becomes the name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "repositoryItem")
@ApiModel(value = "Repository Item")
public class ProjectRepositoryItem implements IProjectItem {

    private String repository_;
    private String name_;

    /**
     * Leaves both fields null until setRepositoryName and setName are called.
     */
    public ProjectRepositoryItem() {
    }

    public ProjectRepositoryItem(final String repository, final String name) {
        repository_ = repository;
        name_ = name;
    }

    public ProjectRepositoryItem(final IFMEProjectItem original) {
        repository_ = original.getScope();
        name_ = original.getItemName();
    }

    @ApiModelProperty(value = "Repository of the repository item.", required = true)
    public String getRepositoryName() {
        return repository_;
    }

    public void setRepositoryName(final String repository) {
        repository_ = repository;
    }

    @ApiModelProperty(value = "Name of the repository item.", required = true)
    public String getName() {
        return name_;
    }

    public void setName(final String name) {
        name_ = name;
    }

}
