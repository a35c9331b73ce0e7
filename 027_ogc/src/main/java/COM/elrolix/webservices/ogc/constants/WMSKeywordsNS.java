/*
 * Fills every keyword field of WMSKeywords with its element name prefixed by "wms:", giving the
 * set that getInstance returns for WMS version 1.3.0. Because the constructor is protected, code
 * outside this package reaches the set only through getInstance.
 */
package COM.elrolix.webservices.ogc.constants;

public class WMSKeywordsNS extends WMSKeywords {
    /**
     * Since this is a singleton class, the constructor should be protected.
     * The base class has a static instance of this class in its 'wmsKeywordsNS'
     * member.
     */
    protected WMSKeywordsNS() {
        // Each value is the matching WMSKeywordsNoNS string with "wms:" in front, so adding a
        // field means assigning it in both constructors.
        operationMetadataGetCapabilities_ = "wms:GetCapabilities";
        operationMetadataFormat_ = "wms:Format";
        operationMetadataDcpType_ = "wms:DCPType";
        operationMetadataHttp_ = "wms:HTTP";
        operationMetadataGet_ = "wms:Get";
        operationMetadataPost_ = "wms:Post";
        onlineResourceKeyword_ = "wms:OnlineResource";
       
        serviceSection_ = "wms:Service";
        nameKeyword_ = "wms:Name";
        titleKeyword_ = "wms:Title";
        serviceAbstract_ = "wms:Abstract";
        serviceFees_ = "wms:Fees";
        serviceAccessConstraints_ = "wms:AccessConstraints";
        contactInformation_ = "wms:ContactInformation";

        capabilitySection_ = "wms:Capability";
        requestSection_ = "wms:Request";
        exceptionSection_ = "wms:Exception";
        layerSection_ = "wms:Layer";
        layerSrs_ = "wms:SRS";
        layerLatLonBoundingBox_ = "wms:LatLonBoundingBox";
        // Both the SRS and CRS names and both bounding box names are set here, so neither accessor
        // returns null.
        layerCrs_ = "wms:CRS";
        layerGeographicBoundingBox_ = "wms:EX_GeographicBoundingBox";
        layerWestBoundLongitude_ = "wms:westBoundLongitude";
        layerEastBoundLongitude_ = "wms:eastBoundLongitude";
        layerSouthBoundLatitude_ = "wms:southBoundLatitude";
        layerNorthBoundLatitude_ = "wms:northBoundLatitude";
        
        operationMetadataGetMap_ = "wms:GetMap";
        operationMetadataGetFeatureInfo_ = "wms:GetFeatureInfo";        
        
   }
}
