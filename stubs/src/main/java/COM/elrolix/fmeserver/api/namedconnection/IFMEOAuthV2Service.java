// Stands in for the core server client API interface IFMEOAuthV2Service, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import java.util.List;
import java.util.Map;

public interface IFMEOAuthV2Service extends IFMEWebService {
	boolean clientSecretRequired();
	String getApiTokenItemName();
	Map<String,String> getAuthCodeForTokenHeaders();
	String getAuthCodeForTokenRequestFormat();
	String getAuthCodeForTokenURL();
	String getAuthorizationURL();
	String getClientID();
	String getClientSecret();
	String getConnectionDescription();
	String getDescription();
	String getHelpURL();
	String getMarkdownConnectionDescription();
	String getMarkdownDescription();
	String getName();
	String getPKCECodeChallengeMethod();
	int getPKCECodeVerifierLength();
	List<String> getPriorClientIDs();
	List<String> getPriorClientSecrets();
	List<Integer> getPriorClientStates();
	String getRedirectURI();
	String getSourceWebServiceName();
	Map<String,String> getTokenRefreshHeaders();
	String getTokenRefreshRequestFormat();
	String getTokenRefreshURL();
	String getUserAgent();
	boolean getVerifySslCertDefault();
	boolean isDerivedWebService();
	boolean isInstalledWebService();
	boolean supportHeaderAuthorization();
	boolean supportQueryStringAuthorization();
}
