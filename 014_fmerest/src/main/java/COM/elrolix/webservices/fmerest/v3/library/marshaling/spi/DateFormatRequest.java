/*
 * Holds the Accept-Date-Format header for one request and turns it into a SimpleDateFormat using
 * that pattern and the request's locale. Callers check isRequested before createInstance, because
 * with no header the pattern is null and SimpleDateFormat throws.
 */
package COM.elrolix.webservices.fmerest.v3.library.marshaling.spi;

import com.sun.jersey.spi.resource.PerRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.core.Context;

@PerRequest
public class DateFormatRequest
{
	@HeaderParam( "Accept-Date-Format" )
	private String dateformat;
	
	@Context
	private HttpServletRequest request;
	
	public boolean isRequested()
    {
		return dateformat != null;
    }
	
	public DateFormat createInstance()
    {
		return new SimpleDateFormat( dateformat, request.getLocale() );
    }
}
