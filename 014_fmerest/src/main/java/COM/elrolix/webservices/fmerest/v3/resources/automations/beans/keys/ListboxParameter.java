package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class ListboxParameter extends DropdownParameter {
  /**
   * Defaults to false, and the flag is always present in asJSON output, even when false.
   */
  private boolean singleSelection = false;

  @ApiModelProperty(value = "If true the user is only allowed to select a single item")
  public boolean getSingleSelection() {
    return singleSelection;
  }

  public void setSingleSelection(boolean singleSelection) {
    this.singleSelection = singleSelection;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    jsonObject.put("singleSelection", singleSelection);
    return jsonObject;
  }
}
