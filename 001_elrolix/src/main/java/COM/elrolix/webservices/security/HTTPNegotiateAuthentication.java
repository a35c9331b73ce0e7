/*
 * Carries one round of a Negotiate exchange. validate takes the client's data from the
 * Authorization header, takeAuthData hands it out once, and updateResponse writes the data given
 * to setAuthData into the WWW-Authenticate header. The instance keeps this state between the calls
 * without synchronization.
 */
package COM.elrolix.webservices.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP Negotiate exchange of single sign-on: the client's data comes in the
 * "Authorization: Negotiate DATA" header, the server's goes back in "WWW-Authenticate: Negotiate
 * [DATA]". The data is passed through as it is.
 */
public class HTTPNegotiateAuthentication {
	private static final String kScheme = "Negotiate";

	private String inData_ = null;
	private String outData_ = null;

	/**
	 * True if the request carries Negotiate data, which takeAuthData then hands out.
	 */
	public boolean validate(HttpServletRequest req) {
		// Cleared first so an earlier request's data never stays when this request has none.
		inData_ = null;
		String sHeader = req.getHeader("Authorization");
		if (sHeader != null) {
			sHeader = sHeader.trim();
			// The scheme matches in any case but must be followed by a space, so "NegotiateX" and
			// a bare "Negotiate" are rejected; data of only spaces leaves inData_ null.
			if (sHeader.regionMatches(true, 0, kScheme, 0, kScheme.length()) && sHeader.length() > kScheme.length()
					&& sHeader.charAt(kScheme.length()) == ' ') {
				String sData = sHeader.substring(kScheme.length()).trim();
				if (!sData.isEmpty()) {
					inData_ = sData;
				}
			}
		}
		return inData_ != null;
	}

	/**
	 * The client's data, handed out once.
	 */
	public String takeAuthData() {
		String sData = inData_;
		inData_ = null;
		return sData;
	}

	/**
	 * The server's data to send back to the client.
	 */
	public void setAuthData(String data) {
		outData_ = data;
	}

	/**
	 * Adds the Negotiate header, with the server's data if there is any.
	 */
	public void updateResponse(HttpServletResponse resp) {
		// Without server data the header is just "Negotiate", which asks the client to start the
		// exchange.
		resp.setHeader("WWW-Authenticate", outData_ == null ? kScheme : kScheme + " " + outData_);
	}
}
