package COM.elrolix.webservices.fmetoken;

/**
 * RequestParameter matches these parameter names exactly and case-sensitively.
 */
public interface IFMETokenConstants
{
	/**
	 *  Parameter key names for generating Token url 
	 */
	String kTypeGenerate = "generate";
	String kTypeView = "view";
	String kUserID = "user";    
	String kPassword = "password";
	String kExpiration = "expiration";
	String kExpTimeUnit = "timeunit";
	/**
	 * Only the value "true" (case ignored) forces a new token value.
	 */
	String kUpdate = "update";
	// days
	String kDay = "day";
	// hours
	String kHour = "hour";    
	// minute
	String kMinute = "minute"; 
	// second
	String kSecond = "second";
	
	/**
	 * Token response element names 
	 */
	String kElementToken = "token";
	/**
	 * These element names appear in the structured token response, so renaming one changes what
	 * clients parse.
	 */
	String kElementExpDate = "expirationDate";
	String kElementClientAddress = "clientAddress";

	/*
	 * The message for log file 
	 */
	String kServiceDescriptor = "FME Token Service";
	// The service is started
	int kResServiceStarted  = 420000;
	// Request received from client
	int kResRequestReceived = 420001;
	// Missing parameters: request string
	int kResMissingUserPwd = 420002;
	// Post redirected to Get
	int kResPostRedirect = 420003;
	// Service is shut down
	int kResServiceStopped = 420004;
	// Web application deleted or removed
	int kResServiceRemoved = 420005;    
	// generate a token successfully
	int kResTokenGenerated  =420006;
	// Invalid expiration timeout format
	int kResInvalidExpirationFormat = 420007;
	// Existing token null
	int kResExistingTokenNull = 420008;
	// Invalid request
	int kResInvalidRequest = 420009;
	// Token does not exist
	int kResTokenNotFound = 420010;
	// Failed to generate a token 
	int kResFailGenerateToken = 420011;    
}
