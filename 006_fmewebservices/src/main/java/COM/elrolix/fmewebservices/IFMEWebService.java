/*
 * Common web service contract: descriptive text, a help URL, an optional source service that makes
 * it derived, and an installed flag.
 */
package COM.elrolix.fmewebservices;

public interface IFMEWebService extends IFMENamedConnectionService
{

    String getDescription();

    void setDescription(String description);

    String getHelpURL();

    void setHelpURL(String url);

    String getSourceWebServiceName();
  
    void setSourceWebServiceName(String sourceService);

    boolean isDerivedWebService();

    boolean isInstalledWebService();
}
