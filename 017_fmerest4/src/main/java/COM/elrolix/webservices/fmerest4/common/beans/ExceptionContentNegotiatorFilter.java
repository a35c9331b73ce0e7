/*
 * Rewrites only the Accept header that later filters and servlets see, by wrapping the request;
 * all other calls pass to the chain unchanged. The wrapper answers for that header, in any letter
 * case, from both getHeader and getHeaders. Code reading either method therefore sees the same
 * value.
 */
package COM.elrolix.webservices.fmerest4.common.beans;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Lets an error body be written whatever the request accepts. Errors are answered with a JSON
 * ErrorResponse; a request that accepts only, say, text/plain (a job log) would otherwise get no
 * error body at all. The filter adds JSON to the accepted types at the lowest preference, so the
 * content negotiation of a successful answer is unchanged.
 */
public class ExceptionContentNegotiatorFilter implements Filter {
    private static final String kAccept = "Accept";
    /**
     * In HTTP, 0.001 is the lowest non-zero quality value, so every type the client named outranks
     * JSON.
     */
    private static final String kJsonFallback = "application/json;q=0.001";

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Requests that are not HTTP pass through untouched.
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            String accept = httpRequest.getHeader(kAccept);
            // No change is needed when the header is missing or blank, already mentions json, or
            // contains a full wildcard. For example, "text/plain" becomes "text/plain,
            // application/json;q=0.001".
            if (accept != null && !accept.trim().isEmpty() && !accept.contains("json") && !accept.contains("*/*")) {
                request = new JsonFallbackRequest(httpRequest, accept + ", " + kJsonFallback);
            }
        }
        // The chain receives the wrapper when one was made, so everything downstream sees the
        // extended header.
        chain.doFilter(request, response);
    }

    private static class JsonFallbackRequest extends HttpServletRequestWrapper {
        private final String accept_;

        JsonFallbackRequest(HttpServletRequest request, String accept) {
            super(request);
            accept_ = accept;
        }

        @Override
        public String getHeader(String name) {
            return kAccept.equalsIgnoreCase(name) ? accept_ : super.getHeader(name);
        }

        @Override
        public Enumeration<String> getHeaders(String name) {
            // Returns the single combined value, which was built from getHeader, the first Accept
            // value, in place of however many Accept headers the request carried.
            return kAccept.equalsIgnoreCase(name) ? Collections.enumeration(Collections.singletonList(accept_))
                    : super.getHeaders(name);
        }
    }
}
