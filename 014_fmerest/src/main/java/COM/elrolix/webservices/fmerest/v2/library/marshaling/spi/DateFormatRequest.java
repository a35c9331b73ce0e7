/*
 * Reads the Accept-Date-Format header for each request and builds a SimpleDateFormat from it with
 * the request's locale; callers check isRequested before calling createInstance.
 */
package COM.elrolix.webservices.fmerest.v2.library.marshaling.spi;

import com.sun.jersey.spi.resource.PerRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.core.Context;

@PerRequest  //new instance is created for EVERY REQUEST, request header is also injected
public class DateFormatRequest
{
   public boolean isRequested()
   {
      return dateformat != null;
   }

   /**
    * Each call returns a new formatter, so no instance is shared; without the header the pattern
    * is null and the constructor throws NullPointerException.
    */
   public DateFormat createInstance()
   {
      return new SimpleDateFormat(dateformat, request.getLocale());
   }

   @HeaderParam("Accept-Date-Format")
   private String dateformat;

   @Context
   private HttpServletRequest request;
}
