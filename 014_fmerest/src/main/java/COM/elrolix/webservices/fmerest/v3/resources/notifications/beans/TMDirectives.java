/*
 * Stores transformation directive values by name in a Hashtable and serves them to
 * AbstractTMDirectives through typed accessors. Each accessor first casts the stored object to its
 * type. If that cast fails, it reads the value as a String and parses it, so values set from
 * string properties still read as numbers or booleans.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.util.BooleanEnum;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.AbstractTMDirectives;

import java.util.Hashtable;
import java.util.Map;

@Marshal
public class TMDirectives extends AbstractTMDirectives
{
    private Map<String,Object> transformationManagerDirectives_;

    public TMDirectives()
    {
        transformationManagerDirectives_ = new Hashtable<String,Object>();
    }

    @Override
    protected Integer iopt(String sKey)
    {
      // Example: "42" stored as a String makes the cast fail, sopt returns "42" and iopt returns
      // 42. A stored value that is neither an Integer nor a String gives null, and a String that
      // is not a number throws NumberFormatException.
      try
      {
          return (Integer)transformationManagerDirectives_.get(sKey);
      }
      catch (ClassCastException e)
      {
          String sVal = sopt(sKey);
          if (sVal != null)
              return Integer.parseInt(sVal);
          return null;
      }
    }

    @Override
    protected Long lopt(String sKey)
    {
      try
      {
          return (Long)transformationManagerDirectives_.get(sKey);
      }
      catch (ClassCastException e)
      {
          String sVal = sopt(sKey);
          if (sVal != null)
              return Long.parseLong(sVal);
          return null;
      }
    }

    @Override
    protected String sopt(String sKey)
    {
        try
        {
            return (String)transformationManagerDirectives_.get(sKey);
        }
        catch (ClassCastException e)
        {
            // A stored non-String value reads as null here, which makes the numeric and boolean
            // fallbacks return null too.
            return null;
        }
    }

    @Override
    protected Boolean bopt(String sKey)
    {
        try
        {
            return (Boolean)transformationManagerDirectives_.get(sKey);
        }
        catch (ClassCastException e)
        {
            String sVal = sopt(sKey);
            if (sVal != null)
                return BooleanEnum.enumOf(sVal).toBool();
            return null;
        }
    }

    @Override
    protected void set(String sKey, Object value)
    {
        // Hashtable rejects null values, so a null value clears the name instead of being stored.
        if (value == null)
            transformationManagerDirectives_.remove(sKey);
        else
            transformationManagerDirectives_.put(sKey, value);
    }

    protected Object get(String sKey)
    {
        return transformationManagerDirectives_.get(sKey);
    }

    @Override
    public String toString()
    {
        return transformationManagerDirectives_.toString();
    }
}
