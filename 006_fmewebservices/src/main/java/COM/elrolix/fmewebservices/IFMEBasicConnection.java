/*
 * Describes a named connection with a user name, password and HTTP authentication method. Each
 * getter may throw FMEWebServiceException, while no setter declares an exception.
 */
package COM.elrolix.fmewebservices;

public interface IFMEBasicConnection extends IFMENamedConnection {
   public String getUserName() throws FMEWebServiceException;

   public String getPassword() throws FMEWebServiceException;

   public FMEWSTypes.FMEHTTPAuthMethod getAuthenticationMethod() throws FMEWebServiceException;

   public void setUserName(String userName);

   public void setPassword(String password);

   public void setAuthenticationMethod(FMEWSTypes.FMEHTTPAuthMethod authMethod);
}
