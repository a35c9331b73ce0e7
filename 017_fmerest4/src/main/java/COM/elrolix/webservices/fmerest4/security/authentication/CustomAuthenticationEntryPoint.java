/*
 * Spring Security calls commence when a request needs sign-in and none succeeded; it picks the
 * message, sets the 401 status and the challenge headers, and only then streams the ErrorResponse
 * as JSON through its own ObjectMapper. The message comes from the request attribute the sign-in
 * path leaves behind, not from the exception passed in.
 */
package COM.elrolix.webservices.fmerest4.security.authentication;

import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.ErrorResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.WebAttributes;
import org.springframework.stereotype.Component;

/**
 * Answers a request that is not signed in: 401, a challenge for each accepted scheme (HTTP basic
 * and fmetoken), and an ErrorResponse body. A failed sign-in gives its reason; no credentials at
 * all give the "credentials not supplied" message.
 */
@Component
public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {
    /**
     * The leading space lets it follow a scheme name directly, giving a header value such as
     * fmetoken realm="Server Authentication".
     */
    private static final String kRealm = " realm=\"Server Authentication\"";

    private final MessageLogger logger_;
    /**
     * An ObjectMapper can be shared across threads once configured, so one instance serves every
     * request.
     */
    private final ObjectMapper mapper_ = new ObjectMapper();

    public CustomAuthenticationEntryPoint(MessageLogger logger) {
        logger_ = logger;
    }

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException authException) throws IOException {
        // Holds the exception stored on the request under the standard attribute, if any; anything
        // that is not an AuthenticationException, null included, falls through to the default
        // message.
        Object failure = request.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
        String message;
        if (failure instanceof AuthenticationException) {
            message = ((AuthenticationException) failure).getLocalizedMessage();
        } else {
            // The message takes no arguments, hence the empty array.
            message = logger_.getMessage(MessageConstants.kResCredentialsNotSupplied, new Object[0]);
        }
        // Status, headers, content type and encoding must all be set before the body is written,
        // because writing to the output stream can commit the response and later header changes
        // would then be lost.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // addHeader, not setHeader, so both challenges are sent as separate WWW-Authenticate
        // headers, fmetoken first and then Basic.
        response.addHeader("WWW-Authenticate", "fmetoken" + kRealm);
        response.addHeader("WWW-Authenticate", "Basic" + kRealm);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding("UTF-8");
        // Serialises the body straight onto the servlet output stream as JSON, in UTF-8.
        mapper_.writeValue(response.getOutputStream(), new ErrorResponse(message));
    }
}
