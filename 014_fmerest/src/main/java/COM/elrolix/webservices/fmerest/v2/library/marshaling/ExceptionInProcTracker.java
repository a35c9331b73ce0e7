package COM.elrolix.webservices.fmerest.v2.library.marshaling;

import com.sun.jersey.spi.resource.PerRequest;

/**
 * A tiny class used to track possible exceptions in the processing of the request
 */
@PerRequest
public class ExceptionInProcTracker
{
    /**
     * Per-request flag marking that an exception is being processed
     */
    public boolean flag;
}
