/*
 * Extends Spring's Basic authentication filter so that a failed Basic login records its
 * AuthenticationException on the request.
 */
package COM.elrolix.webservices.fmerest4.security.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.WebAttributes;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

/**
 * A customized version of Spring's BasicAuthenticationFilter that makes
 * the returned exception available in a request attribute
 */
public class CustomBasicAuthenticationFilter extends BasicAuthenticationFilter {

    public CustomBasicAuthenticationFilter(AuthenticationManager authenticationManager) {
        super(authenticationManager);
    }

    @Override
    protected void onUnsuccessfulAuthentication(HttpServletRequest request, HttpServletResponse response,
                                                AuthenticationException failed) {
        // Spring calls this hook when the credentials from a Basic Authorization header are
        // rejected; storing the exception under WebAttributes.AUTHENTICATION_EXCEPTION lets later
        // code in the same request read why authentication failed.
        request.setAttribute(WebAttributes.AUTHENTICATION_EXCEPTION, failed);
    }

}
