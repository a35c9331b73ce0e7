/*
 * Answers authorization questions for the user bound to the current security context and leaves
 * the permission decisions to the authorization provider. Category checks and resource checks
 * share one path. It sends the provider a two-part resource path and a single action, and turns a
 * refusal into an FMEServerException of type AUTHORIZATION. The ownership and sharing helpers
 * compare the caller's identity by ID or by user name. Sharing is allowed to owners or to holders
 * of the ADMIN_SECURITY category.
 */
package COM.elrolix.fmeserver.services.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.FMEServerAuthorizationException;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class AuthorizationService {
    private final AuthenticatedUser authenticatedUser_;
    private final IFMEAuthorizationProvider authorizationProvider_;
    private final MessageLogger logger_;

    public AuthorizationService(AuthenticatedUser authenticatedUser, IFMEAuthorizationProvider authorizationProvider, MessageLogger logger) {
        this.authenticatedUser_ = authenticatedUser;
        this.authorizationProvider_ = authorizationProvider;
        this.logger_ = logger;
    }

    public boolean isSuperUser() {
        return authorizationProvider_.isSuperUser(authenticatedUser_.getIdentity());
    }

    /**
     * Uses the fixed key "category", so authorizeCategory("X", a) checks the path [category, X].
     */
    public void authorizeCategory(String resourceName, String action) throws FMEServerException {
        this.authorize("category", resourceName, action);
    }

    public void authorizeResource(String resourceKey, String resourceName, String action) throws FMEServerException {
        this.authorize(resourceKey, resourceName, action);
    }

    private void authorize(String resourceKey, String resourceName, String action) throws FMEServerException {
        try {
            IFMEIdentity identity = this.authenticatedUser_.getIdentity();
            // A false answer throws inside the try, so the catch below converts it the same way as
            // an exception thrown by the provider itself. Missing authentication surfaces from
            // getIdentity as a runtime exception, which this catch does not handle.
            boolean isPermitted = this.authorizationProvider_.isPermitted(identity, Arrays.asList(resourceKey, resourceName), Collections.singletonList(action));
            if(!isPermitted) {
                throwAuthorizationException(identity, this.logger_);
            }
        } catch (FMEServerAuthorizationException e) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, e.getLocalizedMessage());
        }
    }

    /**
     * Always throws. The message argument falls back from the user name to a fixed text when the
     * identity or its user name is null.
     */
    private static void throwAuthorizationException(IFMEIdentity identity, MessageLogger logger) throws FMEServerAuthorizationException {
        if (identity == null) {
            throw new FMEServerAuthorizationException(logger.getMessage(401932, new Object[]{"null credential identity"}));
        } else if(identity.getUserName() == null) {
            throw new FMEServerAuthorizationException(logger.getMessage(401932, new Object[]{"null credential identity id"}));
        } else {
            throw new FMEServerAuthorizationException(logger.getMessage(401932, new Object[]{identity.getUserName()}));
        }
    }

    /**
     * Compares by UUID and returns false, rather than throwing, when either the identity or the
     * given ID is null.
     */
    public boolean isOwnAccount(UUID modifiedID) {
        IFMEIdentity identity = this.authenticatedUser_.getIdentity();
        if(identity != null && modifiedID != null) {
            return identity.getId().equals(modifiedID);
        }
        return false;
    }

    private static boolean isOwner(IFMEIdentity identity, String owner) {
        if (identity != null && owner != null) {
            return identity.getUserName().equals(owner);
        }
        return false;
    }

    public boolean isShareable(IFMEIdentity identity, String owner, boolean isPermittedToShare) {
        return isPermittedToShare || isOwner(identity, owner);
    }

    /**
     * Any FMEServerException from the provider is treated as not permitted.
     */
    public boolean isPermittedToShare(IFMEIdentity identity) {
        if (identity == null) {
            return false;
        }
        try {
            return this.authorizationProvider_.isCategoryPermitted(identity.getUserName(), "ADMIN_SECURITY");
        } catch (FMEServerException e) {
            return false;
        }
    }

}
