package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class FileParameter extends BaseParameter {
  enum SelectableItem {
    files, folders, filesAndFolders, filegeodb, esriLayers
  }

  enum AccessMode {
    read, write, readwrite
  }

  /**
   * itemsToSelect and accessMode have no default and stay null until set, unlike selectMultiple,
   * which starts false.
   */
  private SelectableItem itemsToSelect;
  private AccessMode accessMode;
  private boolean selectMultiple;

  @ApiModelProperty(
      value = "One of 'files', 'folders', 'filesAndFolders', " +
              "'filegeodb', or 'esriLayers'", required = true
  )
  public SelectableItem getItemsToSelect() {
    return itemsToSelect;
  }

  public void setItemsToSelect(SelectableItem itemsToSelect) {
    this.itemsToSelect = itemsToSelect;
  }

  @ApiModelProperty(
      value = "One of 'read', 'write' or 'readwrite' to indicate " +
              "if this path represents a path that is a 'source' or a " +
              "'destination' or both", required = true
  )
  public AccessMode getAccessMode() {
    return accessMode;
  }

  public void setAccessMode(AccessMode accessMode) {
    this.accessMode = accessMode;
  }

  @ApiModelProperty(value = "If true, multiple paths can be selected", required = true)
  public boolean getSelectMultiple() {
    return selectMultiple;
  }

  public void setSelectMultiple(boolean selectMultiple) {
    this.selectMultiple = selectMultiple;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    // An enum that is still null is left out of the object, because org.json's put removes the key
    // for null; selectMultiple is always present.
    jsonObject.put("itemsToSelect", itemsToSelect);
    jsonObject.put("accessMode", accessMode);
    jsonObject.put("selectMultiple", selectMultiple);

    return jsonObject;
  }
}
