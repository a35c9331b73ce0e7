/*
 * Reads the "accept" parameter straight from the raw query string and maps a known value to a
 * media type. When a type is found, a wrapped request goes down the chain whose Accept header
 * reports only that type. Anything else, including non-HTTP requests and unknown or missing
 * values, passes through unwrapped.
 */
package COM.elrolix.webservices;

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
 * Lets a client choose the response type with the query parameter "accept" where it cannot set
 * the HTTP Accept header (a browser link, for instance): "?accept=json" is served as if the
 * request had "Accept: application/json". Other values leave the request as it is.
 */
public class AcceptMIMEAdapterFilter implements Filter {

	/** The values of the "accept" query parameter and the media types they stand for. */
	public enum AcceptExtension {
		json("application/json"),
		xml("application/xml"),
		html("text/html"),
		text("text/plain"),
		zip("application/zip"),
		octet("application/octet-stream");

		public final String mime;

		AcceptExtension(String mime) {
			this.mime = mime;
		}
	}

	public static final String kParam_Accept = "accept";

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String sMime = null;
		if (request instanceof HttpServletRequest)
			sMime = mimeOf(queryParameter((HttpServletRequest) request, kParam_Accept));
		// The cast is reached only when sMime is set, and that happens only for an
		// HttpServletRequest.
		chain.doFilter(sMime == null ? request : new AcceptRequest((HttpServletRequest) request, sMime), response);
	}

	/**
	 * The media type the value of the parameter stands for, or null.
	 */
	protected String mimeOf(String sValue) {
		// Names are compared exactly, so "JSON" or " json" give null.
		if (sValue != null)
			for (AcceptExtension e : AcceptExtension.values())
				if (e.name().equals(sValue))
					return e.mime;
		return null;
	}

	/**
	 * The first value of the query string parameter; the request body is not read.
	 */
	static String queryParameter(HttpServletRequest request, String sName) {
		// Parsing the query string here, instead of calling getParameter, means the body of a form
		// POST is not read.
		String sQuery = request.getQueryString();
		if (sQuery == null)
			return null;
		for (String sPair : sQuery.split("&")) {
			int eq = sPair.indexOf('=');
			// Only the first pair with this name counts, and keys are compared as sent, without
			// decoding. A key without '=' gives "", which mimeOf maps to null.
			String sKey = eq < 0 ? sPair : sPair.substring(0, eq);
			if (sKey.equals(sName)) {
				try {
					// "+" decodes to a space. A malformed %-escape makes decode throw, and the
					// method then returns null.
					return java.net.URLDecoder.decode(eq < 0 ? "" : sPair.substring(eq + 1), "UTF-8");
				} catch (IllegalArgumentException e) {
					return null;
				} catch (java.io.UnsupportedEncodingException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** The request with its Accept header replaced. */
	static class AcceptRequest extends HttpServletRequestWrapper {
		private final String mime_;

		AcceptRequest(HttpServletRequest request, String sMime) {
			super(request);
			mime_ = sMime;
		}

		@Override
		public String getHeader(String sName) {
			// The header name is matched without regard to case, as HTTP header names are; every
			// other header comes from the wrapped request.
			return "Accept".equalsIgnoreCase(sName) ? mime_ : super.getHeader(sName);
		}

		@Override
		public Enumeration<String> getHeaders(String sName) {
			return "Accept".equalsIgnoreCase(sName) ? Collections.enumeration(Collections.singletonList(mime_)) : super.getHeaders(sName);
		}
	}
}
