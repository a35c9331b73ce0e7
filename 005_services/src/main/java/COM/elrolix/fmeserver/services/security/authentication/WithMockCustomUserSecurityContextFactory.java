/*
 * Test support that turns a WithMockCustomUser annotation into a security context holding an
 * authenticated AuthenticationImpl. With that context in place, AuthenticatedUser.getIdentity
 * returns the annotation's user.
 */
package COM.elrolix.fmeserver.services.security.authentication;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.IFMEIdentity;

import java.util.Collections;
import java.util.UUID;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.test.context.support.WithSecurityContextFactory;

public class WithMockCustomUserSecurityContextFactory implements WithSecurityContextFactory<WithMockCustomUser> {

    @Override
    public SecurityContext createSecurityContext(WithMockCustomUser withMockCustomUser) {

        // The id must be a valid UUID string, or UUID.fromString throws IllegalArgumentException.
        // The roles are empty and the identity is marked authenticated.
        IFMEIdentity principal = new FMEIdentity(UUID.fromString(withMockCustomUser.id()),
                withMockCustomUser.name(),
                withMockCustomUser.token(),
                Collections.emptyList(),
                true);

        // Returns a fresh context instead of changing the current one.
        SecurityContext context = SecurityContextHolder.createEmptyContext();

        Authentication auth = new AuthenticationImpl(principal);
        context.setAuthentication(auth);
        return context;
    }
}
