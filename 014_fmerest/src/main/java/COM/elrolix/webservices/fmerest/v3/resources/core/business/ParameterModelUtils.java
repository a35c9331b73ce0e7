/*
 * Turns workspace property records into published-parameter beans. Each public method first sorts
 * the caller's list in place by numeric global id, then reads the gui attributes of every
 * property, maps its gui type to an options-config category, builds an FMEParameter and wraps it
 * through ParameterFactory. The literal variant also passes whether the property is marked
 * LITERAL.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import COM.elrolix.fmeserver.api.FMEParameter;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import java.util.ArrayList;
import java.util.List;

public class ParameterModelUtils
{
    /**
     * Strips the _OR_ATTR and _ENCODED markers before matching, so FILENAME_OR_ATTR becomes
     * FILENAME and maps to FILEFILTER_CONFIG; any type not listed returns DEFAULT.
     */
    private static String getOptionsType(String fullType)
    {
        // A null type throws NullPointerException here.
        String type = fullType.replace("_OR_ATTR", "");
        type = type.replace("_ENCODED", "");

        switch (type)
        {
            case "FILENAME":
            case "MULTIFILE":
            case "FILENAME_MUSTEXIST":
            case "FILE":
            case "FILE_OR_ATTR":
            case "FILE_OR_URL":
                return "FILEFILTER_CONFIG";

            case "CHOICE":
            case "STRING_OR_CHOICE":
            case "INT_OR_CHOICE":
            case "FLOAT_OR_CHOICE":
            case "ACTIVECHOICE":
            case "LOOKUP_CHOICE":
            case "CHECKBOX":
            case "ACTIVECHECKBOX":
            case "ACTIVEGROUP":
            case "ACTIVECHECK":
            case "RANGE_SLIDER":
            case "LISTBOX_SERVERTOPICS":
            case "TEXT_EDIT_OR_NUM_MULTI_FEATURE":
            case "GUI_LINE_TABLE":
                return "SINGLECHOICE_CONFIG";

            case "LISTBOX":
            case "LOOKUP_LISTBOX":
            case "FEATURE_TYPES":
                return "MULTICHOICE_CONFIG";

            case "OAUTH":
                return "OAUTH_CONFIG";

            case "NAMED_DB_CONNECTION":
                return "DBNAMEDCONNECTION_CONFIG";

            default:
                return "DEFAULT";
        }
    }

    public static List<IParameter> getParametersWithLiteral(List <IFMEProperty> props)
    {
        // Sorting mutates the caller's list, which must therefore be modifiable, and makes the
        // output follow global-id order.
        sortProperties(props);

        List<IParameter> parameters = new ArrayList<IParameter>();
        for (IFMEProperty property : props)
        {
            // Exact, case-sensitive comparison: only the value OPTIONAL marks the parameter
            // optional.
            boolean optional = property.getAttribute("gui_flags").equals("OPTIONAL");
            // Likewise, only the exact value LITERAL marks the parameter literal.
            boolean literal  = property.getAttribute("gui_param").equals("LITERAL");
            IFMEParameter param = createParameter(property, optional);
            parameters.add(ParameterFactory.createParameterLiteral(param, literal));
        }
        return parameters;
    }

    public static List<IParameter> getParameters(List <IFMEProperty> props)
    {
        sortProperties(props);

        List<IParameter> parameters = new ArrayList<IParameter>();
        for (IFMEProperty property : props)
        {
            boolean optional = property.getAttribute("gui_flags").equals("OPTIONAL");
            // Same per-property steps as above, minus the literal flag.
            parameters.add(ParameterFactory.createParameter(createParameter(property, optional)));
        }
        return parameters;
    }

    private static IFMEParameter createParameter(IFMEProperty property, boolean isOptional)
    {
        String name = property.getName();
        // gui_type is used twice: as the parameter type and, through getOptionsType, to choose the
        // options category that the raw gui_config text belongs to.
        String type = property.getAttribute("gui_type");
        String defaultValue = property.getValue();
        String description = property.getAttribute("gui_label");
        String options = property.getAttribute("gui_config");
        String optionsType = getOptionsType(type);

        return new FMEParameter(name, type, defaultValue, description, optionsType, options, true, isOptional);
    }

    /**
     * Orders by fme_global_id as an integer, so 3 comes before 10, the reverse of string order. A
     * missing or non-numeric id sorts after all numbered properties.
     */
    private static void sortProperties(List <IFMEProperty> props)
    {
        props.sort((IFMEProperty left, IFMEProperty right)-> {
            // Integer.compare avoids the overflow a subtraction would hit when comparing MAX_VALUE
            // with a negative id; List.sort is stable, so properties with equal ids keep their
            // input order.
            return Integer.compare(globalId(left), globalId(right));
        });
    }

    private static int globalId(IFMEProperty property)
    {
        try {
            // Values such as " 7" with a space or 2.0 fail to parse and therefore also sort last.
            return Integer.parseInt(property.getAttribute("fme_global_id"));
        } catch (NullPointerException | NumberFormatException e) {
            //fme_global_id missing or not a number; sort last
            return Integer.MAX_VALUE;
        }
    }

}
