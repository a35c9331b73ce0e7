/*
 * Mutable bean holding the writable parts of a system event configuration: the enabled state,
 * email sending and name/value parameters, filled through setters and read through getters.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "mutablesystemeventconfig")
public class MutableSystemEventConfig {

  /**
   * A Boolean rather than a boolean, so this field and sendEmail_ start as null and stay null
   * until their setter is called.
   */
  private Boolean enabled_;
  private Boolean sendEmail_;
  /**
   * Starts as an empty list, so getParameters returns an empty collection, not null, when
   * setParameters was never called.
   */
  private Collection<StringProperty> props_ = new ArrayList();

  @ApiModelProperty(value = "Whether the configuration is enabled or not.")
  public Boolean getEnabled() {
    return enabled_;
  }

  public void setEnabled(Boolean enabled) {
    enabled_ = enabled;
  }

  @ApiModelProperty(value = "Whether the configuration will send an email for each event.")
  public Boolean getSendEmail() {
    return sendEmail_;
  }

  public void setSendEmail(Boolean sendEmail) {
    sendEmail_ = sendEmail;
  }

  @ApiModelProperty(value = "Parameters of the configuration")
  @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
  public Collection<StringProperty> getParameters() {
    return props_;
  }

  /**
   * Stores the given collection reference as is and replaces the default list, so passing null
   * makes getParameters return null.
   */
  public void setParameters(Collection<StringProperty> parameters) {
    props_ = parameters;
  }

}
