package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class NumberParameter extends BaseParameter {
  /**
   * The boxed Doubles stay null until a setter runs. The setters take a primitive double, so once
   * a value is set it cannot be cleared back to null through them.
   */
  private Double multipleOf;
  private Double minimum;
  private boolean minimumExclusive = false;
  private Double maximum;
  private boolean maximumExclusive = false;

  @ApiModelProperty(value = "Restricts the number to be a multiple of this value")
  public Double getMultipleOf() {
    return multipleOf;
  }

  public void setMultipleOf(double multipleOf) {
    this.multipleOf = multipleOf;
  }

  @ApiModelProperty(value = "The minimum acceptable number x >= minimum")
  public Double getMinimum() {
    return minimum;
  }

  public void setMinimum(double minimum) {
    this.minimum = minimum;
  }

  @ApiModelProperty(value = "The number has to be greater than this x > minimumExclusive")
  public boolean getMinimumExclusive() {
    return minimumExclusive;
  }

  public void setMinimumExclusive(boolean minimumExclusive) {
    this.minimumExclusive = minimumExclusive;
  }

  @ApiModelProperty(value = "The maximum acceptable number x <= maximum")
  public Double getMaximum() {
    return maximum;
  }

  public void setMaximum(double maximum) {
    this.maximum = maximum;
  }

  @ApiModelProperty(value = "The number has to be less than this x < maximumExclusive")
  public boolean getMaximumExclusive() {
    return maximumExclusive;
  }

  public void setMaximumExclusive(boolean maximumExclusive) {
    this.maximumExclusive = maximumExclusive;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();

    // Unset values are omitted while both exclusivity flags are always written. With only maximum
    // set to 10, the output adds minimumExclusive false, maximum 10.0 and maximumExclusive false
    // to the base fields.
    if (multipleOf != null) { jsonObject.put("multipleOf", multipleOf); }
    if (minimum != null) { jsonObject.put("minimum", minimum); }
    jsonObject.put("minimumExclusive", minimumExclusive);
    if (maximum != null) { jsonObject.put("maximum", maximum); }
    jsonObject.put("maximumExclusive", maximumExclusive);

    return jsonObject;
  }
}
