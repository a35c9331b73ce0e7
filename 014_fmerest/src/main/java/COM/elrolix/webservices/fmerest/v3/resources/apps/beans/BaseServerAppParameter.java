/*
 * Name and display flags shared by the scalar and list published-parameter beans. The public
 * no-argument constructor and setters let an empty instance be filled field by field. The
 * package-private constructor sets all three at once when the server-app beans copy stored
 * parameters. The value and rawValue are left to the subclasses.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Hide;

@Hide
public abstract class BaseServerAppParameter implements IServerAppParameter
{
  public BaseServerAppParameter() {}
  
  BaseServerAppParameter(String name, boolean showInApp, boolean useDefaultValue)
  {
    _name = name;
    _showInApp = showInApp;
    _useDefaultValue = useDefaultValue;
  }
  
  @Override
  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  @Override
  public boolean getShowInApp()
  {
    return _showInApp;
  }

  public void setShowInApp(boolean showInApp)
  {
    _showInApp = showInApp;
  }

  @Override
  public boolean getUseDefaultValue()
  {
    return _useDefaultValue;
  }
  
  public void setUseDefaultValue(boolean useDefaultValue)
  {
    _useDefaultValue = useDefaultValue;
  }
  
  private String _name;
  private boolean _showInApp;
  private boolean _useDefaultValue;
}
