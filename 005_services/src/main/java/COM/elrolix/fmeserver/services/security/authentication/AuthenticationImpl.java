/*
 * Spring authentication token that wraps an IFMEIdentity as its principal, with no authorities and
 * null credentials.
 */
package COM.elrolix.fmeserver.services.security.authentication;

import COM.elrolix.fmeserver.api.IFMEIdentity;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class AuthenticationImpl extends AbstractAuthenticationToken {
    private final IFMEIdentity identity_;
    public AuthenticationImpl(IFMEIdentity identity) {
        super(Collections.emptyList());
        identity_ = identity;
        // Calls the parent setter directly because the override below refuses true. The flag is
        // therefore fixed from the identity at construction.
        super.setAuthenticated(identity_.getIsAuthenticated());
    }
    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return identity_;
    }

    @Override
    public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
        if (isAuthenticated)
            throw new IllegalArgumentException("Forcing authenticated flag to true is disabled");
        super.setAuthenticated(false);
    }

    @Override
    public String getName() {
        return identity_.getUserName();
    }

}
