/*
 * Base outcome of one operation on a named item, keeping the HTTP status as its numeric code.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import org.springframework.http.HttpStatus;

public class AbstractOperationStatus
{
  @ApiModelProperty(value = "The name of the associated item")
  public final String name;

  @ApiModelProperty(value = "The HTTP status code relevant to the operation on this item")
  public final int status;

  /**
   * Package-private, so only code in this package can construct an outcome directly.
   */
  AbstractOperationStatus(String name, HttpStatus status)
  {
    this.name = name;
    this.status = status.value();
  }
}
