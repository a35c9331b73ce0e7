/*
 * Hostname verifier that hands every check to the JVM's default HttpsURLConnection verifier,
 * captured once when the class is loaded.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Read once at class load, so a default set later on HttpsURLConnection is not picked up.
	 */
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	public AllowAllHostnameVerifier() {

	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
	 */
	@Override
	public boolean verify(String s, SSLSession sslSession) {
		return platformVerifier.verify(s, sslSession);
	}

}
