/*
 * Checks an identity's permissions through an authorization provider. authorize asks the provider
 * about one permission on a type and resource pair, and it turns every denial into an
 * FMEServerException of type AUTHORIZATION, which the exception handler maps to 403. isShareable
 * and isPermittedToShare together decide sharing: either permission in the security-admin category
 * or ownership by identity ID.
 */
package COM.elrolix.webservices.fmerest4.common.utils;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.FMEServerAuthorizationException;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.utility.MessageLogger;

import java.util.Arrays;
import java.util.Collections;

public class AuthorizationUtils
{
    public static void authorize(
            IFMEAuthorizationProvider provider,
            IFMEIdentity identity,
            String resourceType,
            String resource,
            String permission,
            MessageLogger logger)
            throws FMEServerException
    {
        try
        {
            boolean authorized =
                    provider.isPermitted(
                            identity,
                            Arrays.asList(resourceType, resource),
                            Collections.singletonList(permission));

            if (!authorized)
            {
                // The helper always throws FMEServerAuthorizationException; the catch below
                // rewraps it, so the caller's exception carries the logger message built from the
                // identity.
                throwAuthorizationException(identity, logger);
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, "Not allowed.");
            }
        }
        catch (FMEServerAuthorizationException e)
        {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, e.getLocalizedMessage());
        }
    }

    private static boolean isOwner(IFMEIdentity identity, String ownerName)
    {
        // A null identity or a null owner name means not owner; otherwise the identity ID must
        // equal the owner name exactly, case included.
        if (identity != null && ownerName != null)
        {
            return identity.getID().equals(ownerName);
        }

        return false;
    }

    // for some operations, standard of ownership OR security administrator is used to
    // determine permission.
    public static boolean isShareable(IFMEIdentity identity, String ownerName, boolean isPermittedToShare)
    {
        return isPermittedToShare || isOwner(identity, ownerName);
    }

    public static boolean isPermittedToShare(IFMEAuthorizationProvider authorizationProvider, IFMEIdentity identity)
    {
        if (identity == null)
            return false;

        try
        {
            return authorizationProvider.isCategoryPermitted(identity.getID(), "ADMIN_SECURITY");
        }
        catch (FMEServerException e)
        {
            return false;
        }
    }

    private static void throwAuthorizationException(IFMEIdentity identity, MessageLogger logger)
            throws FMEServerAuthorizationException
    {
        // Picks the message argument: a fixed text when the identity or its ID is null, so an
        // absent ID is never used, and otherwise the ID itself.
        if (identity == null)
        {
            throw new FMEServerAuthorizationException(logger.getMessage(
                    401932,
                    "null credential identity"));
        }
        else if (identity.getID() == null)
        {
            throw new FMEServerAuthorizationException(logger.getMessage(
                    401932,
                    "null credential identity id"));
        }
        else
        {
            throw new FMEServerAuthorizationException(logger.getMessage(
                    401932,
                    identity.getID()
            ));
        }
    }
}
