/*
 * Wraps one Apache HttpClient request and the host it is sent to, both built from a URI and a
 * method. The constructor fixes url, target, method and request once. setAuthentication and
 * addHeader then change that same request object in place, before any caller sends it.
 */
package COM.elrolix.web.client;

import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.security.TokenCredential;

import java.net.URI;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;

public abstract class AbstractHTTPRequestFacade {

	public enum RequestMethod {
		GET, POST, DELETE, HEAD
	}
	protected static final Charset UTF8 = Charset.forName("UTF-8");
	protected final java.net.URI url;
	protected final HttpRequest request;
	protected final HttpHost target;
	protected final RequestMethod method;

	/**
	 * GET, HEAD and DELETE carry their parameters in the query string, and only POST returns
	 * false.
	 */
	protected static boolean isQueryStringMethod(final RequestMethod meth) {
		switch (meth) {
		case DELETE:
		case GET:
		case HEAD:
			return true;
		default:
			return false;
		}
	}

	public AbstractHTTPRequestFacade(URI to, RequestMethod meth) {
		super();
		method = meth;
		url = to;
		// A URI with no explicit port gives -1, which HttpHost treats as the default port for the
		// scheme.
		target = new HttpHost(url.getHost(), url.getPort(), url.getScheme());
		switch (method) {
		case DELETE:
			request = new HttpDelete(url);
			break;
		case GET:
			request = new HttpGet(url);
			break;
		case HEAD:
			request = new HttpHead(url);
			break;
		case POST:
			request = new HttpPost(url);
			break;
		default:
			throw new IllegalArgumentException("Supported methods: POST, GET, HEAD, DELETE");
		}
	}

	public void setAuthentication(final Credential credential) {
		if (credential instanceof BasicCredential) {
			String sUser = credential.username();
			String sPass = ((BasicCredential) credential).password();
			// For user "a" and password "b", the text "a:b" encodes to "YTpi". setHeader replaces
			// any Authorization header set earlier.
			request.setHeader("Authorization", "Basic " + new String(Base64.encodeBase64((sUser + ':' + sPass).getBytes(UTF8)), UTF8));
		}
		else if (credential instanceof TokenCredential) {
			// addHeader appends and keeps any Authorization header already present. Credential
			// types other than these two add nothing.
			request.addHeader("Authorization", "fmetoken token=" + ((TokenCredential) credential).token());
		}
	}

	public URI getURL() {
		return url;
	}
	
	public void addHeader(String sKey, String sValue) {
		request.addHeader(sKey, sValue);
	}
}
