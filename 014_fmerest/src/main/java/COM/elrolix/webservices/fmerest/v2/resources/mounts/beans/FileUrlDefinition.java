/*
 * Holds the named parameters used to generate a file URL, exposed both as a marshalable collection
 * and as a name-to-value map.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Marshal(name = "fileUrlDefinition")
@ApiModel("FileUrlDefinition")
public class FileUrlDefinition
{
  private ArrayList<SimpleParameter> parameters_ = new ArrayList<SimpleParameter>();

  @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "Parameters to generate URL", required = true)
  public Collection<SimpleParameter> getParameters()
  {
    return parameters_;
  }

  /**
   * Appends to the existing parameters rather than replacing them, so calling it twice keeps both
   * sets.
   */
  public void setParameters(Collection<SimpleParameter> parameters)
  {
    parameters_.addAll(parameters);
  }

  @Hide
  public Map<String, String> getParametersMap()
  {
    // Built fresh on each call; if two parameters share a name, the later one in the list wins
    // because put overwrites.
    Map<String, String> parameters = new HashMap<String, String>();

    for (SimpleParameter param : parameters_)
    {
      parameters.put(param.getName(), param.getValue());
    }
    return parameters;
  }
}
