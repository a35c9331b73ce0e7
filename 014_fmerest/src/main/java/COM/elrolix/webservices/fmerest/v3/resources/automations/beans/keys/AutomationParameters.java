/*
 * Holds the manual parameter list of an automation request and turns it into server-side parameter
 * objects. originalManualParameters walks manualKeys in list order, copying each entry's getters
 * and its asJSON options into a new FMEAutomationManualParameter.
 * containsDuplicateManualParameters checks whether two entries share a name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.fmeserver.api.automation.FMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManualParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

@Marshal(name = "parameter")
public class AutomationParameters {
  @ApiModelProperty(value = "Manual parameters", required = true)
  public List<IAutomationParameter> manualKeys;

  /**
   * Order numbers are one-based and follow list position, so three keys get orders 1, 2 and 3; a
   * null manualKeys throws NullPointerException.
   */
  public List<IFMEAutomationManualParameter> originalManualParameters() {
    List<IFMEAutomationManualParameter> result = new ArrayList<>();
    int orderIndex = 1;
    for (IAutomationParameter manualKey : manualKeys) {
      String key = manualKey.getName();
      String name = manualKey.getPrompt();
      String type = manualKey.getType().toString();
      boolean required = manualKey.getRequired();
      String value = manualKey.getDefaultValue();
      int order = orderIndex;
      JSONObject jsonOptions = manualKey.asJSON();

      result.add(new FMEAutomationManualParameter(key, name, type, required, value, order,
          jsonOptions));
      ++orderIndex;
    }
    return result;
  }

  public boolean containsDuplicateManualParameters() {
    final Set<String> setToReturn = manualKeys.stream()
        .map(s -> s.getName())
        .collect(Collectors.toSet());
    final List<String> setToCompare = manualKeys.stream()
        .map(s -> s.getName())
        .collect(Collectors.toList());
    // A set drops repeated names, so names a, b, a give a list of 3 against a set of 2 and return
    // true; an empty list returns false.
    return setToCompare.size() > setToReturn.size();
  }
}
