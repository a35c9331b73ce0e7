/*
 * Published parameter whose value is a list of strings, stored as JSON array text.
 * createFromRawValue parses that text into a list and rawValue serializes the list back, so the
 * two round-trip. The server-app beans choose between this type and the scalar one by whether that
 * parsing succeeds.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Hide
@ApiModel(parent = IServerAppParameter.class, value = "Server App List Parameter")
public class ServerAppListParameter extends BaseServerAppParameter
{
  public ServerAppListParameter() {}
  
  ServerAppListParameter(String name, boolean showInApp, boolean useDefaultValue, Collection<String> values)
  {
    super(name, showInApp, useDefaultValue);
    _values = values;
  }
  
  @Marshal
  @ApiModelProperty(value = "List of values for the published parameter", required = true)
  @Wrapped(child="item", dialect = SyntaxDialect.CollectionWrapped)
  public Collection<String> getValue()
  {
    return _values;
  }

  public void setValue(Collection<String> value)
  {
    _values = value;
  }
  
  @Override
  public String rawValue()
  {
    JSONArray json = new JSONArray();
    // Iterates _values directly, so a value list must be set before rawValue is called; for
    // example the items a and b become ["a","b"].
    for (String value : _values)
    {
      json.put(value);
    }
    
    return json.toString();
  }
  
  // Returns null when the raw value is not a JSON array
  static List<String> createFromRawValue(String rawValue)
  {
    // An empty JSON array yields an empty list, not null, so the caller still builds a list
    // parameter.
    List<String> values = new ArrayList<>();
    
    try
    {
      JSONArray json = new JSONArray(rawValue);
      for (int i=0; i<json.length(); i++)
      {
        // Items are read in index order, so the list keeps the array's order.
        values.add(json.getString(i));
      }
      
      return values;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
  
  private Collection<String> _values;
}
