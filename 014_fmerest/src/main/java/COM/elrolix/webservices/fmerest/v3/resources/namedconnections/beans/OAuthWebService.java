/*
 * Holds the REST representation of an OAuth web service: general web-service metadata plus OAuth 2
 * client settings, kept in plain mutable fields behind getters and setters that the marshalling
 * and Swagger annotations expose. The static create method builds an instance from an
 * IFMEOAuthV2Service. It copies scalar values one by one, pairs the source's parallel prior-client
 * lists into PriorClient objects, and turns its header maps into SimpleProperty lists. validate
 * then checks the required fields and appends a Problem to the caller's list for each one that is
 * missing or blank.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Setters store whatever they are given without checks or copies, so a bean can hold incomplete or
 * blank values until validate is run against it.
 */
@Marshal(name = "oauthWebService")
@ApiModel(value = "OAuth Web Service", parent = IWebService.class)
public class OAuthWebService implements IWebService {
	// base on IFMEWebService
	private String type_;  
	private String description_;
	private NamedConnectionConstants.WebServiceConnectionType category_;
	private String helpUrl_;
	private String sourceWebServiceName_;
	private boolean isDerivedWebService_;
	private boolean isInstalledWebService_;
	private String markdownDescription_;
	private String connectionDescription_;
	private String markdownConnectionDescription_;
	/**
	 * Starts as true, so a bean built with the no-arg constructor and never updated reports
	 * certificate verification as on by default; create overwrites it from the source.
	 */
	private boolean verifySslCert_ = true;
	private String packagePublisher_;
	private String packageName_;
	private boolean isPackage_;

	// base on IFMEOAuthv2Service
	private String clientID_;
	private String clientSecret_;
	private String authorizationUrl_;
	private String authCodeForTokenURL_;
	private String tokenRefreshUrl_;
	private String tokenRefreshRequestFormat_;
	private String redirectUri_;
	private boolean supportHeaderAuthorization_;
	private boolean supportQueryStringAuthorization_;
	/**
	 * Starts as true, which makes validate demand a non-blank client secret unless a setter or
	 * create turns the flag off.
	 */
	private boolean clientSecretRequired_ = true;
	private String apiTokenItemName_;
	private String userAgent_;

	/**
	 * Each header is a name/value pair; create fills these lists in the iteration order of the
	 * source's maps.
	 */
	private List<SimpleProperty> authCodeForTokenHeaders_;
	private List<SimpleProperty> tokenRefreshHeaders_;

	/**
	 * Each element pairs the id, secret and state found at the same index of the source's three
	 * parallel lists.
	 */
	private List<PriorClient> priorClients_;
	
	private String pkceCodeChallengeMethod_;
	/**
	 * A primitive int, so a bean whose length was never set reports 0 rather than null.
	 */
	private int pkceCodeVerifierLength_;
	private String  authCodeForTokenRequestFormat_;

	/**
	 * The three lists start empty rather than null, so the getters on a fresh bean return empty
	 * lists; the setters can still replace them with any list, including null.
	 */
	public OAuthWebService() {
		authCodeForTokenHeaders_ = new ArrayList<SimpleProperty>();
		tokenRefreshHeaders_ = new ArrayList<SimpleProperty>();
		priorClients_ = new ArrayList<PriorClient>();		
	}

	@Override
	public String getType()
	{
		return type_;
	}
	public void setType(String type) { type_ = type; }

	@Override
	public String getDescription() { return description_; }
	public void setDescription(String description) { description_ = description; }

	@Override
	public NamedConnectionConstants.WebServiceConnectionType getCategory() { return category_; }
	public void setCategory(NamedConnectionConstants.WebServiceConnectionType category) { category_ = category; }

	@Override
	public String getHelpUrl() { return helpUrl_; }
	public void setHelpUrl(String helpUrl) { helpUrl_ = helpUrl; }

	@Override
	public String getSourceWebServiceName() { return sourceWebServiceName_; }
	public void setSourceWebServiceName(String sourceWebServiceName) { sourceWebServiceName_ = sourceWebServiceName; }

	@Override
	public boolean getIsDerivedWebService() { return isDerivedWebService_; }
	public void setIsDerivedWebService(boolean isDerivedWebService) { isDerivedWebService_ = isDerivedWebService; }

	@Override
	public boolean getIsInstalledWebService() { return isInstalledWebService_; }
	public void setIsInstalledWebService(boolean isInstalledWebService) { isInstalledWebService_ = isInstalledWebService; }

