/*
 * Converts the automation service's per-component message counts into marshalable "metrics" beans
 * with public fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomationMetrics;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The message counts of one automation component.
 */
@Marshal(name = "metrics")
public class Metrics
{
  @ApiModelProperty(value = "ID of the automation component", required = true)
  public String nodeId;

  @ApiModelProperty(value = "Number of messages the component passed on successfully", required = true)
  public long success;

  @ApiModelProperty(value = "Number of messages the component failed on", required = true)
  public long failure;

  /**
   * Makes one bean per input element, in the same order. original must not be null, and each
   * element's node ID is rendered with toString, so it must not be null either.
   */
  public static List<Metrics> createList(List<IFMEAutomationMetrics> original)
  {
    return original.stream().<Metrics>map(it ->
    {
      Metrics metrics = new Metrics();
      metrics.nodeId = it.getNodeId().toString();
      metrics.success = it.getNumSuccess();
      metrics.failure = it.getNumFailure();
      return metrics;
    }).collect(Collectors.toList());
  }
}
