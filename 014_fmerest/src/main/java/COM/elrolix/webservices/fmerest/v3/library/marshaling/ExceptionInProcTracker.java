package COM.elrolix.webservices.fmerest.v3.library.marshaling;

import com.sun.jersey.spi.resource.PerRequest;

/**
 * Per-request holder for a single flag.
 */
@PerRequest
public class ExceptionInProcTracker {
	/**
	 * A new instance is made per request, so the flag starts false for each request.
	 */
	public boolean flag;
}