	@Override
	public String getMarkdownDescription() { return markdownDescription_; }
	public void setMarkdownDescription(String markdownDescription) { markdownDescription_ = markdownDescription; }

	@Override
	public String getConnectionDescription() { return connectionDescription_; }
	public void setConnectionDescription(String connectionDescription) { connectionDescription_ = connectionDescription; }

	@Override
	public String getMarkdownConnectionDescription() { return markdownConnectionDescription_; }
	public void setMarkdownConnectionDescription(String markdownConnectionDescription) { markdownConnectionDescription_ = markdownConnectionDescription; }

	/**
	 * The getter and setter use the name verifySslCertificateDefault but read and write
	 * verifySslCert_.
	 */
	@Override
	public boolean getVerifySslCertificateDefault() { return verifySslCert_; }
	public void setVerifySslCertificateDefault(boolean verifySslCertDefault) { verifySslCert_ = verifySslCertDefault; }

	@Override
	public String getPackagePublisher() { return packagePublisher_; }
	public void setPackagePublisher(String packagePublisher) { packagePublisher_ = packagePublisher; }

	@Override
	public String getPackageName() { return packageName_; }
	public void setPackageName(String packageName) { packageName_ = packageName; }

	@Override
	public boolean getIsPackage() { return isPackage_; }
	public void setIsPackage(boolean isPackage) { isPackage_ = isPackage; }

	/**
	 * The required flag here only documents the API model; validate is what actually reports a
	 * blank client ID.
	 */
	@ApiModelProperty(value = "The client ID for this web service", required = true)
	public String getClientID() { return clientID_; }
	public void setClientID(String clientID) { clientID_ = clientID; }

	@ApiModelProperty(value = "The client secret for this web service")
	public String getClientSecret() { return clientSecret_; }
	public void setClientSecret(String clientSecret) { clientSecret_ = clientSecret; }

	@ApiModelProperty(value = "The authorization URL for this web service", required = true)
	public String getAuthorizationUrl() { return authorizationUrl_; }
	public void setAuthorizationUrl(String authorizationUrl) { authorizationUrl_ = authorizationUrl; }

	@ApiModelProperty(value = "The URL to send a post request to exchange the authorization code for a refresh/access token for this web service", required = true)
	public String getAuthCodeForTokenUrl() { return authCodeForTokenURL_; }
	public void setAuthCodeForTokenUrl(String url) { authCodeForTokenURL_ = url; }

	/**
	 * Marked not required, and validate does not check it, so a null refresh URL passes
	 * validation.
	 */
	@ApiModelProperty(value = "The URL to send a POST request to refresh the token for this web service", required = false)
	public String getTokenRefreshUrl() { return tokenRefreshUrl_; }
	public void setTokenRefreshUrl(String url) { tokenRefreshUrl_ = url; }

	@ApiModelProperty("The format of the POST call sent to refresh a token for this web service")
	public String getTokenRefreshRequestFormat() { return tokenRefreshRequestFormat_; }
	public void setTokenRefreshRequestFormat(String accessTokenRequestFormat) { tokenRefreshRequestFormat_ = accessTokenRequestFormat; }

	@ApiModelProperty("The redirect URI for this web service")
	public String getRedirectUri() { return redirectUri_; }
	public void setRedirectUri(String redirectUri) { redirectUri_ = redirectUri; }

	@ApiModelProperty("Indicates if the web service supports bearer tokens in the HTTP header")
	public boolean getSupportHeaderAuthorization() { return supportHeaderAuthorization_; }
	public void setSupportHeaderAuthorization(boolean supportHeaderAuthorization) { supportHeaderAuthorization_ = supportHeaderAuthorization; }

	@ApiModelProperty("Indicates if the web service supports access token strings in the URL")
	public boolean getSupportQueryStringAuthorization() { return supportQueryStringAuthorization_; }
	public void setSupportQueryStringAuthorization(boolean supportQueryStringAuthorization) { supportQueryStringAuthorization_ = supportQueryStringAuthorization; }

	/**
	 * validate reads this flag to decide whether clientSecret_ must be non-blank.
	 */
	@ApiModelProperty("Indicates if the client secret is required for the web service")
	public boolean getClientSecretRequired() { return clientSecretRequired_; }
	public void setClientSecretRequired(boolean clientSecretRequired) { clientSecretRequired_ = clientSecretRequired; }

