/*
 * Minimal repository model with name and description, implemented by ConstRepository, which reads
 * both from the wrapped repository.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "repository")
public interface IRepositoryModel
{
    @ApiModelProperty(value = "Unique name of the repository", required = true)
    String getName();

    @ApiModelProperty(value = "Human-readable description of the repository", required = true)
    String getDescription();
}
