/*
 * Declares the two fields a repository bean exposes, its name and its description, which
 * ConstRepository fills from the wrapped server repository.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An container of item data_values.
 */
@Marshal(name = "repository")
public interface IRepositoryModel {
	@ApiModelProperty(value = "Unique name of the repository", required = true)
	public String getName();

	@ApiModelProperty(value = "Human readable description of the repository", required = true)
	public String getDescription();
}
