/*
 * Names shared by the token service: request parameter names and accepted time units, element tags
 * of structured responses, a service descriptor, and numeric message ids resolved through the
 * resource bundle for log and error text.
 */
package COM.elrolix.webservices.fmetoken;

/**
 * Interface containing constants required by the Token generation service
 */
public interface IFMETokenConstants
{

    // Form parameter name.
    public static final String kUserID = "user";
    public static final String kPassword = "password";
    public static final String kExpiration = "expiration";
    public static final String kExpTimeUnit = "timeunit";
    /**
     * Helper.convertExpToSecond matches day, hour and minute; any other unit, second included, is
     * read as seconds.
     */
    public static final String kDay = "day";
    public static final String kHour = "hour";
    public static final String kMinute = "minute";
    public static final String kSecond = "second";
   
    // Response element tags.
    public static final String kElementToken = "token";
    public static final String kElementExpDate = "expirationDate";
    public static final String kElementExpDateWithTimezone = "expirationDateWithTimeZone";
    /**
     * Seconds from the moment the response is built until the token's expiration date.
     */
    public static final String kElementDuration = "duration";
    public static final String kElementClientAddress = "clientAddress";

    public static final String kServiceDescriptor = "FME Token Service";
    
    // Log Messages.
    public static final int kResServiceStarted = 420000;
    public static final int kResRequestReceived = 420001;
    public static final int kResMissingUserPwd = 420002;
    public static final int kResPostRedirect = 420003;
    public static final int kResServiceStopped = 420004;
    public static final int kResServiceRemoved = 420005;
    /**
     * Logged with the masked token, user name, client address and lifetime in seconds.
     */
    public static final int kResTokenGenerated = 420006;
    public static final int kResInvalidExpirationFormat = 420007;
    public static final int kResTokenNotFound = 420010;    
    public static final int kResFailGenerateToken = 420011;
}
