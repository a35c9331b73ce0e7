/*
 * Returns the caller's identity from the Spring security context and accepts only authentications
 * built as AuthenticationImpl.
 */
package COM.elrolix.fmeserver.services.security.authentication;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.utility.MessageLogger;

import java.util.UUID;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthenticatedUser {

    private final MessageLogger logger_;
    public AuthenticatedUser(MessageLogger logger) {
        logger_ = logger;
    }

    /**
     * The context is read on every call and never cached. No authentication raises an
     * AUTHENTICATION error wrapped in FMEServerRuntimeException, and any other authentication type
     * raises IllegalStateException.
     */
    public IFMEIdentity getIdentity() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof AuthenticationImpl) {
            return (IFMEIdentity) authentication.getPrincipal();
        } else if (authentication == null) {
            throw new FMEServerRuntimeException(new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHENTICATION,
                    logger_.getMessage(MessageConstants.kResCredentialsNotSupplied, new Object[]{})));
        } else {
            throw new IllegalStateException("Unsupported authentication class: " + authentication.toString());
        }
    }
    /**
     * Each of these accessors re-reads the context through getIdentity, so it fails the same way
     * when no supported authentication is present.
     */
    public String getName() {
        return getIdentity().getUserName();
    }

    public UUID getId() {
        return getIdentity().getId();
    }
}
