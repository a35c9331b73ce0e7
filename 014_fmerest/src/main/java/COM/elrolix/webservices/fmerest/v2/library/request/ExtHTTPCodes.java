package COM.elrolix.webservices.fmerest.v2.library.request;

//consts with additional http status codes
public class ExtHTTPCodes
{
   /**
    * Status codes from WebDAV, outside the basic HTTP set.
    */
   public static final int XSC_UNPROCESSABLE_ENTITY = 422;
   public static final int XSC_MULTI_STATUS = 207;
}
