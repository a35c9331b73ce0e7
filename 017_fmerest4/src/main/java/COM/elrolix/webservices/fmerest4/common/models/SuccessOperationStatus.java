/*
 * Success outcome for one named item, always with status 200 and an optional entity. The name-only
 * constructor leaves the entity null, and MultiStatusResponseBuilder leaves out null entities.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import org.springframework.http.HttpStatus;

public class SuccessOperationStatus extends AbstractOperationStatus
{
  @ApiModelProperty(value = "The associated entity subject to the operation")
  public final Object entity;

  public SuccessOperationStatus(String name, Object entity)
  {
    super(name, HttpStatus.OK);
    this.entity = entity;
  }

  public SuccessOperationStatus(String name)
  {
    super(name, HttpStatus.OK);
    this.entity = null;
  }
}
