/*
 * Full server-app response that also carries the token's value, built in one pass from an
 * IFMEServerApp. After the base class copies the shared settings, the constructor reads the token
 * value and converts each stored parameter into a list or scalar bean. It then wraps the app's
 * styling. The public fields are marshalled alongside the base getters.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Marshal(name = "serverApp")
public class InternalServerApp extends BaseServerApp
{

  public InternalServerApp(IFMEServerApp app)
  {
    super(app);

    token = app.getTokenValue();
    parameters = new ArrayList<>();
    for ( IFMEServerAppParameter parameter : app.getParameters() )
    {
      // A stored value that parses as a JSON array becomes a list parameter, so ["a","b"] gives a
      // list of two items, while plain text such as abc fails to parse and stays a scalar with its
      // original string.
      List<String> listValues = ServerAppListParameter.createFromRawValue(parameter.getValue());
      if ( listValues != null )
      {
        parameters.add(new ServerAppListParameter(parameter.getName(), parameter.showInApp(), parameter.useDefaultValue(), listValues));
      }
      else
      {
        parameters.add(new ServerAppScalarParameter(parameter.getName(), parameter.showInApp(), parameter.useDefaultValue(), parameter.getValue()));
      }
    }

    styling = new ServerAppStyling(app.getStyling());
  }

  @ApiModelProperty(value = "Token used to run the workspace.", required = true)
  public String token;

  @ApiModelProperty(value = "Parameters configured for running the workspace.")
  @Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
  public Collection<IServerAppParameter> parameters;
  
  @ApiModelProperty(value = "Server App styling.")
  public ServerAppStyling styling;
}
