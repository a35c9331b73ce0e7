/*
 * Pulls an FME token from the request to use as the pre-authenticated principal, first from the
 * fmetoken query parameter and then from the Authorization header. Returning null means this
 * filter supplies no principal.
 */
package COM.elrolix.webservices.fmerest4.security.authentication;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

/**
 * Filter that provides FME Server authentication token authentication
 */
public class FmeTokenAuthenticationFilter extends AbstractPreAuthenticatedProcessingFilter {

    public static final String QUERY_PARAMETER_FME_TOKEN = "fmetoken";
    public static final String AUTHENTICATION_SCHEME_FME_TOKEN = "fmetoken token=";

    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        // Attempt to authenticate with query parameter fmetoken=
        String[] parameters = request.getParameterValues(QUERY_PARAMETER_FME_TOKEN);
        // The query parameter wins over the header, and if it is repeated only the first value is
        // used.
        if (parameters != null && parameters.length > 0)
            return parameters[0];

        // Attempt to authenticate with Authorization: fmetoken token=
        String authorization = request.getHeader("Authorization");
        if (authorization == null)
            return null;

        authorization = authorization.trim();
        // The match is case-sensitive and needs this exact prefix with its single space; for
        // example "fmetoken token=abc" yields "abc", while a header such as "Basic ..." returns
        // null.
        if (!StringUtils.startsWith(authorization, AUTHENTICATION_SCHEME_FME_TOKEN))
            return null;

        return authorization.substring(AUTHENTICATION_SCHEME_FME_TOKEN.length());
    }

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest httpServletRequest) {
        // There is no separate credential, because the token itself serves as the principal.
        return null;
    }
}
