/*
 * Read-only bean built from an IFMESystemEventConfig. The constructor copies the name, title,
 * description, enabled and email flags, topic and parameters into fields once, and there are no
 * setters, so the values stay as they were when the bean was made. Parameters are turned from
 * IFMEProperty objects into StringProperty name/value pairs. SystemEventConfigsPaginationContainer
 * builds one of these for each configuration in a results page.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "systemeventconfig")
public class SystemEventConfig {

  private String name_;
  private String title_;
  private String description_;
  private boolean enabled_;
  private boolean sendEmail_;
  private String topic_;
  /**
   * Filled only by the constructor, in the order that getParameterValues iterates, and left empty
   * when the source has no parameters.
   */
  private List<StringProperty> props_ = new ArrayList();

  public SystemEventConfig(IFMESystemEventConfig config){
    name_ = config.getName();
    title_ = config.getTitle();
    description_ = config.getDescription();
    enabled_ = config.getIsEnabled();
    sendEmail_ = config.getIsSendEmail();
    topic_ = config.getTopic();

    // The enhanced for loop throws NullPointerException if getParameterValues returns null, so the
    // source must return a collection, even an empty one.
    for (IFMEProperty prop : config.getParameterValues()) {
      props_.add(new StringProperty(prop.getName(), prop.getValue()));
    }
  }

  @ApiModelProperty(value = "Name of the configuration.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Title of the configuration.", required = true)
  public String getTitle() {
    return title_;
  }

  @ApiModelProperty(value = "Description of the configuration.", required = true)
  public String getDescription() {
    return description_;
  }

  @ApiModelProperty(value = "Whether the configuration is enabled or not.")
  public boolean getEnabled() {
    return enabled_;
  }

  @ApiModelProperty(value = "Whether the configuration will send an email for each event.")
  public boolean getSendEmail() {
    return sendEmail_;
  }

  @ApiModelProperty(value = "Topic of the configuration.", required = true)
  public String getTopic() {
    return topic_;
  }

  @ApiModelProperty(value = "Parameters of the configuration", required = true)
  @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
  public Collection<StringProperty> getParameters() {
    // Returns the internal list itself, so any change a caller makes to it changes this bean.
    return props_;
  }
}
