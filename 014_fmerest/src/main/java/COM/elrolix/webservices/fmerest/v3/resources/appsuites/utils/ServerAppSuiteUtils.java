/*
 * Converts app suite data between REST beans and the Java API model, in both directions. Incoming
 * updates go through the first toJavaApi, which builds an FMEServerAppSuite and numbers its links
 * by list order. Outgoing data goes through toRestModel or toInternalRestModel, which share the
 * private link and styling converters. Two more toJavaApi overloads map REST file-type enum values
 * to Java API file types and throw UnprocessableEntityException for any value they do not list.
 * All methods are static and keep no state.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.utils;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.FMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.FMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.FMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppStyling;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuiteStyling;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerAppStyling;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.AppSuitesResource;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.InternalServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuiteLink;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuiteLinkType;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.UpdateServerAppSuiteLink;

import java.util.ArrayList;
import java.util.List;

public class ServerAppSuiteUtils {

    public static IFMEServerAppSuite toJavaApi(String name, String description, boolean requireAuth,
        List<String> authorizedRoles,
        UpdateServerAppStyling stylingUpdate,
        List<UpdateServerAppSuiteLink> linksUpdate
    ) throws FMEServerException {

        // The list is created even when no links are sent, so the suite always gets a list, never
        // null.
        List<IFMEServerAppSuiteLink> links = new ArrayList<>();

        if (linksUpdate != null) {
            // Positions start at 1 and follow the order of the update list, so three links get
            // positions 1, 2 and 3.
            int position = 1;
            for (UpdateServerAppSuiteLink link : linksUpdate) {
                links.add(new FMEServerAppSuiteLink(
                    CoreConnection.toUuid(link.id),
                    link.tooltip,
                    link.label,
                    link.link,
                    ServerAppSuiteLinkType.toJavaApiType(link.type),
                    position));
                position++;
            }
        }

        // Styling stays null when the request has none. Only background color, browser title and
        // footer text carry over; image flags are not part of the update.
        FMEServerAppStyling styling = null;
        if (stylingUpdate != null) {
            styling = new FMEServerAppStyling(stylingUpdate.getBackgroundColor(),
                stylingUpdate.getBrowserTitle(), stylingUpdate.getFooterText());
        }

        return new FMEServerAppSuite(name,
            description, requireAuth, authorizedRoles, links, styling);
    }

    /**
     * Builds the full response bean, including roles, owner, last save user and date, and the
     * shareable flag. The suite is read directly, so it must not be null.
     */
    public static ServerAppSuite toRestModel(IFMEServerAppSuite suite) {
        return new ServerAppSuite(suite.getName(), suite.getDescription(), toRestModel(suite.getLinks()),
            toRestModelSuiteStyling(suite.getStyling()), suite.requireAuthentication(), suite.getAuthorizedRoles(),
            suite.getOwner(), suite.getLastSaveUser(), suite.getLastSaveDate(), suite.isShareable());
    }

    /**
     * The internal bean carries only name, description, links, styling and the authentication
     * flag, with no roles, owner or save details.
     */
    public static InternalServerAppSuite toInternalRestModel(IFMEServerAppSuite suite) {
        return new InternalServerAppSuite(suite.getName(), suite.getDescription(), toRestModel(suite.getLinks()),
            toRestModelSuiteStyling(suite.getStyling()), suite.requireAuthentication());
    }

    private static List<ServerAppSuiteLink> toRestModel(List<IFMEServerAppSuiteLink> javaApiLinks) {
        // Null in gives null out, unlike toJavaApi, which always builds a list; an empty list
        // gives an empty list. List order is kept, ids become strings and positions are not
        // copied.
        List<ServerAppSuiteLink> links = null;
        if (javaApiLinks != null) {
            links = new ArrayList<>();
            for (IFMEServerAppSuiteLink link : javaApiLinks) {
                links.add(new ServerAppSuiteLink(link.getID().toString(), link.getTooltip(), link.getLabel(), link.getLink(),
                    ServerAppSuiteLinkType.toRestModelType(link.getLinkType()), link.hasLinkImage()));
            }
        }
        return links;
    }

    /**
     * Unlike the suite styling converter, this hands the whole styling object to the
     * ServerAppStyling constructor.
     */
    public static ServerAppStyling toRestModelStyling(IFMEServerAppStyling javaApiStyling) {
        return javaApiStyling != null ? new ServerAppStyling(javaApiStyling) : null;
    }

    /**
     * The styling of an app suite as the suite beans show it; null in gives null out.
     */
    private static ServerAppSuiteStyling toRestModelSuiteStyling(IFMEServerAppStyling javaApiStyling) {
        return javaApiStyling == null ? null : new ServerAppSuiteStyling(javaApiStyling.getBackgroundColor(),
            javaApiStyling.getBrowserTitle(), javaApiStyling.getFooterText(), javaApiStyling.hasHeadingImage(),
            javaApiStyling.hasIcon(), javaApiStyling.hasBannerImage(), javaApiStyling.hasFooterImage(),
            javaApiStyling.hasFooterBannerImage());
    }

    /**
     * Each listed REST value maps to the matching constant; for example, banner becomes
     * FileType.BANNER.
     */
    public static IFMEServerAppSuite.FileType toJavaApi(AppSuitesResource.ServerAppSuiteFileType fileType) {
        switch (fileType) {
        case icon:
            return IFMEServerAppSuite.FileType.ICON;
        case headingimage:
            return IFMEServerAppSuite.FileType.HEADINGIMAGE;
        case banner:
            return IFMEServerAppSuite.FileType.BANNER;
        case footer:
            return IFMEServerAppSuite.FileType.FOOTER;
        case footerbanner:
            return IFMEServerAppSuite.FileType.FOOTERBANNER;
        // Reached by any enum constant not listed above.
        default:
            throw new UnprocessableEntityException("The file type is not valid");
        }
    }

    /**
     * Only image is accepted here; every other value ends in UnprocessableEntityException.
     */
    public static IFMEServerAppSuiteLink.FileType toJavaApi(AppSuitesResource.ServerAppSuiteLinkFileType fileType) {
        switch (fileType) {
        case image:
            return IFMEServerAppSuiteLink.FileType.IMAGE;
        default:
            throw new UnprocessableEntityException("The file type is not valid");
        }
    }
}
