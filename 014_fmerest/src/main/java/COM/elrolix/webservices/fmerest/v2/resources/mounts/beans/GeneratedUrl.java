/*
 * Wraps a single generated URL string so it can be marshaled, exposing it through getUrl.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class GeneratedUrl
{
  private String generatedUrl_;

  public GeneratedUrl(String generatedUrl)
  {
    generatedUrl_ = generatedUrl;
  }

  @ApiModelProperty(value = "Generated URL", required = true)
  public String getUrl()
  {
    return generatedUrl_;
  }
}
