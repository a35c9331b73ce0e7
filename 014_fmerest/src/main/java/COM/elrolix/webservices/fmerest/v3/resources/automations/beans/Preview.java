package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * REST response value showing an automation preview.
 */
@Marshal(name = "preview")
public class Preview {
  @ApiModelProperty(value = "Preview thumbnail", required = true)
  public String thumbnail;
  
  /**
   * Create a REST automation preview
   * 
   * @param thumbnail The preview thumbnail
   * @return The REST {@link Preview} object
   */
  public static Preview create(String thumbnail) {
    // The thumbnail is stored exactly as given. This method checks neither null nor format, even
    // though the field is marked required.
    final Preview ret = new Preview();
    ret.thumbnail = thumbnail;
    
    return ret;
  }
}
