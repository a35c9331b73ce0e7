/*
 * Chooses a response format for a request and builds the matching response writer. Both steps go
 * through format, so only the four names in kFormats are recognised, in any letter case, and they
 * come back in lowercase. The class holds no state and cannot be instantiated.
 */
package COM.elrolix.webservices.utility;

import javax.servlet.http.HttpServletRequest;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RawResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;

/**
 * Works out what a request asks of a service and makes its response.
 */
public final class ServiceRequestHelper {
	private static final String[] kFormats = { "json", "xml", "html", "raw" };

	/**
	 * What the request asks for.
	 */
	public static class RequestInfo {
		/** the response format: "json", "xml", "html" or "raw" */
		public final String responseFormat_;

		RequestInfo(String responseFormat) {
			responseFormat_ = responseFormat;
		}
	}

	private ServiceRequestHelper() {
	}

	/**
	 * The response format is the extension of the request's last path segment
	 * (".../generate.json"), else the opt_responseformat parameter, else raw.
	 */
	public static RequestInfo processRequest(HttpServletRequest req) {
		String sURI = req.getRequestURI();
		if (sURI != null) {
			// With no slash in the URI, lastIndexOf gives -1, so the whole URI is the leaf.
			String sLeaf = sURI.substring(sURI.lastIndexOf('/') + 1);
			int nDot = sLeaf.lastIndexOf('.');
			if (nDot >= 0) {
				// An unknown extension such as "report.pdf" does not fail; it falls back to the
				// parameter.
				String sFormat = format(sLeaf.substring(nDot + 1));
				if (sFormat != null) {
					return new RequestInfo(sFormat);
				}
			}
		}
		String sFormat = format(req.getParameter("opt_responseformat"));
		return new RequestInfo(sFormat == null ? "raw" : sFormat);
	}

	private static String format(String s) {
		if (s != null) {
			for (String sFormat : kFormats) {
				// Surrounding spaces are ignored, so " JSON " matches and "json" is returned.
				if (sFormat.equalsIgnoreCase(s.trim())) {
					return sFormat;
				}
			}
		}
		return null;
	}

	/**
	 * A response of the format, with the root element name (JSON and XML).
	 *
	 * @throws ServiceResponseException for a format other than json, xml, html or raw
	 */
	public static IServiceResponse createServiceResponse(String format, String root) throws ServiceResponseException {
		// Normalising first lets "XML" select XMLResponse; the exception still quotes the caller's
		// original text.
		String sFormat = format(format);
		if ("json".equals(sFormat)) {
			return new JSONResponse(root);
		} else if ("xml".equals(sFormat)) {
			return new XMLResponse(root);
		} else if ("html".equals(sFormat)) {
			// HTML and raw responses take no root name.
			return new HTMLResponseXT();
		} else if ("raw".equals(sFormat)) {
			return new RawResponse();
		}
		throw new ServiceResponseException("Unsupported response format: " + format);
	}
}
