/*
 * ResourceTypeInfo is a read-only description of a shared resource type, built once through
 * create. It holds the translated type, its description and one IParameter per server parameter,
 * each converted by ParameterFactory. There are no setters, so the only way to change the bean is
 * through the list returned by getProperties.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@Marshal
public class ResourceTypeInfo
{

  private ResourceTypeInfo (IFMESharedResourceType orig)
  {
    // The type comes from the type's name string, translated the same way Resource translates a
    // resource's type.
    type_ = ResourceConstants.translateStringToResourceType(orig.getName());
    typeDescription_ = orig.getDescription();
    for (IFMEParameter parameter : orig.getParameters())
    {
      // Parameters keep the server's order.
      properties_.add(ParameterFactory.createParameter(parameter));
    }
  }

  @ApiModelProperty(
      value = "Type of the shared resource",
      required = true
  )    
  public ResourceConstants.ResourceType getType()
  {
    return type_;
  }

  @ApiModelProperty(
      value = "Description of the resource type",
      required = true
  )   
  public String getDescription()
  {
    return typeDescription_;
  }

  @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
  public List<IParameter> getProperties(){
    
    // Returns the live list, not a copy.
    return properties_;
  }


  /**
   * A null type gives null.
   */
  public static ResourceTypeInfo create(IFMESharedResourceType type)
  {
    if (type == null)
    {
      return null;
    }
    return new ResourceTypeInfo(type);
  }
  private ResourceConstants.ResourceType type_;
  private String typeDescription_;
  private List<IParameter> properties_ = new ArrayList<IParameter>();
}