	@ApiModelProperty("The name of the key specifying the token used in the header or query string")
	public String getApiTokenItemName() { return apiTokenItemName_; }
	public void setApiTokenItemName(String apiTokenItemName) { apiTokenItemName_ = apiTokenItemName; }

	@ApiModelProperty("The user agent associated with this web service")
	public String getUserAgent() { return userAgent_; }
	public void setUserAgent(String userAgent) { userAgent_ = userAgent; }

	@ApiModelProperty("The header map used for posts to exchange the auth code for a access/refresh token")
	public List<SimpleProperty> getAuthCodeForTokenHeaders() { return authCodeForTokenHeaders_; }
	public void setAuthCodeForTokenHeaders(List<SimpleProperty> authCodeForTokenHeaders) { authCodeForTokenHeaders_ = authCodeForTokenHeaders; }

	@ApiModelProperty("The header map used for posts to refresh the refresh token")
	public List<SimpleProperty> getTokenRefreshHeaders() { return tokenRefreshHeaders_; }
	public void setTokenRefreshHeaders(List<SimpleProperty> tokenRefreshHeaders) { tokenRefreshHeaders_ = tokenRefreshHeaders; }

	@ApiModelProperty("The associated prior clients for this web service")
	public List<PriorClient> getPriorClients()
	{
		return priorClients_;
	}
	/**
	 * The given list is stored by reference, so later changes the caller makes to it are visible
	 * through getPriorClients.
	 */
	public void setPriorClients(List<PriorClient> priorClients)
	{
		priorClients_ = priorClients;
	}
	
	@ApiModelProperty("The pkce challenge method")
	public String getPkceCodeChallengeMethod() { return pkceCodeChallengeMethod_; }
	public void setPkceCodeChallengeMethod(String pkceCodeChallengeMethod) { pkceCodeChallengeMethod_ = pkceCodeChallengeMethod; }
	
	@ApiModelProperty("The pkce verifier length")
	public int getPkceCodeVerifierLength() { return pkceCodeVerifierLength_; }
	public void setPkceCodeVerifierLength(int pkceCodeVerifierLength) { pkceCodeVerifierLength_ = pkceCodeVerifierLength; }
	
	@ApiModelProperty("The request format for exchanging the code for the access/refresh tokens")
	public String getAuthCodeForTokenRequestFormat() { return authCodeForTokenRequestFormat_; }
	public void setAuthCodeForTokenRequestFormat(String authCodeForTokenRequestFormat) { authCodeForTokenRequestFormat_ = authCodeForTokenRequestFormat; }

	/**
	 * Only appends to problems and never clears or throws, so problems from other checks already
	 * in the list are kept. trim() makes a value made only of spaces count as missing: a clientID
	 * of "   " trims to "" and adds Problem.of("clientID", Reason.required). The problem keys
	 * follow the getter property names, for example "authCodeForTokenUrl" rather than the field's
	 * URL casing.
	 */
	@Override
	public void validate(List<Problem> problems) {
		if (type_ == null || type_.trim().isEmpty())
		    problems.add(Problem.of("type", Reason.required));
		if (category_ == null)
		    problems.add(Problem.of("category", Reason.required));
		if (clientID_ == null || clientID_.trim().isEmpty())
		    problems.add(Problem.of("clientID", Reason.required));
		// The secret is checked only when it is required; with clientSecretRequired_ false and a
		// null secret, nothing is added.
		if (clientSecretRequired_ && (clientSecret_ == null || clientSecret_.trim().isEmpty()))
		    problems.add(Problem.of("clientSecret", Reason.required));
		if (authorizationUrl_ == null || authorizationUrl_.trim().isEmpty()) 
		    problems.add(Problem.of("authorizationUrl", Reason.required));
		if (authCodeForTokenURL_ == null || authCodeForTokenURL_.trim().isEmpty()) 
		    problems.add(Problem.of("authCodeForTokenUrl", Reason.required));
	}

