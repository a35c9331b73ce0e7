/*
 * Converts automation app data between the REST layer's beans and the server Java API types, in
 * both directions, using only static methods and no shared state. The first toJavaApi assembles an
 * API app from separate request fields, wrapping the styling update and each parameter bean in API
 * objects. The three rest-model builders read one API app into a full, a summary or an internal
 * bean. The full and internal beans convert styling through ServerAppSuiteUtils and parameters
 * through the private list converter. The second toJavaApi maps a REST file-type constant to the
 * API constant, or throws UnprocessableEntityException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.utils;

import COM.elrolix.fmeserver.api.apps.FMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.FMEServerAutomationApp;
import COM.elrolix.fmeserver.api.apps.FMEServerAutomationAppParameter;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationAppParameter;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppStyling;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.utils.ServerAppSuiteUtils;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.AutomationAppsResource;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.InternalServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationAppParameter;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationAppSummary;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.UpdateServerAutomationAppParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ServerAutomationAppUtils {

    public static IFMEServerAutomationApp toJavaApi(
            UUID id, String name, String description,
            UUID automationID, String token, String tokenValue,
            UpdateServerAppStyling stylingUpdate, List<String> authorizedRoles, Boolean runImmediately, Collection<UpdateServerAutomationAppParameter> params) {

        // A missing styling update yields null styling instead of a styling object with null
        // fields, and that null is passed straight to the app constructor.
        IFMEServerAppStyling styling = (null != stylingUpdate) ?
                new FMEServerAppStyling(
                        stylingUpdate.getBackgroundColor(),
                        stylingUpdate.getBrowserTitle(),
                        stylingUpdate.getFooterText()) : null;

        // A null parameter collection becomes an empty list, so the API app is never built with a
        // null parameter list.
        List<IFMEServerAutomationAppParameter> parameters = new ArrayList<>();
        if (null != params) {
            for (UpdateServerAutomationAppParameter parameter : params) {
                // Each request parameter becomes one API parameter in the collection's iteration
                // order. Duplicate names are not filtered here.
                parameters.add(new FMEServerAutomationAppParameter(parameter.name, parameter.value, parameter.showInApp));
            }
        }
        // The constructor is positional, so arguments must stay in this order; for example,
        // swapping token and tokenValue would compile but store each in the other's place.
        return new FMEServerAutomationApp(id, name, description, automationID, token, tokenValue, styling, authorizedRoles, runImmediately, parameters);
    }

    public static ServerAutomationApp toRestModel(IFMEServerAutomationApp automationApp) {
        // The full model carries converted styling, the converted parameter list, authorized roles
        // and owner.
        return new ServerAutomationApp(automationApp.getID(), automationApp.getName(), automationApp.getDescription(),
                automationApp.getAutomation(), automationApp.getAutomationID(), automationApp.getTokenID(), automationApp.getToken(),
                automationApp.getExpirationDate(), automationApp.getEnabled(), automationApp.getAutomationEnabled(), ServerAppSuiteUtils.toRestModelStyling(automationApp.getStyling()),
                toRestModel(automationApp.getParameters()), automationApp.getAuthorizedRoles(), automationApp.getOwner(), automationApp.getLastSaveUser(),
                automationApp.getLastSaveDate(), automationApp.isShareable(), automationApp.getRunImmediately());
    }

    public static ServerAutomationAppSummary toSummaryRestModel(IFMEServerAutomationApp automationApp) {
        // The summary has the same fields as the full model except styling and parameters. Neither
        // is read, so listing summaries skips both conversions.
        return new ServerAutomationAppSummary(automationApp.getID(), automationApp.getName(), automationApp.getDescription(),
                automationApp.getAutomation(), automationApp.getAutomationID(), automationApp.getTokenID(), automationApp.getToken(),
                automationApp.getExpirationDate(), automationApp.getEnabled(), automationApp.getAutomationEnabled(),
                automationApp.getAuthorizedRoles(), automationApp.getOwner(), automationApp.getLastSaveUser(),
                automationApp.getLastSaveDate(), automationApp.isShareable(), automationApp.getRunImmediately());
    }

    public static InternalServerAutomationApp toInternalRestModel(IFMEServerAutomationApp automationApp) {
        // The internal model adds the token value ahead of the token ID. It leaves out authorized
        // roles and owner, which the full model includes.
        return new InternalServerAutomationApp(automationApp.getID(), automationApp.getName(), automationApp.getDescription(),
                automationApp.getAutomation(), automationApp.getAutomationID(), automationApp.getTokenValue(), automationApp.getTokenID(), automationApp.getToken(),
                automationApp.getExpirationDate(), automationApp.getEnabled(), automationApp.getAutomationEnabled(), ServerAppSuiteUtils.toRestModelStyling(automationApp.getStyling()),
                toRestModel(automationApp.getParameters()), automationApp.getLastSaveUser(),
                automationApp.getLastSaveDate(), automationApp.isShareable(), automationApp.getRunImmediately());
    }

    /**
     * The compiler picks this overload over the public toRestModel because the argument type is a
     * List, not an app. The list must be non-null. The output keeps the input order.
     */
    private static Collection<ServerAutomationAppParameter> toRestModel(List<IFMEServerAutomationAppParameter> params) {
        Collection<ServerAutomationAppParameter> parameters = new ArrayList<>();
        for (IFMEServerAutomationAppParameter param : params) {
            parameters.add(new ServerAutomationAppParameter(param.getName(), param.getValue(), param.showInApp()));
        }
        return parameters;
    }

    /**
     * Each of the five REST constants maps to the API constant of the same name in upper case; a
     * null fileType makes the switch throw NullPointerException.
     */
    public static IFMEServerAutomationApp.FileType toJavaApi(AutomationAppsResource.ServerAutomationAppFileType fileType)  {
        switch(fileType) {
            case icon:
                return IFMEServerAutomationApp.FileType.ICON;
            case headingimage:
                return IFMEServerAutomationApp.FileType.HEADINGIMAGE;
            case banner:
                return IFMEServerAutomationApp.FileType.BANNER;
            case footer:
                return IFMEServerAutomationApp.FileType.FOOTER;
            case footerbanner:
                return IFMEServerAutomationApp.FileType.FOOTERBANNER;
        }
        // The switch has no default, so Java requires a statement after it. It is reached only for
        // a constant that no case lists, and the client then gets an unprocessable-entity error.
        throw new UnprocessableEntityException("The file type is not valid");
    }
}
