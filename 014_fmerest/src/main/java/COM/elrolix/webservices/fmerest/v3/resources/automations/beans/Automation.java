/*
 * JSON bean for an automation ("workflow"). The plain form carries the name and tags. The nested
 * AutomationWithId form adds id, dates, owner and the enabled flag for listings. Both factories go
 * through init, so the shared fields are always filled the same way.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.List;

@Marshal(name = "workflow")
public class Automation
{
  @ApiModelProperty(value = "Workflow name", required = true)
  public String name;

  /**
   * Defaults to an empty list so a bean that never went through init still has a non-null list;
   * init then replaces it with whatever original.getTags() returns.
   */
  @ApiModelProperty(value = "Associated tags")
  public List<String> tags = Collections.emptyList();

  /**
   * Neither create nor createWithId sets this, so beans from those factories leave it null.
   */
  @ApiModelProperty(value = "Whether the workflow prompts for its parameters as JSON")
  public Boolean hasJsonPrompt;

  @Marshal(name = "workflow")
  public static class AutomationWithId extends Automation
  {
    @ApiModelProperty(value = "Workflow ID", required = true)
    public String id;

    @ApiModelProperty(value = "Date when this workflow was created")
    public String dateCreated;

    @ApiModelProperty(value = "Date when this workflow was last updated")
    public String dateUpdated;

    @ApiModelProperty(value = "Workflow owner name")
    public String owner;

    @ApiModelProperty(value = "Whether this workflow is enabled")
    public boolean enabled;

    /**
     * init fills name and tags first, then the identity fields are added; the dates are rendered
     * as text by FMEServerUtils.formatDateOutput.
     */
    public static AutomationWithId createWithId(IFMEAutomation original)
    {
      AutomationWithId automation = new AutomationWithId();
      automation.init(original);
      automation.id = original.getId().toString();
      automation.dateCreated = FMEServerUtils.formatDateOutput(original.getDateCreated());
      automation.dateUpdated = FMEServerUtils.formatDateOutput(original.getDateUpdated());
      automation.owner = original.getOwner();
      automation.enabled = original.getIsEnabled();
      return automation;
    }
  }

  public static Automation create(IFMEAutomation original)
  {
    Automation automation = new Automation();
    automation.init(original);
    return automation;
  }

  /**
   * Final so the subclass cannot change how the shared fields are copied; tags takes the source's
   * list itself, not a copy.
   */
  final void init(IFMEAutomation original)
  {
    name = original.getName();
    tags = original.getTags();
  }
}
