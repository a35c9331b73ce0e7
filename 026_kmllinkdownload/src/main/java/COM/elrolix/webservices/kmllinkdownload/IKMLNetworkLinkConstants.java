/*
 * Holds the string keys and message ids that the KML network link servlet uses without
 * qualification, because it implements this interface. The workspace keys are slash-separated
 * paths read from one user property category, and the servlet names each KML element after the
 * path's last segment. The configuration keys are looked up in the properties file read when the
 * servlet starts. The integer ids select localized log and error texts from the resource bundle.
 */
package COM.elrolix.webservices.kmllinkdownload;

@SuppressWarnings("unused")
public interface IKMLNetworkLinkConstants 
{
    /**
     * Every workspace property lookup uses this category. The servlet also checks whether a
     * workspace has it, to choose the workspace-driven KML builder over the one that uses
     * properties-file defaults.
     */
    static final String kUserPropCategory = "fmekmllink_FMEUSERPROPDATA";
    /**
     * Passed with the loaded properties to the resource helper while the servlet initialises.
     */
    static final String kServiceDescriptor = "FME KML Network Link Service";
   
    //props in the workspace
    /*
    <NetworkLink>
        <name>kPropName</name>
        <visibility>kPropVisibility</visibility>
        <description>kPropDescription</description>
        <Link>
            <viewRefreshMode>kPropViewRefreshMode</viewRefreshMode>
            <viewRefreshTime>kPropViewRefreshTime</viewRefreshTime>
            <viewFormat>kPropViewFormat</viewFormat>
            <href>streamingServiceLink</href>
            <refreshMode>kPropRefreshMode</refreshMode>
            <refreshInterval>kPropRefreshInterval</refreshInterval>
        </Link>
        <Region>
            <LatLonAltBox>
                <north> kPropRegionNorth </north>
                <south> kPropRegionSouth </south>
                <east> kPropRegionEast </east>
                <west> kPropRegionWest </west>
            </LatLonAltBox>
            <Lod>
                <minLodPixels> kPropRegionMinLod </minLodPixels>
                <maxLodPixels> kPropRegionMaxLod </maxLodPixels>
            </Lod>
        </Region>
    </NetworkLink>
    */
    static final String kPropName = "NetworkLink/name";
    /**
     * Only the text after the last '/' is used: "NetworkLink/Link/viewFormat" yields a viewFormat
     * element, and the parent element is chosen by the calling code, not by the path.
     */
    static final String kPropVisibility = "NetworkLink/visibility";
    static final String kPropDescription = "NetworkLink/description";
    static final String kPropViewRefreshMode = "NetworkLink/Link/viewRefreshMode";
    static final String kPropViewRefreshTime = "NetworkLink/Link/viewRefreshTime";
    static final String kPropViewFormat = "NetworkLink/Link/viewFormat";
    static final String kPropRefreshMode = "NetworkLink/Link/refreshMode";
    static final String kPropRefreshInterval = "NetworkLink/Link/refreshInterval";
    /**
     * The four bounds form a group: when any one of them is missing or empty, no Region element is
     * written at all.
     */
    static final String kPropRegionNorth = "NetworkLink/Region/LatLonAltBox/north";
    static final String kPropRegionSouth = "NetworkLink/Region/LatLonAltBox/south";
    static final String kPropRegionEast = "NetworkLink/Region/LatLonAltBox/east";
    static final String kPropRegionWest = "NetworkLink/Region/LatLonAltBox/west";
    static final String kPropRegionMinLod = "NetworkLink/Region/Lod/minLodPixels";
    static final String kPropRegionMaxLod = "NetworkLink/Region/Lod/maxLodPixels";
    /**
     * Not turned into an element. A value other than empty or "All" is sent on as opt_writer with
     * spaces replaced by commas, so "KML GML" becomes "KML,GML".
     */
    static final String kPropOutputWriter = "OUTPUT_WRITER";
    //conf. files properties
    static final String kConfServiceDescription = "SERVICE_DESCRIPTION";
    /**
     * Used as the default when the properties file has no SERVICE_DESCRIPTION entry.
     */
    static final String kConfKMLServiceDescription = "A KML Network Link transformation processed by FME Server";
    /**
     * Keys read from the properties file in init; each missing key falls back to the default given
     * there, such as "0" for VISIBILITY.
     */
    static final String kConfVisibility = "VISIBILITY";
    static final String kConfViewRefreshMode = "VIEW_REFRESH_MODE";
    static final String kConfViewRefreshTime = "VIEW_REFRESH_TIME";
    static final String kConfRefreshMode = "REFRESH_MODE";
    static final String kConfRefreshInverval = "REFRESH_INTERVAL";
    

    // Resources
    static final int kResServiceStarted = 414000;
    /**
     * Message ids that are passed to the logger or the resource bundle with an argument array that
     * fills the message's placeholders, such as the client address.
     */
    static final int kResMsgLogInitFail = 414001;
    static final int kResDefaultRespFormat = 414002;
    static final int kResRequestReceived = 414003;
    static final int kResInvalidDefRespFormat = 414004;
    static final int kResRespFormat = 414005;

    /**
     * Ids logged while the servlet resolves the streaming service, builds and zips the KML, and
     * finishes or rejects the request.
     */
    static final int kResSendingKMLFile = 414006;
    static final int kResStreamServiceNotFound = 414007;
    static final int kResBuildingKML = 414008;
    static final int kResZippingKML = 414009;
    static final int kResErrorCreatingZip = 414010;
    static final int kResCreateKMZSuccess = 414011;
    static final int kResNoKMLOutput = 414012;
    static final int kResRequestCompleted = 414013;
    static final int kResPostRedirect = 414014;
    static final int kResServiceStopped = 414015;
    static final int kResServiceRemoved = 414016;
}
