/*
 * Bean for one canvas component. It holds identity, type, position, enabled state, ports and the
 * parameter, encrypted-key and property collections. create copies a server node into the bean,
 * and original rebuilds a server node from it. The private enum mirrors the server node types
 * through a pair of switch conversions. Port beans follow the same create and rebuild path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.FMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.FMEAutomationPort;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationPort;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

@Marshal(name="object")
public class CanvasNode
{
  /**
   * Matches IFMEAutomationNode.NodeType name for name; a constant added on either side needs a
   * case in both convert methods, or that type throws IllegalArgumentException.
   */
  enum ObjectType { Trigger, Scheduler, Workspace, Sender, Annotation, Bookmark, Topic, Aggregator, Log, Filter, Webhook, Template }

  @Marshal(name="position")
  public static class Position
  {
    @ApiModelProperty(value="Object's X position in the canvas", required=true)
    public double x;

    @ApiModelProperty(value="Object's Y position in the canvas", required=true)
    public double y;
  }
  
  @Marshal(name = "port")
  public static class Port
  {
    @ApiModelProperty(value="Port ID", required=true)
    public String id;
    
    @ApiModelProperty(value="Port name", required=true)
    public String name;
    
    /**
     * Null when the port has no event keys, never an empty map, when built by create.
     */
    @ApiModelProperty("Port event keys")
    public Map<String,String> keys;
  }
  
  
  @ApiModelProperty(value = "Object ID", required = true)
  public String id;
  
  @ApiModelProperty(value = "Object name", required = true)
  public String name;

  /**
   * The empty default applies only to beans built without create, because create overwrites it
   * with the source description.
   */
  @ApiModelProperty("Object description")
  public String description = "";

  @ApiModelProperty(value="Object type", required=true)
  public ObjectType type;

  @ApiModelProperty(value="Object position", required=true)
  public Position position;

  /** The 'enabled' state of this item on the automations canvas (true if enabled). */
  @ApiModelProperty(value="Object enabled state", required=true)
  public boolean enabled;
  
  @ApiModelProperty(value="Object ports", required=true)
  public List<Port> ports;
  
  @ApiModelProperty(value="Object parameters", required=true)
  public Map<String,String> parameters;

  /**
   * Names of the parameter keys whose values are encrypted.
   */
  @ApiModelProperty(value="Encrypted parameter keys", required=true)
  public List<String> encrypted;

  @ApiModelProperty(value="Object properties", required=true)
  public Map<String,String> properties;  
  
  /**
   * Lists and maps are copied into new collections, so later changes to the bean do not reach the
   * source node.
   */
  static CanvasNode create(IFMEAutomationNode original)
  {
    CanvasNode node = new CanvasNode();
    node.id = original.getId().toString();
    node.name = original.getName();
    node.description = original.getDescription();
    node.type = convert(original.getType());
    node.position = new Position();
    node.position.x = original.getX();
    node.position.y = original.getY();
    node.enabled = original.getEnabled();
    node.ports = original.getPorts().stream().map(CanvasNode::create).collect(Collectors.toList());
    node.parameters = new HashMap<>(original.getParameters());
    node.encrypted = new ArrayList<>(original.getEncrypted());
    node.properties = new HashMap<>(original.getProperties());
    return node;
  }
  
  private static Port create(IFMEAutomationPort original)
  {
    Port port = new Port();
    port.id = original.getId().toString();
    port.name = original.getName();
    // Example: a port with no keys gets null, while keys {k=v} get a fresh HashMap holding k=v.
    port.keys = (original.getEventKeys().isEmpty()) ? null : new HashMap<>(original.getEventKeys());
    return port;
  }
  
  /**
   * Rebuilds ports and parses the id. parameters, encrypted and properties are handed over as the
   * bean's own objects, not copies. A null ports list or position throws NullPointerException.
   */
  public IFMEAutomationNode original() throws FMEServerException
  {
    List<IFMEAutomationPort> ports = new ArrayList<>();
    for (Port port : this.ports)
    {
      ports.add(create(port));
    }
    UUID id = CoreConnection.toUuid(this.id);
    return new FMEAutomationNode(id, name, description, convert(type), position.x, position.y, enabled, ports, parameters, encrypted, properties);
  }
  
  /**
   * port.keys may be null and is passed on as is.
   */
  private static IFMEAutomationPort create(Port port) throws FMEServerException
  {
    return new FMEAutomationPort(CoreConnection.toUuid(port.id), port.name, port.keys);
  }
  
  private static IFMEAutomationNode.NodeType convert(ObjectType type)
  {
    // Switching on a null type throws NullPointerException, so a node submitted without a type
    // fails here.
    switch (type)
    {
      case Trigger:
        return IFMEAutomationNode.NodeType.Trigger;
      case Scheduler:
        return IFMEAutomationNode.NodeType.Scheduler;
      case Workspace:
        return IFMEAutomationNode.NodeType.Workspace;
      case Sender:
        return IFMEAutomationNode.NodeType.Sender;
      case Annotation:
        return IFMEAutomationNode.NodeType.Annotation;
      case Bookmark:
        return IFMEAutomationNode.NodeType.Bookmark;
      case Topic:
        return IFMEAutomationNode.NodeType.Topic;
      case Aggregator:
        return IFMEAutomationNode.NodeType.Aggregator;
      case Log:
        return IFMEAutomationNode.NodeType.Log;
      case Filter:
        return IFMEAutomationNode.NodeType.Filter;
      case Webhook:
        return IFMEAutomationNode.NodeType.Webhook;
      case Template:
        return IFMEAutomationNode.NodeType.Template;
      // Unreachable while the two enums match one to one.
      default:
        throw new IllegalArgumentException();
    }
  }
  
  /**
   * Reverse mapping used by create; same one-to-one rule as above.
   */
  private static ObjectType convert(IFMEAutomationNode.NodeType type)
  {
    switch (type)
    {
      case Trigger:
        return ObjectType.Trigger;
      case Scheduler:
        return ObjectType.Scheduler;
      case Workspace:
        return ObjectType.Workspace;
      case Sender:
        return ObjectType.Sender;
      case Annotation:
        return ObjectType.Annotation;
      case Bookmark:
        return ObjectType.Bookmark;
      case Topic:
        return ObjectType.Topic;
      case Aggregator:
        return ObjectType.Aggregator;
      case Log:
        return ObjectType.Log;
      case Filter:
        return ObjectType.Filter;
      case Webhook:
        return ObjectType.Webhook;
      case Template:
        return ObjectType.Template;
      default:
        throw new IllegalArgumentException();
    }
  }

}
