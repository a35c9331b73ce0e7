/*
 * REST bean marshalled as node that carries one canvas node to validate, together with a workflow
 * name and id and a map of shared values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.Map;

@Marshal(name = "node")
public class NodeValidation {

  @ApiModelProperty("Workflow name")
  public String name;
  @ApiModelProperty("Workflow id")
  public String id;
  @ApiModelProperty(value = "Workflow component", required = true)
  public CanvasNode object;
  /**
   * Starts as an immutable empty map rather than null, so putting entries into this default throws
   * UnsupportedOperationException.
   */
  @ApiModelProperty("Shared values")
  public Map<String,String> globals = Collections.emptyMap();
  
}
