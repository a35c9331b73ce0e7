/*
 * Stores a basic HTTP-authentication named connection as entries in the inherited keyValues_ map,
 * under the keys USERNAME, PASSWORD and METHOD, and reports itself as the basic connection type.
 * The authentication method is stored as text, which the getter and setter pair translate to and
 * from the FMEHTTPAuthMethod enum.
 */
package COM.elrolix.fmewebservices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** An FME Web Services Basic Connection
 */
@XmlRootElement(name = "basic_connection")
@XmlAccessorType(XmlAccessType.NONE)
class FMEBasicConnection extends FMENamedConnection implements IFMEBasicConnection 
{
	public FMEBasicConnection(FMENamedConnectionDB db)
	{
		super(db);
	}
	
	//for JAXB only
	protected FMEBasicConnection()
	{
		super();
	};

	
	@Override
	public FMEWSTypes.FME_NameConnectionType getConnectionType()
	{
		return FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_BASIC;
	}

	/**
	 * Only the PASSWORD entry is named as encoded, so it is the single key listed; the user name
	 * and method are not.
	 */
	@Override
	public List<String> encodedKeyValues() throws FMEWebServiceException 
	{
		ArrayList<String> vals = new ArrayList<String>();
		vals.add(kPassword);
		
		return vals;
	}

	@Override
	public String getUserName() throws FMEWebServiceException 
	{
		return getKeyValue(kUserName);
	}

	@Override
	public void setUserName(String userName)
	{
		keyValues_.put(kUserName, userName);		
	}

	@Override
	public String getPassword() throws FMEWebServiceException 
	{
		return getKeyValue(kPassword);
	}

	@Override
	public void setPassword(String password)
	{
		keyValues_.put(kPassword, password);		
	}

	@Override
	public FMEWSTypes.FMEHTTPAuthMethod getAuthenticationMethod()
			throws FMEWebServiceException 
	{
		// Any stored text other than BASIC, DIGEST or NTLM maps to FME_HTTP_AUTH_METHOD_NONE.
		String val = getKeyValue(kMethod);
		if (val.equals(kBasic)) return FMEWSTypes.FMEHTTPAuthMethod.FME_HTTP_AUTH_METHOD_BASIC;
		if (val.equals(kDigest)) return FMEWSTypes.FMEHTTPAuthMethod.FME_HTTP_AUTH_METHOD_DIGEST;
		if (val.equals(kNTLM)) return FMEWSTypes.FMEHTTPAuthMethod.FME_HTTP_AUTH_METHOD_NTLM;
		return FMEWSTypes.FMEHTTPAuthMethod.FME_HTTP_AUTH_METHOD_NONE;
	}

	@Override
	public void setAuthenticationMethod(FMEWSTypes.FMEHTTPAuthMethod authMethod)
	{
		// Only the three concrete methods write a METHOD entry; any other value, including NONE,
		// leaves the existing entry unchanged, so a later read returns the earlier method.
		switch (authMethod) {
		case FME_HTTP_AUTH_METHOD_BASIC:
			keyValues_.put(kMethod, kBasic);
			break;
		case FME_HTTP_AUTH_METHOD_DIGEST:
			keyValues_.put(kMethod, kDigest);
			break;
		case FME_HTTP_AUTH_METHOD_NTLM:
			keyValues_.put(kMethod, kNTLM);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The method texts written by setAuthenticationMethod must match those compared in
	 * getAuthenticationMethod.
	 */
	private static final String kPassword = "PASSWORD";
	private static final String kUserName = "USERNAME";
	private static final String kMethod = "METHOD";
	private static final String kBasic = "BASIC";
	private static final String kNTLM = "NTLM";
	private static final String kDigest = "DIGEST";	
}
