/*
 * Collects name/value pairs in a list and writes them out as a single form-encoded query string.
 */
package COM.elrolix.web.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a request to make, in the order they were added; a name may repeat.
 */
public class RequestInfo {
	private final List<String[]> params_ = new ArrayList<String[]>();

	public void addParam(String sName, String sValue) {
		params_.add(new String[] { sName, sValue });
	}

	public int getParamCount() {
		return params_.size();
	}

	/**
	 * Appends the parameters as a form-encoded query string ("a=1&b=x+y"), without the leading
	 * "?". A null value gives the name alone.
	 */
	public void generateQueryString(StringBuffer sb, Charset charset) throws IOException {
		// Pairs are joined with '&' only among themselves; text already in the buffer is kept, and
		// no separator is added after it. Example: a=1, b="x y" and c=null give "a=1&b=x+y&c".
		boolean bFirst = true;
		for (String[] param : params_) {
			if (!bFirst) {
				sb.append('&');
			}
			bFirst = false;
			sb.append(URLEncoder.encode(param[0], charset.name()));
			if (param[1] != null) {
				sb.append('=');
				sb.append(URLEncoder.encode(param[1], charset.name()));
			}
		}
	}
}
