/*
 * Holds the string and enum constants shared by the named-connection resources and beans.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections;

public class NamedConnectionConstants {
  public static final String kRestBasicWebServiceType = "Basic";

  public enum NamedConnectionType {

    DATABASE,
    BASIC,
    OAUTH,
    OAUTHV1,
    TOKEN
  };

  /**
   * Lists the same constants as NamedConnectionType except DATABASE.
   */
  public enum WebServiceConnectionType {

    BASIC,
    OAUTH,
    OAUTHV1,
    TOKEN
  };

  public enum HTTPAuthMethod {

    BASIC,
    DIGEST,
    NTLM,
    NONE
  };

  public static enum TimeType {

    TIMEDURATION, TIMEDATE, TIMESTAMP
  };

  public static enum WebServiceType {

    NORMAL,
    SYSTEM,
    DERIVED
  };
}
