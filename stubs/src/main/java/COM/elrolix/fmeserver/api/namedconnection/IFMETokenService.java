// Stands in for the core server client API interface IFMETokenService, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.IFMEParameter;
import java.util.List;
import java.util.Map;

public interface IFMETokenService extends IFMEWebService {
	Map<String,String> getAccessTokenHeaders();
	String getAccessTokenRequestFormat();
	String getAccessTokenResponseFormat();
	String getAccessTokenURL();
	String getApiTokenItemName();
	String getAuthorizationHeaderFormat();
	String getConnectionDescription();
	String getDescription();
	String getExpiryTimeFormat();
	String getExpiryTimeResponseFormat();
	FMETimeType getExpiryTimeType();
	String getHelpURL();
	Map<String,String> getKeyDefinitions();
	String getMarkdownConnectionDescription();
	String getMarkdownDescription();
	String getName();
	String getPackageName();
	String getPackagePublisher();
	List<IFMEParameter> getParameters();
	String getSourceWebServiceName();
	boolean getVerifySslCertDefault();
	boolean isDerivedWebService();
	boolean isInstalledWebService();
	boolean isPackage();
	boolean supportHeaderAuthorization();
	boolean supportQueryStringAuthorization();
}
