/*
 * Picks the concrete automation parameter class to build when a marshaling reader meets a
 * parameter object, based on its "type" property. isInstantiable accepts only parameter types read
 * inside an AutomationParameters container. createObject then reads "type" and returns a new
 * instance of the matching class, or BaseParameter as the fallback. The array methods never claim
 * or build anything.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.business;

import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.AutomationParameters;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.BaseParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.ColorParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.DateTimeParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.DropdownParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.FileParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.GeometryParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.IAutomationParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.ListboxParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.NumberParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.TextParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.TreeParameter;

@EntityFactory(classes = IAutomationParameter.class)
public class AutomationParameterObjectFactory implements IObjectFactory {
    @Override
    public boolean isInstantiable(Class<?> type, Object container, IObjectReader objr) {
        // Both conditions must hold: the enclosing object is AutomationParameters, and the
        // requested type is IAutomationParameter or a subtype of it.
        return container instanceof AutomationParameters && IAutomationParameter.class.isAssignableFrom(type);
    }

    @Override
    public Object createObject(Class<?> type, Object container, IObjectReader objr) {
        // Unlike isInstantiable, this does not check the container, so parameter types are built
        // regardless of where they are read. Any other type gets null.
        if (IAutomationParameter.class.isAssignableFrom(type)) {
            String typeProp = objr.getValueAs("type", String.class);
            // The null check is needed because switching on a null String throws
            // NullPointerException. A missing "type" therefore drops through to BaseParameter.
            if (typeProp != null) {
                // Matching is exact and case-sensitive. For example, {"type":"listbox"} yields
                // ListboxParameter, while "Listbox" or "slider" falls back to BaseParameter.
                switch (typeProp) {
                    case "geometry":
                        return new GeometryParameter();
                    case "number":
                        return new NumberParameter();
                    case "datetime":
                        return new DateTimeParameter();
                    case "color":
                        return new ColorParameter();
                    case "dropdown":
                        return new DropdownParameter();
                    case "listbox":
                        return new ListboxParameter();
                    case "tree":
                        return new TreeParameter();
                    case "file":
                        return new FileParameter();
                    case "text":
                        return new TextParameter();
                }
            }
            // Missing or unknown types fall back to the base parameter
            return new BaseParameter();
        } else {
            return null;
        }
    }

    @Override
    public boolean isInstantiable(Class<?> type, Object container, IArrayReader arrr) {
        // Parameters are never claimed as arrays, so createArray's null result is reached only if
        // another caller invokes it directly.
        return false;
    }

    @Override
    public Object createArray(Class<?> type, Object container, IArrayReader arrr) {
        return null;
    }
}
