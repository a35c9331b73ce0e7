package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

import org.json.JSONObject;

@Hide
@Marshal
public class GeometryParameter extends BaseParameter {
  private Map<String, Double> bounds;

  @ApiModelProperty("The coordinates used to center the map picker on startup")
  public Map<String, Double> getBounds() {
    return bounds;
  }

  public void setBounds(Map<String, Double> bounds) {
    this.bounds = bounds;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();

    // A map with only top, left and bottom writes no bounds at all, while any extra keys in a
    // complete map are copied along with the four sides.
    if (
        bounds != null &&
        bounds.containsKey("top") &&
        bounds.containsKey("left") &&
        bounds.containsKey("bottom") &&
        bounds.containsKey("right")
    ) {
      jsonObject.put("bounds", new JSONObject(bounds));
    }

    return jsonObject;
  }
}
