/*
 * Builds a REST schema bean from server SchemaProperties. create defines two lambdas and maps
 * createGroup over the group names. createGroup in turn maps createKey over that group's key
 * names, so both lists keep the order the properties return. Descriptions, flags and triggers stay
 * null when the properties have none for a group or key.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.SchemaProperties;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

@Marshal(name = "schema")
public class Schema {

  @ApiModelProperty(value = "Groups of keys", required = true)
  public List<Group> groups;
  
  
  //<editor-fold defaultstate="collapsed" desc="Types">
  @Marshal(name="key-grouping")
  public static class Group {

    @ApiModelProperty(value = "Group name", required = true)
    public String name;
    @ApiModelProperty("Group description")
    public String description;
    @ApiModelProperty(value = "Keys for accessing message parts", required = true)
    public List<Key> keys;
    @ApiModelProperty("Sources that produce keys in this group")
    public List<String> triggers;
  }
  
  @Marshal(name="key")
  public static class Key {
    @ApiModelProperty(value = "Key name", required = true)
    public String name;
    @ApiModelProperty("Key description")
    public String description;
    /**
     * Stays null unless the key has flags. When it is set, it holds exactly the two Type entries.
     */
    @ApiModelProperty("Key flags")
    public Map<Type, Boolean> flags;
    
    enum Type {
      hideEditSchema,
      hideSystemEventEmail
    }
  }
  
  //</editor-fold>

  
  public static Schema create(SchemaProperties schemaProperties) {
    Schema ret = new Schema();
    
    Function<String, Key> createKey = (keyName) -> {
      Key key = new Key();
      
      key.name = keyName;
      // The description lookup returns an Optional, and a missing description becomes null, not an
      // empty string.
      key.description = schemaProperties.getKeyDescription(keyName).orElse(null);
      
      // Only add the flags if they have been specified
      if (schemaProperties.hasFlags(keyName)) {
        key.flags = new HashMap<>();
        key.flags.put(Key.Type.hideEditSchema, schemaProperties.getHideEditSchema(keyName));
        key.flags.put(Key.Type.hideSystemEventEmail, schemaProperties.getHideSystemEventEmail(keyName));
      }
      
      return key;
    };
    
    Function<String, Group> createGroup = (groupName) -> {
      Group group = new Group();
      
      group.name = groupName;
      group.description = schemaProperties.getGroupDescription(groupName).orElse(null);
      
      // Example: if group G lists keys a and b, keys becomes two Key beans named a and b, in that
      // order.
      group.keys = schemaProperties.getKeys(groupName).stream()
              .map(createKey)
              .collect(Collectors.toList());
      
      // Only add triggers if they exist
      // (A group can have multiple triggers)
      if (schemaProperties.hasTriggers(groupName)) {
        group.triggers = schemaProperties.getTriggers(groupName);
      }
      
      return group;
    };
    
    ret.groups = schemaProperties.getGroupNames().stream()
            .map(createGroup)
            .collect(Collectors.toList());
 
    return ret;
  }
}
