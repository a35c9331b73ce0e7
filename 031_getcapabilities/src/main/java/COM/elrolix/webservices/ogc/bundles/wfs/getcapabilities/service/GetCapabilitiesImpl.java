/*
 * Answers WFS GetCapabilities requests for versions 1.0.0 and 1.1.0. setVersion must be called
 * first, because execute rejects an empty or unsupported version before doing anything else.
 * execute opens a server session, loads the request's workspace and its WFS service properties,
 * and then takes one of two paths. If a stored capabilities file is named in the properties, it
 * returns that file's path. Otherwise it assembles a new DOM document from the section builders
 * below, each of which branches on the shared version_ field. The session is destroyed in a
 * finally block on both paths.
 */
package COM.elrolix.webservices.ogc.bundles.wfs.getcapabilities.service;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.ogc.communication.impl.FMEServerOGCResponse;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.FMEServerOGCAbstractGetCapabilities;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetCapabilitiesImpl extends FMEServerOGCAbstractGetCapabilities
		implements IFMEServerOGCOperationService, IFMEServerOGCConstants {

	/**
	 * Serves as the operation name from getName, and in appendOperationMetadata as either the
	 * 1.0.0 element name or the 1.1.0 name attribute.
	 */
	private String request_ = "GetCapabilities";

	/**
	 * execute checks version_ against this list, and getVersions returns the same list object.
	 */
	private ArrayList<String> supportedVersions_ = null;

	/**
	 * Starts empty so that execute fails until setVersion supplies a value; every section builder
	 * compares it with "1.0.0" or "1.1.0".
	 */
	private String version_; // Version of the GetCapabilities document the user
	// requested

	private String service_;

	/**
	 * Built once in the constructor; each execute call uses it to create a fresh Document.
	 */
	private DocumentBuilder docBuilder_;

	/**
	 * Passed to createOperationMetadataSection on each execute call.
	 */
	private BundleContext context_;

	/**
	 * Supplies the localized error messages and the XML comments placed before each section.
	 */
	private IFMEResourceBundle resBundle_ = FMEServerOGCUtils
			.getResourceBundle();

	// User property category.
	private static final String kUserPropCategory = "WFS_FMEUSERPROPDATA";

	/**
	 * Fixes the service name to "WFS" and leaves the version empty, so this object needs
	 * setVersion before it can answer.
	 */
	public GetCapabilitiesImpl(BundleContext context) {
		supportedVersions_ = FMEServerOGCUtils
				.getSupportedVersions("WFS");
		service_ = "WFS";
		version_ = "";
		context_ = context;

		// init doc builder
		try {
			// The default JAXP factory, with no namespace-aware or validation settings.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			docBuilder_ = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}

	}

	@Override
	public String getServiceName() {
		return service_;
	}

	/**
	 * Returns either one stored file path or one freshly built document in the response;
	 * FMEServerException from the server calls is wrapped as FMEServerOGCException.
	 */
	@Override
	public IFMEServerOGCResponse execute(IFMEServerOGCRequest request)
			throws FMEServerOGCException {

		// Check if we have a version
		if (version_.equals("") || !supportedVersions_.contains(version_)) {
			// Fires before a session exists, so nothing needs cleanup; for example, a fresh
			// instance with version_ "" always ends here.
			throw new FMEServerOGCException(resBundle_.getMessage(kResOGCVersionNotSet));
		}

		IFMEServerOGCResponse output = new FMEServerOGCResponse();

		// Opened outside the try block, and destroyed in the finally block whether building
		// succeeds or throws.
		IFMEServerSession serverSession = FMEServerOGCUtils
				.createFMEServerSession(request.getFMEServerName(),
						request.getFMEServerPort(), request.getUserName(),
						request.getPassword(), request.getSessionConfigs(),
						"WFS");

		try {
			IFMEWorkspace workspace = FMEServerOGCUtils
					.getIFMEWorkspaceFromRequest(serverSession, request);

			// These properties decide below whether a stored document exists, and later supply the
			// coordinate system and extents for each feature type.
			Map<String, String> serviceProps = FMEServerOGCUtils
					.getAllServiceProperties(workspace, kUserPropCategory,
							"WFS");

			String respFileName = serviceProps.get("WFS_GET_CAPABILITIES");
			// A null or zero-length value falls through to building the document; any other value
			// is resolved to a path in the request's repository and workspace.
			if (respFileName != null && respFileName.length() > 0) {
				// The Getcapabilities document already exists in the workspace,
				// return that.
				String respFilePath = FMEServerOGCUtils
						.getResponseFilePath(serverSession,
								request.getRepository(),
								request.getWorkspace(), respFileName);
				output.addDocument(respFilePath);

			}

			else {
				Document doc = docBuilder_.newDocument();
				// Only affects the standalone flag in the XML declaration when the document is
				// serialized.
				doc.setXmlStandalone(true);
				Element root = createRoot(doc);
				doc.appendChild(root);

				// Add GetCapabilitiesCommentNode
				root
						.appendChild(doc.createComment(resBundle_
								.getMessage(kResServiceIdSec)));

				// Add ServiceIDSection
				root.appendChild(createServiceIDSection(doc, request));

				// ServiceProvider appears only in 1.1.0 output, between service identification and
				// operations metadata.
				if (!version_.equals("1.0.0") && version_.equals("1.1.0")) {
					// Add ServiceProviderSection
					root
							.appendChild(doc.createComment(resBundle_
									.getMessage(kResServiceProviderSec)));

					root.appendChild(createServiceProviderSection(doc));
				}

				// Add OperationMetadataComment
				if (version_.equals("1.0.0")) {
					// In 1.0.0, operations sit under a Capability element in a container named
					// Request; in 1.1.0, the container is ows:OperationsMetadata placed directly
					// under the root.
					root.appendChild(doc.createComment(resBundle_
							.getMessage(kResOperatMetadataSec)));
					Element capability = doc.createElement("Capability");
					root.appendChild(capability);
					capability.appendChild(createOperationMetadataSection(
							"Request", doc, request, context_));

				} else if (version_.equals("1.1.0")) {
					root.appendChild(doc.createComment(resBundle_
							.getMessage(kResOperatMetadataSec)));
					root.appendChild(createOperationMetadataSection(
							"ows:OperationsMetadata", doc, request, context_));
				}

				// Add FeatureTypeList
				root.appendChild(doc.createComment(resBundle_
						.getMessage(kResFeatTypeListSec)));
				// Can throw FMEServerOGCException when there is no destination dataset or when the
				// extents are missing; it propagates unwrapped, and the finally block still
				// destroys the session.
				root.appendChild(createFeatureTypeListSection(doc, workspace,
						serviceProps));

				// SupportsGMLObjectTypeList is added only for 1.1.0, after the feature type list
				// and before the filter capabilities.
				if (!version_.equals("1.0.0") && version_.equals("1.1.0")) {
					// Add SupportsGMLObjectTypeList
					root.appendChild(doc.createComment(resBundle_
							.getMessage(kResSupportGMLObjSec)));
					root.appendChild(createSupportsGMLObjectTyptListSection(doc));
				}
				
				// Add FilterCapabilities section
				root.appendChild(doc.createComment(resBundle_
						.getMessage(kResFilterCapabiltiySec)));
				root.appendChild(createFilterCapabilitiesSection(doc));

				// Normalize
				doc.normalizeDocument();

				output.addDocument(doc);
			}

		} catch (FMEServerException e) {
			// Only FMEServerException is converted here; FMEServerOGCException from the builders
			// passes through as it is.
			throw new FMEServerOGCException(e);
		} finally {
			FMEServerOGCUtils.destroyFMEServerSession(serverSession);
		}
		return output;
	}

	/**
	 * For 1.0.0, builds a Service element whose OnlineResource is the request's servlet URL. For
	 * 1.1.0, builds ows:ServiceIdentification, with ServiceType taken from service_ and a fixed
	 * ServiceTypeVersion. In both versions the title message is formatted with version_.
	 */
	private Element createServiceIDSection(Document doc,
			IFMEServerOGCRequest request) {
		Element serviceIdXMLNode = null;
		if (version_.equals("1.0.0")) {
			serviceIdXMLNode = doc.createElement("Service");

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"Name", resBundle_.getMessage(kResWFSServiceName), doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"Title", resBundle_.getMessage(kResWFSServiceTitle, version_), doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"Abstract", resBundle_.getMessage(kResWFSServiceAbstract), doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"OnlineResource", request.getHttpServletURL(), doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"Fees", "None", doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"AccessConstraints", "None", doc));

		} else if (version_.equals("1.1.0")) {
			// The 1.1.0 form has no Name or OnlineResource child; the service address appears only
			// in the operations metadata.
			serviceIdXMLNode = doc.createElement("ows:ServiceIdentification");

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Title", resBundle_.getMessage(kResWFSServiceTitle, version_),
					doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Abstract", resBundle_.getMessage(kResWFSServiceAbstract), doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:ServiceType", service_, doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:ServiceTypeVersion", "1.1.0", doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Fees", "None", doc));

			serviceIdXMLNode.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:AccessConstraints", "None", doc));

		}
		return serviceIdXMLNode;
	}

	/**
	 * A fixed fragment that does not depend on the workspace: one GML object type with a single
	 * output format.
	 */
	public Element createSupportsGMLObjectTyptListSection(Document doc) {
		// wfs:SupportsGMLObjectTypeList
		Element supportsGMLObjectTypeList = doc
				.createElement("wfs:SupportsGMLObjectTypeList");

		// wfs:GMLObjectType
		Element gmlObjectType = doc.createElement("wfs:GMLObjectType");
		supportsGMLObjectTypeList.appendChild(gmlObjectType);

		// wfs:Name
		gmlObjectType.appendChild(FMEServerOGCUtils.createTextElement(
			"wfs:Name", "gml:AbstractGMLFeatureType", doc));

		// wfs:OutputFormats
		Element outputFormats = doc.createElement("wfs:OutputFormats");
		gmlObjectType.appendChild(outputFormats);

		// wfs:Format
		outputFormats.appendChild(FMEServerOGCUtils.createTextElement(
			"wfs:Format", "text/xml; subtype=gml3.1.1", doc));

		return supportsGMLObjectTypeList;
	}

	@Override
	public ArrayList<String> getVersions() {
		return supportedVersions_;
	}

	@Override
	public String getDescription() {
		return "A description of the getCapabilities service";
	}

	@Override
	public String getName() {
		return request_;
	}

	/**
	 * Any version other than "1.0.0" gets the prefixed 1.1.0 root, with ows, gml and xlink
	 * namespaces, a schema location and updateSequence "0". The 1.0.0 root instead uses an
	 * unprefixed default wfs namespace.
	 */
	@Override
	public Element createRoot(Document doc) {
		// Root Element
		Element root;
		if (version_.equals("1.0.0")) {
			root = doc.createElement("WFS_Capabilities");
			root.setAttribute("xmlns", "http://www.opengis.net/wfs");
			root.setAttribute("xmlns:gml2", "http://www.vendor.example/gml2");
		} else {
			root = doc.createElement("wfs:WFS_Capabilities");
			root.setAttribute("xmlns:wfs", "http://www.opengis.net/wfs");
			root.setAttribute("xmlns:ows", "http://www.opengis.net/ows");
			root.setAttribute("xmlns:gml", "http://www.opengis.net/gml");
			root.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
			root.setAttribute("xsi:schemaLocation",
					"http://www.opengis.net/wfs ../wfs/1.1.0/WFS.xsd");
			root.setAttribute("updateSequence", "0");
		}
		// Set on both roots: xsi backs the schemaLocation attribute, and ogc backs the prefixes
		// used by the filter capabilities section.
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("xmlns:ogc", "http://www.opengis.net/ogc");
		root.setAttribute("version", version_);
		return root;
	}

	/**
	 * Describes GetCapabilities itself, with Get and Post both pointing at the servlet URL. In
	 * 1.1.0 it adds three ows:Parameter lists: two accepted versions, one accepted format and six
	 * section names. The result is appended to the caller's target element.
	 */
	@Override
	public void appendOperationMetadata(Element target,
			IFMEServerOGCRequest request, Document doc)
			throws FMEServerOGCException {


		String servletAddress = request.getHttpServletURL();
		Element operation = null;

		// In 1.0.0 the element is named after the operation, giving GetCapabilities > DCPType >
		// HTTP > Get and Post.
		if (version_.equals("1.0.0")) {
			operation = doc.createElement(request_);
			Element dcp = doc.createElement("DCPType");
			operation.appendChild(dcp);

			Element http = doc.createElement("HTTP");
			dcp.appendChild(http);

			// <Get onlineResource=servletAddress/>
			http
					.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode(
							"Get", "onlineResource", servletAddress, doc));

			// <Post onlineResource=servletAddress/>
			http.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode(
					"Post", "onlineResource", servletAddress, doc));
		} else if (version_.equals("1.1.0")) {
			// In 1.1.0 the operation name moves into an attribute on a generic ows:Operation
			// element.
			operation = doc.createElement("ows:Operation");
			operation.setAttribute("name", request_);

			Element dcp = doc.createElement("ows:DCP");
			operation.appendChild(dcp);

			Element http = doc.createElement("ows:HTTP");
			dcp.appendChild(http);

			// <ows:Get xlink:href=servletAddress/>
			http.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode(
					"ows:Get", "xlink:href", servletAddress,
					doc));

			// <ows:Post xlink:href=servletAddress/>
			http.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode(
					"ows:Post", "xlink:href", servletAddress,
					doc));

			// <ows:Parameter name="AcceptVersions">
			Element acceptVersions = FMEServerOGCUtils.createSingleAttrEmptyNode(
					"ows:Parameter", "name", "AcceptVersions", doc);

			operation.appendChild(acceptVersions);

			// <ows:Value>
			acceptVersions.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "1.1.0", doc));

			// The listed versions match the two branches this class builds; order is 1.1.0 first.
			acceptVersions.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "1.0.0", doc));

			// </ows:Parameter>

			// <ows:Parameter name="AcceptFormats">
			Element acceptFormats = FMEServerOGCUtils.createSingleAttrEmptyNode(
					"ows:Parameter", "name", "AcceptFormats", doc);

			operation.appendChild(acceptFormats);

			// <ows:Value>
			acceptFormats.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "text/xml", doc));
			// </ows:Parameter>

			// <ows:Parameter name="Sections">
			Element sections = FMEServerOGCUtils.createSingleAttrEmptyNode(
					"ows:Parameter", "name", "Sections", doc);

			operation.appendChild(sections);

			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "ServiceIdentification", doc));
			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "ServiceProvider", doc));
			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "OperationsMetadata", doc));
			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "FeatureTypeList", doc));
			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "ServesGMLObjectTypeList", doc));
			// <ows:Value>
			sections.appendChild(FMEServerOGCUtils.createTextElement(
					"ows:Value", "SupportsGMLObjectTypeList", doc));

			// </ows:Parameter>
			
		}

		target.appendChild(operation);
	}

	/**
	 * Emits one FeatureType per feature type of the GML destination dataset, sorted, each carrying
	 * a name, title, abstract, SRS and bounding box. All of them share the same workspace-level
	 * extents.
	 */
	public Element createFeatureTypeListSection(Document doc,
			IFMEWorkspace workspace, Map<String, String> serviceProps)
			throws FMEServerException, FMEServerOGCException {

		Element featureTypeList;
		String gmlKeyword;

		if (version_.equals("1.0.0")) {
			featureTypeList = doc.createElement("FeatureTypeList");
			Element operations = doc.createElement("Operations");
			featureTypeList.appendChild(operations);
			Element query = doc.createElement("Query");
			operations.appendChild(query);
			// The keyword selects the destination dataset: "GML2" for 1.0.0 and "GML" otherwise.
			// 1.0.0 also nests an Operations/Query element at the head of the list.
			gmlKeyword = "GML2";
		} else {
			featureTypeList = doc.createElement("wfs:FeatureTypeList");
			gmlKeyword = "GML";
		}

		IFMEDataset destDataset = FMEServerOGCUtils.getDestinationDataset(
				workspace, gmlKeyword);

		// A workspace without a matching destination dataset cannot be advertised, so the whole
		// request fails.
		if (destDataset == null) {
			throw new FMEServerOGCException(FMEServerOGCUtils
					.getResourceBundle().getMessage(kResInvalidDestDataset));
		}

		IFMEFeatureType featureType;
		ArrayList<IFMEFeatureType> featureTypes = destDataset.getFeatureTypes();

		// Sort the feature types
		FMEServerOGCUtils.sortFeatureTypes(featureTypes);

		// With zero feature types the loop never runs, so the extents check below is skipped and
		// an empty list is returned.
		for (Iterator<IFMEFeatureType> iterator = featureTypes.iterator(); iterator
				.hasNext();) {
			featureType = iterator.next();

			Element featureTypeXMLNode;
			if (version_.equals("1.0.0")) {
				featureTypeXMLNode = doc.createElement("FeatureType");
			} else {
				// In 1.1.0 each feature type declares the fme prefix itself, because its wfs:Name
				// uses that prefix.
				featureTypeXMLNode = FMEServerOGCUtils.createSingleAttrEmptyNode(
						"wfs:FeatureType", "xmlns:fme",
						"http://www.vendor.example/gml/fme", doc);
			}

			featureTypeList.appendChild(featureTypeXMLNode);

			String featTypeName = featureType.getName();
			// Spaces become underscores before prefixing; for example, "Road Lines" becomes
			// "gml2:Road_Lines" in 1.0.0 and "fme:Road_Lines" in 1.1.0.
			featTypeName = featTypeName.replace(' ', '_');

			if (version_.equals("1.0.0")) {
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("Name", "gml2:"
								+ featTypeName, doc));

				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("Title", featTypeName, doc));

				// Abstract
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("Abstract", featureType
								.getDescription(), doc));

			} else if (version_.equals("1.1.0")) {
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("wfs:Name", "fme:"
								+ featTypeName, doc));

				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("wfs:Title", featTypeName,
								doc));

				// Abstract
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("wfs:Abstract", featureType
								.getDescription(), doc));
			}

			// Get min and max x/y values

			String coordinateSystem = serviceProps.get("COORDINATE_SYSTEM");
			// Read again on every pass, and the same values are used for each feature type; if any
			// one of the five properties is absent, the request fails.
			String minx = serviceProps.get("MIN_X");
			String miny = serviceProps.get("MIN_Y");
			String maxx = serviceProps.get("MAX_X");
			String maxy = serviceProps.get("MAX_Y");

			if (coordinateSystem == null || minx == null || miny == null
					|| maxx == null || maxy == null)
				throw new FMEServerOGCException(resBundle_.getMessage(kResNoDataExtents));

			if (version_.equals("1.0.0")) {
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("SRS", coordinateSystem, doc));
			} else if (version_.equals("1.1.0")) {
				// 1.1.0 also lists one output format per feature type; 1.0.0 emits only SRS.
				featureTypeXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("wfs:DefaultSRS",
								coordinateSystem, doc));

				// <wfs:OutputFormats>
				Element outputFormatsXMLNode = doc
						.createElement("wfs:OutputFormats");
				featureTypeXMLNode.appendChild(outputFormatsXMLNode);

				// <wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>
				outputFormatsXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("wfs:Format",
								"text/xml; subtype=gml/3.1.1", doc));
				// </wfs:OutputFormats>

			}

			// <LatLongBoundingBox> or <ows:WGS84BoundingBox>
			if (version_.equals("1.0.0")) {
				Element llBoundingBoxXMLNode = doc
						.createElement("LatLongBoundingBox");
				featureTypeXMLNode.appendChild(llBoundingBoxXMLNode);

				// In 1.0.0 the four extent strings are copied as attributes exactly as stored,
				// without any numeric parsing.
				llBoundingBoxXMLNode.setAttribute("minx", minx);
				llBoundingBoxXMLNode.setAttribute("miny", miny);
				llBoundingBoxXMLNode.setAttribute("maxx", maxx);
				llBoundingBoxXMLNode.setAttribute("maxy", maxy);

			} else if (version_.equals("1.1.0")) {
				Element wgs84BoundingBoxXMLNode = doc
						.createElement("ows:WGS84BoundingBox");
				featureTypeXMLNode.appendChild(wgs84BoundingBoxXMLNode);

				// Corners are "x y" strings; for example, MIN_X "-120" and MIN_Y "48" give
				// LowerCorner "-120 48".
				wgs84BoundingBoxXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("ows:LowerCorner", minx
								+ " " + miny, doc));
				wgs84BoundingBoxXMLNode.appendChild(FMEServerOGCUtils
						.createTextElement("ows:UpperCorner", maxx + " "
								+ maxy, doc));
			}
		}

		return featureTypeList;

	}
	
	/**
	 * Spatial_Capabilities and Scalar_Capabilities are always present, and 1.1.0 adds
	 * Id_Capabilities after them. In 1.0.0, the scalar part holds Logical_Operators, and the
	 * spatial operators hold BBOX.
	 */
	public Element createFilterCapabilitiesSection(Document doc) {
		Element filterCapabilities = doc.createElement("ogc:Filter_Capabilities");
		
		Element spatialCapabilities = doc.createElement("ogc:Spatial_Capabilities");
		// The element name differs by version: with an underscore for 1.0.0, without one
		// otherwise.
		Element spatialOperators = doc.createElement(version_.equals("1.0.0") ? "ogc:Spatial_Operators" : "ogc:SpatialOperators");
		Element scalarCapabilities = doc.createElement("ogc:Scalar_Capabilities");
		
		filterCapabilities.appendChild(spatialCapabilities);

		filterCapabilities.appendChild(scalarCapabilities);

		if(version_.equals("1.0.0")) {

			Element bbox = doc.createElement("ogc:BBOX");
			spatialOperators.appendChild(bbox);
			
			Element logicalOperators = doc.createElement("ogc:Logical_Operators");
			scalarCapabilities.appendChild(logicalOperators);

		} else if (version_.equals("1.1.0")) {

			// <ogc:SpatialOperator name="BBOX"/>
			Element spatialOperator = doc.createElement("ogc:SpatialOperator");
			spatialOperator.setAttribute("name", "BBOX");
			spatialOperators.appendChild(spatialOperator);


			//<ogc:GeometryOperands>
			Element geometryOperands = doc.createElement("ogc:GeometryOperands");
			// GeometryOperands is appended before the spatial operators element, which is attached
			// only at the end.
			spatialCapabilities.appendChild(geometryOperands);
			// <ogc:GeometryOperand>gml:Envelope</ogc:GeometryOperand>

			geometryOperands.appendChild(FMEServerOGCUtils.createTextElement(
					"ogc:GeometryOperand", "gml:Envelope", doc));


			// <ogc:Id_Capabilities>
			Element idCapabilities = doc.createElement("ogc:Id_Capabilities");
			filterCapabilities.appendChild(idCapabilities);
			// <ogc:EID />
			Element eid = doc.createElement("ogc:EID");
			idCapabilities.appendChild(eid);
			// <ogc:FID />
			Element fid = doc.createElement("ogc:FID");
			idCapabilities.appendChild(fid);
		}
		
		// Attached after the branch, so in 1.1.0 SpatialOperators follows GeometryOperands inside
		// Spatial_Capabilities.
		spatialCapabilities.appendChild(spatialOperators);
		return filterCapabilities;
	}

	/**
	 * No check here; execute validates the value against supportedVersions_ on its next call.
	 */
	@Override
	public void setVersion(String version) {
		version_ = version;
	}

}
