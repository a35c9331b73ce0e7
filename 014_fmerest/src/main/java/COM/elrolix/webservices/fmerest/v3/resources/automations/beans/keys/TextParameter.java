package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class TextParameter extends BaseParameter {

  enum EditorType {
    plaintext, gquery, regex, html, java, javascript, pce, python, raster, rstats,
    sql, tcl, websocket, xml, xquery, url, json
  }

  private EditorType editor = EditorType.plaintext;

  @ApiModelProperty(
      value = "This value affects syntax highlighting and validation in some cases (e.g. url)"
  )
  public EditorType getEditor() {
    return editor;
  }

  public void setEditor(EditorType editor) {
    this.editor = editor;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    // setEditor accepts null, and org.json's put then removes the key, so no editor entry is
    // written in that case.
    jsonObject.put("editor", editor);

    return jsonObject;
  }
}
