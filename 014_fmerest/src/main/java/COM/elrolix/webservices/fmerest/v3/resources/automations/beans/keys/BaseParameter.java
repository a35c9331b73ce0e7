/*
 * Holds the common properties of an automation's manual parameter as a plain settable bean. asJSON
 * supplies the type-specific settings, which this class leaves empty and subclasses fill.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Marshal;

import org.json.JSONObject;

/**
 * A manual parameter of an automation with no type-specific settings; the typed parameters extend
 * it with theirs.
 */
@Marshal
public class BaseParameter implements IAutomationParameter {

  /**
   * The kinds of manual parameters, by the names the "type" property gives them.
   */
  public enum Type {
    text, number, datetime, color, dropdown, listbox, tree, file, geometry
  }

  private String name;
  private String prompt;
  private Type type;
  private boolean required;
  private String defaultValue;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  @Override
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  /**
   * The flag is a primitive, so a bean whose required flag was never set reports false.
   */
  @Override
  public boolean getRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  @Override
  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * The type-specific settings; none here.
   */
  @Override
  public JSONObject asJSON() {
    // Returns a new empty object on each call, so a caller may add to it without affecting later
    // calls.
    return new JSONObject();
  }
}
