/*
 * Supplies XML element names for WMS documents in two spellings: with a "wms:" namespace prefix
 * for version 1.3.0, and without a prefix for any other version. Callers ask getInstance for the
 * set matching a version string, then read element names through the accessors. The two shared
 * instances are created once when the class is initialised, and each subclass constructor assigns
 * every protected field, so the accessors return those strings as they are.
 */
package COM.elrolix.webservices.ogc.constants;

/** 
 * 
 * This class uses the Singleton Pattern and the Factory Method. 
 */
public abstract class WMSKeywords {

	/**
	 * Returns the keyword instance for the given WMS version: the namespaced
	 * keywords for version 1.3.0, the keywords without namespace otherwise.
	 */
	public static WMSKeywords getInstance(String wmsVersion) {
		// The comparison calls equals on wmsVersion, so it must not be null (a null throws
		// NullPointerException); "1.1.1" or any unrecognised text falls through to the
		// no-namespace set.
		if (wmsVersion.equals(IFMEServerOGCConstants.kWMSVersion130))
			return wmsKeywordsNS;
		else // the default is the one with no namespaces
			return wmsKeywordsNoNS;
	}

	/**
	 * Each accessor returns the field of the same name; for example serviceAccessConstraints()
	 * gives "wms:AccessConstraints" on the 1.3.0 instance and "AccessConstraints" on the other.
	 */
	public String serviceAccessConstraints() {
		return serviceAccessConstraints_;
	}

	public String contactInformation() {
		return contactInformation_;
	}

	public String layerCrs() {
		return layerCrs_;
	}

	public String operationMetadataDcpType() {
		return operationMetadataDcpType_;
	}

	public String layerEastBoundLongitude() {
		return layerEastBoundLongitude_;
	}

	public String exceptionSection() {
		return exceptionSection_;
	}

	public String serviceFees() {
		return serviceFees_;
	}

	public String operationMetadataFormat() {
		return operationMetadataFormat_;
	}

	public String layerGeographicBoundingBox() {
		return layerGeographicBoundingBox_;
	}

	public String operationMetadataGet() {
		return operationMetadataGet_;
	}

	public String operationMetadataGetCapabilities() {
		return operationMetadataGetCapabilities_;
	}

	public String operationMetadataGetMap() {
		return operationMetadataGetMap_;
	}

	public String operationMetadataGetFeatureInfo() {
		return operationMetadataGetFeatureInfo_;
	}

	public String operationMetadataHttp() {
		return operationMetadataHttp_;
	}

	public String layerLatLonBoundingBox() {
		return layerLatLonBoundingBox_;
	}

	public String layerSection() {
		return layerSection_;
	}

	public String nameKeyword() {
		return nameKeyword_;
	}

	public String layerNorthBoundLatitude() {
		return layerNorthBoundLatitude_;
	}

	public String onlineResourceKeyword() {
		return onlineResourceKeyword_;
	}

	public String operationMetadataPost() {
		return operationMetadataPost_;
	}

	public String requestSection() {
		return requestSection_;
	}

	public String serviceSection() {
		return serviceSection_;
	}

	public String serviceAbstract() {
		return serviceAbstract_;
	}

	public String layerSouthBoundLatitude() {
		return layerSouthBoundLatitude_;
	}

	public String layerSrs() {
		return layerSrs_;
	}

	public String titleKeyword() {
		return titleKeyword_;
	}

	public String layerWestBoundLongitude() {
		return layerWestBoundLongitude_;
	}

	public String capabilitySection() {
		return capabilitySection_;
	}

	// Keyword values set by the subclasses
	protected String serviceAccessConstraints_;
	/**
	 * These fields stay null until a subclass constructor assigns them; both subclasses assign all
	 * of them.
	 */
	protected String contactInformation_;
	protected String layerCrs_;
	protected String operationMetadataDcpType_;
	protected String layerEastBoundLongitude_;
	protected String exceptionSection_;
	protected String serviceFees_;
	protected String operationMetadataFormat_;
	protected String layerGeographicBoundingBox_;
	protected String operationMetadataGet_;
	protected String operationMetadataGetCapabilities_;
	protected String operationMetadataGetMap_;
	protected String operationMetadataGetFeatureInfo_;
	protected String operationMetadataHttp_;
	protected String layerLatLonBoundingBox_;
	protected String layerSection_;
	protected String nameKeyword_;
	protected String layerNorthBoundLatitude_;
	protected String onlineResourceKeyword_;
	protected String operationMetadataPost_;
	protected String requestSection_;
	protected String serviceSection_;
	protected String serviceAbstract_;
	protected String layerSouthBoundLatitude_;
	protected String layerSrs_;
	protected String titleKeyword_;
	protected String layerWestBoundLongitude_;
	protected String capabilitySection_;

	/**
	 * Each instance is created once, during class initialisation, and getInstance hands out these
	 * same two objects on every call.
	 */
	private static WMSKeywords wmsKeywordsNS = new WMSKeywordsNS(); // namespace
	private static WMSKeywords wmsKeywordsNoNS = new WMSKeywordsNoNS(); // no namespace
}
