package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Hide
@Marshal
public class DateTimeParameter extends BaseParameter {

  enum Format {
    datetime, date
  }

  private Format format = Format.datetime;

  @ApiModelProperty(
      value = "One of 'datetime' (yyyymmddHHMMSS format) or " +
              "'date' (yyyymmdd format). Default is 'datetime'"
  )
  public Format getFormat() {
    return format;
  }

  public void setFormat(Format format) {
    this.format = format;
  }

  @Override
  public JSONObject asJSON() {
    JSONObject jsonObject = super.asJSON();
    // A format set to null is dropped here, since org.json's put removes the key for a null value.
    jsonObject.put("format", format);

    return jsonObject;
  }
}
