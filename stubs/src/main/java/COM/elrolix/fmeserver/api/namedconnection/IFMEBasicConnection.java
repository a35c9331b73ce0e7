// Stands in for the core server client API interface IFMEBasicConnection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEBasicConnection extends IFMENamedConnection {
	FMEHTTPAuthMethod getAuthenticationMethod();
	String getFamily();
	String getID();
	String getName();
	String getOwner();
	String getPassword();
	String getUserName();
	boolean isShareable();
}
