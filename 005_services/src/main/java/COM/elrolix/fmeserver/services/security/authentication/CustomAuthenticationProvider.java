/*
 * Spring authentication provider that checks username/password requests and pre-authenticated
 * token requests against the server's AuthenticationManager. It returns an AuthenticationImpl that
 * wraps the resulting identity. The supports method decides which request types reach
 * authenticate, authenticateHelper picks the manager call by request type, and a LoginException
 * becomes BadCredentialsException.
 */
package COM.elrolix.fmeserver.services.security.authentication;

import COM.elrolix.fmeserver.api.FMEIdentity;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;

import javax.security.auth.login.LoginException;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

@Component
public class CustomAuthenticationProvider implements AuthenticationProvider {
    private final AuthenticationManager authenticationManager_;

    public CustomAuthenticationProvider(AuthenticationManager authenticationManager) {
        this.authenticationManager_ = authenticationManager;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        try {
            var userInfo = authenticateHelper(authentication);
            // The identity is built with the authenticated flag set to true, and
            // AuthenticationImpl copies that into its own flag.
            IFMEIdentity identity = new FMEIdentity(userInfo.id_, userInfo.userName_, userInfo.token_, userInfo.roles_, true);
            return new AuthenticationImpl(identity);
        } catch (LoginException e) {
            throw new BadCredentialsException(e.getLocalizedMessage());
        }
    }

    private AuthenticationManager.UserInfo authenticateHelper(Authentication authentication)  throws LoginException {
        if (authentication instanceof UsernamePasswordAuthenticationToken) {
            var username = authentication.getName();
            // The password comes from calling toString on the credentials, so the credentials
            // object must not be null.
            var password = authentication.getCredentials().toString();
            return authenticationManager_.authenticate(username, password);
        } else if (authentication instanceof PreAuthenticatedAuthenticationToken) {
            var token = authentication.getPrincipal().toString();
            // A pre-authenticated request carries the token as its principal.
            return authenticationManager_.authenticateToken(token, "");
        } else {
            // BadCredentialsException is unchecked, so it passes the LoginException catch in
            // authenticate unchanged.
            throw new BadCredentialsException("Unsupported authentication class: " + authentication.toString());
        }
    }

    @Override
    public boolean supports(Class<?> aClass) {
        // Uses exact class equality, so subclasses of either token type are not accepted.
        return aClass.equals(UsernamePasswordAuthenticationToken.class) || aClass.equals(PreAuthenticatedAuthenticationToken.class);
    }
}
