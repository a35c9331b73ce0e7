package COM.elrolix.fmewebservices;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Get access token for calling Http JobServices.
 *
 */
public class FMEHttpTokenServer 
{

	public FMEHttpTokenServer(FMEHttpServerConnectionInfo connectionInfo)
	{
		this.connectionInfo = connectionInfo;

		StringBuilder sbBaseUri = new StringBuilder();
		sbBaseUri.append(connectionInfo.getUri());
		String uri = sbBaseUri.toString();
		
		int schemeSepIdx = uri.indexOf(":");
		scheme = uri.substring(0, schemeSepIdx);
		
		baseUri = uri.substring(schemeSepIdx + 1, uri.length());
	}
	
	public String getAccessToken() throws FMEWebServiceException
	{
		// A cached token is reused until fewer than 12 hours remain before its expiry.
		if (tokenExpired()) 
		{
			return generateAccessToken();
		}
			
		return cachedToken;
	}

	private boolean tokenExpired()
	{
		if (cachedTokenExpirationDate != null && cachedToken != null)
		{
			long expirationDateMilliseconds = cachedTokenExpirationDate.getTime();
			Date currentDate = new Date();
			long currentDateMilliseconds = currentDate.getTime();
			
			// Integer division truncates; a past expiry gives a negative value and forces a new
			// token.
			long secondsToExpiry = (expirationDateMilliseconds - currentDateMilliseconds) / 1000;
			
			// check if the token has more than expiryFudgeFactorSeconds left. If so just continue to 
			// return the cached token. Otherwise, generate a new one.
			if (secondsToExpiry < expiryFudgeFactorSeconds) 
				return true;
			
			return false;			
		}
		
		return true;
	}
	
	private String generateAccessToken() throws FMEWebServiceException
	{
		StringBuilder ssp = new StringBuilder(baseUri);
		ssp.append("/fmetoken/generate.json?");
		// The multi-argument URI constructor quotes characters not allowed in the scheme-specific
		// part.
		URI uri = buildURI(ssp.toString());
		
		StringBuilder postData = new StringBuilder();
		postData.append("user=" + formEncode(connectionInfo.getUserName()));
		postData.append("&password=" + formEncode(connectionInfo.getPassword()));
		postData.append("&timeunit=day");
		// Requests a token lasting 2 days.
		postData.append("&expiration=2");
		postData.append("&update=true");
		
		Map<String, String> header = new HashMap<String, String>();
		header.put("Accept", "application/json");
		header.put("Content-Type", "application/x-www-form-urlencoded");
		
		FMEHttpResponse response = FMEHttpUtils.post(uri.toString(), 
				header, postData.toString());

		if (response.success()) 
		{
			JSONObject jsonResponse = new JSONObject(response.getResponse());
			JSONObject json = jsonResponse.getJSONObject("serviceResponse");
			cachedToken = json.getString("token");
			
			String expirationDateStr = json.getString("expirationDate");
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
			dateFormat.setTimeZone(TimeZone.getDefault());

			// With a ParsePosition, an unparseable date gives null instead of throwing, and a null
			// date counts as expired on the next call.
			cachedTokenExpirationDate = dateFormat.parse(expirationDateStr, new ParsePosition(0));	
			return cachedToken;
		} 
		else 
		{		
			// Clearing the date makes the next call try again, even though cachedToken still holds
			// the old value.
			cachedTokenExpirationDate = null;
			
			//generate failed, 1:http response code, only available in case of http error, 2:http status msg
			throw new FMEWebServiceException(929037,
					new String[]{String.valueOf(response.getHttpStatus()),response.getHttpReason()});
		}
	}
	
	// encodes a value for the form body; null stays as the text "null"
	private static String formEncode(String value)
	{
		String text = String.valueOf(value);
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Unreachable in practice, since every Java platform must support UTF-8.
			return text;
		}
	}
	
	private URI buildURI(String ssp) throws FMEWebServiceException 
	{
		try 
		{
			return new URI(scheme, ssp, fragment);
		} 
		catch (URISyntaxException e) 
		{
			throw new FMEWebServiceException(e);
		}
	}
	
	private FMEHttpServerConnectionInfo connectionInfo;
	private final String scheme;
	private final String baseUri;
	private final String fragment = null;
	
	/**
	 * 12 * 60 * 60 = 43200 seconds.
	 */
	private static final long expiryFudgeFactorSeconds = 12 * 60 * 60;
	// the token only has granularity of day, and we only have one day left, just generate new one.
	// Realistically we will have a number of days left, thus we will reuse the cached token
	// for as long as possible. We just want to avoid retrieving an already expired token,

	// the cached token and the associated expiration date.
	private Date cachedTokenExpirationDate = null;
	private String cachedToken = null;
}
