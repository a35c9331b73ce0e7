// Stands in for the core server client API interface IFMEOAuthV1Service, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEOAuthV1Service extends IFMEWebService {
	IFMEOAuthV1Token getAccessToken(String oauth_token, String requestSecret, String oauth_verifier) throws FMEServerException;
	String getAccessTokenURL();
	String getAuthorizationURL();
	String getCallbackURL();
	String getConnectionDescription();
	String getConsumerKey();
	String getConsumerSecret();
	String getDescription();
	String getHelpURL();
	String getMarkdownConnectionDescription();
	String getMarkdownDescription();
	String getName();
	IFMEOAuthV1Token getRequestToken() throws FMEServerException;
	String getRequestTokenURL();
	String getSourceWebServiceName();
	boolean getVerifySslCertDefault();
	boolean isDerivedWebService();
	boolean isInstalledWebService();
}
