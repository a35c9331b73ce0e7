package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Hide
@Marshal
public class DropdownParameter extends BaseParameter {
  @Marshal
  public static class Choice {
    private String value;

    private String display;

    @ApiModelProperty(value = "The value of the choice option", required = true)
    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }

    @ApiModelProperty(value = "The display value of the choice option", required = true)
    public String getDisplay() {
      return display;
    }

    public void setDisplay(String display) {
      this.display = display;
    }

    /**
     * Pairs the stored value with its display text; a null field is absent from the object because
     * org.json's put removes keys on null.
     */
    public JSONObject asJSON() {
      JSONObject choiceJSON = new JSONObject();
      choiceJSON.put("value", value);
      choiceJSON.put("display", display);
      return choiceJSON;
    }
  }

  @Marshal
  public static class ChoiceSettings {

    private List<Choice> choices;
    /**
     * Defaults to "userDefined" and is written even when choices is null.
     */
    private String choiceSet = "userDefined";

    @ApiModelProperty(value = "The list of dropdown choices", required = true)
    public List<Choice> getChoices() {
      return choices;
    }

    public void setChoices(List<Choice> choices) {
      this.choices = choices;
    }

    @ApiModelProperty(value = "For text-based types, a keyword identifying a " +
            "predefined set of choices to use for this parameter", required = true)
    public String getChoiceSet() {
      return choiceSet;
    }

    public void setChoiceSet(String choiceSet) {
      this.choiceSet = choiceSet;
    }

    /**
     * Choices keep their list order in the array. An empty list still yields an empty "choices"
     * array, while a null list omits the key. A null element inside the list throws
     * NullPointerException on asJSON.
     */
    public JSONObject asJSON() {
      JSONObject setting = new JSONObject();
      if (choices != null) {
        JSONArray json = new JSONArray();
        choices.forEach((choice) -> {
          json.put(choice.asJSON());
        });
        setting.put("choices", json);
      }
      setting.put("choiceSet", choiceSet);
      return setting;
    }
  }

  private ChoiceSettings choiceSettings;

  @ApiModelProperty(
      value = "A dictionary of settings related to defining the choice list " +
              "this parameter may present", required = true
  )
  public ChoiceSettings getChoiceSettings() {
    return choiceSettings;
  }

  public void setChoiceSettings(ChoiceSettings choiceSettings) {
    this.choiceSettings = choiceSettings;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    // With no settings, the JSON carries only the base fields.
    if (choiceSettings != null) {
      jsonObject.put("choiceSettings", choiceSettings.asJSON());
    }

    return jsonObject;
  }
}