	/**
	 * Returns null instead of throwing when the input is null or is not an IFMEOAuthV2Service, so
	 * callers must check the result before using it.
	 */
	public static OAuthWebService create(IFMEWebService original) {
		if(original==null)
		{
			return null;
		}
		if(!(original instanceof IFMEOAuthV2Service))
		{
			return null;
		}
		IFMEOAuthV2Service oauthWebService = (IFMEOAuthV2Service) original;
		OAuthWebService webService = new OAuthWebService();
		// The bean's type is taken from the source's name.
		webService.setType(oauthWebService.getName());
		webService.setDescription(oauthWebService.getDescription());
		// The category is always OAUTH here, whatever the source reports, since only OAuth sources
		// get past the instanceof check.
		webService.setCategory(NamedConnectionConstants.WebServiceConnectionType.OAUTH);
		webService.setHelpUrl(oauthWebService.getHelpURL());
		webService.setSourceWebServiceName(oauthWebService.getSourceWebServiceName());
		webService.setIsDerivedWebService(oauthWebService.isDerivedWebService());
		webService.setIsInstalledWebService(oauthWebService.isInstalledWebService());
		webService.setMarkdownDescription(oauthWebService.getMarkdownDescription());
		webService.setConnectionDescription(oauthWebService.getConnectionDescription());
		webService.setMarkdownConnectionDescription(oauthWebService.getMarkdownConnectionDescription());
		webService.setVerifySslCertificateDefault(oauthWebService.getVerifySslCertDefault());
		webService.setClientID((oauthWebService.getClientID()));
		webService.setClientSecret(oauthWebService.getClientSecret());
		webService.setAuthorizationUrl(oauthWebService.getAuthorizationURL());
		webService.setAuthCodeForTokenUrl(oauthWebService.getAuthCodeForTokenURL());
		webService.setTokenRefreshUrl(oauthWebService.getTokenRefreshURL());
		webService.setTokenRefreshRequestFormat(oauthWebService.getTokenRefreshRequestFormat());
		webService.setRedirectUri(oauthWebService.getRedirectURI());
		webService.setSupportHeaderAuthorization(oauthWebService.supportHeaderAuthorization());
		webService.setSupportQueryStringAuthorization(oauthWebService.supportQueryStringAuthorization());
		webService.setClientSecretRequired(oauthWebService.clientSecretRequired());
		webService.setApiTokenItemName(oauthWebService.getApiTokenItemName());
		webService.setUserAgent(oauthWebService.getUserAgent());

		// prior clients.
		List <PriorClient> priorClients = new ArrayList <> ();
		// All three lists must be non-null, because the loop below calls size() on each of them.
		List<String> priorClientIDs = oauthWebService.getPriorClientIDs();
		List<String> priorClientSecrets = oauthWebService.getPriorClientSecrets();
		List<Integer> priorClientStates = oauthWebService.getPriorClientStates();
		
		// get the min of these three.
		for(int i=0; i<priorClientIDs.size() && i<priorClientSecrets.size() && i < priorClientStates.size(); ++i)
		{
			String id = priorClientIDs.get(i);
			String secret = priorClientSecrets.get(i);
			// The Integer is unboxed to int, so a null state element would throw a
			// NullPointerException.
			int state = priorClientStates.get(i);
			priorClients.add(new PriorClient(id,secret,state));
		}
		webService.setPriorClients(priorClients);

		// The source must return a non-null map, since entrySet() is called on it directly; each
		// entry becomes one SimpleProperty with the same key and value.
		Map<String, String> authCodeForTokenHeadersMap = oauthWebService.getAuthCodeForTokenHeaders();
		List<SimpleProperty> authCodeForTokenHeaders = new ArrayList<>();
		for(Map.Entry<String, String> entry : authCodeForTokenHeadersMap.entrySet())
			authCodeForTokenHeaders.add(new SimpleProperty(entry.getKey(), entry.getValue()));
		webService.setAuthCodeForTokenHeaders(authCodeForTokenHeaders);

		// Converted the same way as the auth-code headers, into a separate new list.
		Map<String, String> tokenRefreshHeadersMap = oauthWebService.getTokenRefreshHeaders();
		List<SimpleProperty> tokenRefreshHeaders = new ArrayList<>();
		for (Map.Entry<String, String> entry : tokenRefreshHeadersMap.entrySet())
			tokenRefreshHeaders.add(new SimpleProperty(entry.getKey(), entry.getValue()));
		webService.setTokenRefreshHeaders(tokenRefreshHeaders);
		
		// The PKCE settings and the request format are plain copies with no dependence on the
		// earlier steps, so their place in the sequence does not matter.
		webService.setPkceCodeChallengeMethod(oauthWebService.getPKCECodeChallengeMethod());
		webService.setPkceCodeVerifierLength(oauthWebService.getPKCECodeVerifierLength());
		webService.setAuthCodeForTokenRequestFormat(oauthWebService.getAuthCodeForTokenRequestFormat());

		// The returned bean owns new lists for prior clients and headers, so changing them does
		// not touch the source's collections.
		return webService;
	}
	
	
}
