package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class TreeParameter extends ListboxParameter {
  /**
   * Defaults to a single period; setNodeDelimiter stores any string, including null, without
   * checks.
   */
  private String nodeDelimiter = ".";

  @ApiModelProperty(
      value = "A string indicating the delimiter indicating the tree nodes within a string"
  )
  public String getNodeDelimiter() {
    return nodeDelimiter;
  }

  public void setNodeDelimiter(String nodeDelimiter) {
    this.nodeDelimiter = nodeDelimiter;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    jsonObject.put("nodeDelimiter", nodeDelimiter);
    return jsonObject;
  }
}
