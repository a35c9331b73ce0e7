package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;

@Hide
@Marshal
public class ColorParameter extends BaseParameter {

  enum ColorSpace {
    rgb, hsv, cmyk, hsl
  }

  enum ColorValue {
    INT("int"),
    FLOAT("float"),
    HEX("hex");

    private final String value;

    ColorValue(final String newValue) {
      value = newValue;
    }

    public String getValue() {
      return value;
    }
  }

  private ColorSpace colorSpace = ColorSpace.rgb;
  /**
   * Kept as the enum's keyword string ("int", "float" or "hex"), not as the enum constant.
   */
  private String componentValueType = ColorValue.INT.getValue();

  @ApiModelProperty(
      value = "Keyword for color representation type. Can be 'rgb'," +
              "'hsv','cmyk','hsl'. Default is 'rgb'"
  )
  public ColorSpace getColorSpace() {
    return colorSpace;
  }

  /**
   * Stores null unchanged, unlike setComponentValueType, which falls back to a default.
   */
  public void setColorSpace(ColorSpace colorSpace) {
    this.colorSpace = colorSpace;
  }

  @ApiModelProperty(
      value = "Keyword for the component value types. Can be " +
              "'int' (range 0–255), 'float' (range 0.0–1.0), or " +
              "'hex' (range 00–FF). Default is 'int'"
  )
  public String getComponentValueType() {
    return componentValueType;
  }

  public void setComponentValueType(String componentValueType) {
    // The match against the keywords is case-sensitive, and anything that is not exactly one of
    // them becomes "int": "hex" is kept, while "HEX", "rgb" or null all become "int".
    this.componentValueType = Arrays.stream(ColorValue.values())
        .map(ColorValue::getValue).collect(Collectors.toList()).contains(componentValueType)
        ? componentValueType : ColorValue.INT.getValue();
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    // org.json's put removes the key when given null, so a null colorSpace leaves it out of the
    // output.
    jsonObject.put("colorSpace", colorSpace);
    jsonObject.put("componentValueType", componentValueType);

    return jsonObject;
  }
}
