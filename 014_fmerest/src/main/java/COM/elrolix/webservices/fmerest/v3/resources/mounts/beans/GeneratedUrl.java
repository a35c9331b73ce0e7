/*
 * Carries one generated URL string for output, returned exactly as the constructor received it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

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
