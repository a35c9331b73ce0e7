/*
 * Two-way bean for an automation canvas. create copies the server's nodes, links and globals into
 * JSON-friendly lists and a map. commit rebuilds the server node and link objects from the bean
 * and writes them onto a given canvas.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationCanvas;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Marshal(name = "components")
public class Canvas
{
  @ApiModelProperty(value="Workflow components", required=true)
  public List<CanvasNode> objects;

  @ApiModelProperty(value="Component links", required=true)
  public List<CanvasLink> links;
  
  /**
   * Optional; when absent from a PUT it stays null, and commit then takes the branch that does not
   * pass globals.
   */
  @ApiModelProperty(value="Shared values")
  public Map<String,String> globals;
  
  public static Canvas create(IFMEAutomationCanvas original) throws FMEServerException
  {
    Canvas canvas = new Canvas();
    canvas.objects = new ArrayList<>();
    canvas.links = new ArrayList<>();
    
    for (IFMEAutomationNode node : original.getNodes())
    {
      canvas.objects.add(CanvasNode.create(node));
    }
    for (IFMEAutomationLink link : original.getLinks())
    {
      canvas.links.add(CanvasLink.create(link));
    }
    // The globals map is taken as returned, not copied.
    canvas.globals = original.getGlobals();
    return canvas;
  }
  
  /**
   * objects and links must both be present, because iterating a null list throws
   * NullPointerException before anything is committed.
   */
  public void commit(IFMEAutomationCanvas canvas) throws FMEServerException
  {
    List<IFMEAutomationNode> nodes = new ArrayList<>();
    List<IFMEAutomationLink> links = new ArrayList<>();

    for (CanvasNode object : objects)
    {
      nodes.add(object.original());
    }
    for (CanvasLink link : this.links)
    {
      links.add(link.original());
    }

    // A null globals selects the two-argument commit; an empty map still goes through the
    // three-argument form.
    if (globals == null)
    {
      canvas.commit(nodes, links);
    }
    else
    {
      canvas.commit(nodes, links, globals);
    }
  }
}
