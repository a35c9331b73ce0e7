/*
 * Fills every keyword field of WMSKeywords with the plain element name and no prefix, giving the
 * set getInstance returns for any version other than 1.3.0. Its protected constructor means code
 * outside the package reaches it only through getInstance.
 */
package COM.elrolix.webservices.ogc.constants;

public class WMSKeywordsNoNS extends WMSKeywords {
    /**
     * Since this is a singleton class, the constructor should be protected.
     * The base class has a static instance of this class in its 'wmsKeywordsNoNS'
     * member.
     */
    protected WMSKeywordsNoNS() {
        // Values match WMSKeywordsNS with the "wms:" prefix removed; for example
        // "wms:GetCapabilities" there is "GetCapabilities" here.
        operationMetadataGetCapabilities_ = "GetCapabilities";
        operationMetadataFormat_ = "Format";
        operationMetadataDcpType_ = "DCPType";
        operationMetadataHttp_ = "HTTP";
        operationMetadataGet_ = "Get";
        operationMetadataPost_ = "Post";
        onlineResourceKeyword_ = "OnlineResource";
        serviceSection_ = "Service";
        nameKeyword_ = "Name";
        titleKeyword_ = "Title";
        serviceAbstract_ = "Abstract";
        serviceFees_ = "Fees";
        serviceAccessConstraints_ = "AccessConstraints";
        contactInformation_ = "ContactInformation";

        capabilitySection_ = "Capability";
        requestSection_ = "Request";
        exceptionSection_ = "Exception";
        layerSection_ = "Layer";
        // SRS and CRS are both assigned even without a namespace, so either accessor gives a
        // usable name.
        layerSrs_ = "SRS";
        layerLatLonBoundingBox_ = "LatLonBoundingBox";
        layerCrs_ = "CRS";
        layerGeographicBoundingBox_ = "EX_GeographicBoundingBox";
        layerWestBoundLongitude_ = "westBoundLongitude";
        layerEastBoundLongitude_ = "eastBoundLongitude";
        layerSouthBoundLatitude_ = "southBoundLatitude";
        layerNorthBoundLatitude_ = "northBoundLatitude";
        
        operationMetadataGetMap_ = "GetMap";
        operationMetadataGetFeatureInfo_ = "GetFeatureInfo";        
        
    }
}
