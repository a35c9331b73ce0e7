/*
 * Builds the WMS GetCapabilities XML response for version 1.1.1 or 1.3.0. execute checks the
 * version, then builds a fresh DOM document: a root from createRoot, then a Service section, then
 * a Capability section. The Capability section nests request metadata, exception formats and a
 * layer tree built from workspace properties and source feature types. Element names come from
 * keywords_, which only setVersion assigns, so setVersion must run before execute. version_ also
 * picks every version-specific branch, and the constructor creates one DocumentBuilder that every
 * call reuses.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getcapabilities.service;

import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.ogc.communication.impl.FMEServerOGCResponse;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.constants.WMSKeywords;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.FMEServerOGCAbstractGetCapabilities;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Acts as an operation service: getName and getServiceName identify it as GetCapabilities for WMS,
 * and execute produces its response.
 */
public class GetCapabilitiesImpl extends FMEServerOGCAbstractGetCapabilities
		implements IFMEServerOGCOperationService, IFMEServerOGCConstants
{
	// ////////////////////////////////////////////////////////////
	// MEMBERS
	private BundleContext context_;
	private String serviceName_;
	private String requestName_;
	private String version_;
	/**
	 * Filled once in the constructor; execute rejects any version_ that is not in this list.
	 */
	private ArrayList<String> supportedVersions_ = null;
	private DocumentBuilder docBuilder_;
	/**
	 * Stays null until setVersion runs, so every method that names elements through it needs
	 * setVersion to be called first.
	 */
	private WMSKeywords keywords_;
	/**
	 * Supplies the localized texts used for exception messages, the service title and abstract,
	 * and the provider URL.
	 */
	private IFMEResourceBundle resBundle_ = FMEServerOGCUtils
			.getResourceBundle();

	// Constants
	private static final String kUserPropCategory = "WMS_FMEUSERPROPDATA";

	// CONSTRUCTOR
	public GetCapabilitiesImpl(BundleContext context)
	{
		context_ = context;
		supportedVersions_ = FMEServerOGCUtils.getSupportedVersions("WMS");
		serviceName_ = "WMS";
		requestName_ = "GetCapabilities";
		// Only the default version: keywords_ is still unset here, so callers are expected to go
		// through setVersion.
		version_ = "1.1.1";
		try
		{
			// Created once and reused, so each execute call only asks it for a new empty document.
			docBuilder_ = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e)
		{

		}
	}

	// Implemented Methods
	public Element createRoot(Document doc)
	{
		Element root = null;
		// The version picks the root element name and its attributes; for any version other than
		// these two the method returns null.
		if (this.version_.equals("1.1.1"))
		{
			root = doc.createElement("WMT_MS_Capabilities");
			root.setAttribute("version", version_);
			root.setAttribute("updateSequence", "0");
		} else if (this.version_.equals("1.3.0"))
		{
			// For 1.3.0 the root uses the wms prefix, and declares both the default and prefixed
			// namespaces plus the 1.3.0 schema location as plain attributes.
			root = doc.createElement("wms:WMS_Capabilities");
			root.setAttribute("version", version_);
			root.setAttribute("xmlns:wms", "http://www.opengis.net/wms");
			root.setAttribute("xmlns", "http://www.opengis.net/wms");
			root.setAttribute("xmlns:ows", "http://www.opengis.net/ows");
			root.setAttribute("xmlns:xsi",
					"http://www.w3.org/2001/XMLSchema-instance");
			root.setAttribute("xsi:schemaLocation",
					"http://www.opengis.net/wms http://schemas.opengis.net/wms/1.3.0/capabilities_1_3_0.xsd");
		}
		return root;
	}

	public IFMEServerOGCResponse execute(IFMEServerOGCRequest request)
			throws FMEServerOGCException
	{

		// An empty version_, or one missing from the supported list (for example "1.0.0" if the
		// list holds only "1.1.1" and "1.3.0"), fails before any document is built.
		if (version_.equals("")
				|| !this.supportedVersions_.contains(this.version_))
		{
			throw new FMEServerOGCException(
					resBundle_.getMessage(kResOGCVersionNotSet));
		}

		// A new document per call, so no nodes are shared between responses.
		Document doc = docBuilder_.newDocument();

		// create the root 'document symbol'
		Element root = createRoot(doc);
		// The root must be attached to the document before the sections are added under it.
		doc.appendChild(root);

		// create the Service section
		Element service = createServiceSection(doc);
		// Service is appended before Capability, so the sections appear in that order under the
		// root.
		root.appendChild(service);

		// create the capabilities section
		Element capability = createCapabilitiySection(doc, request, this.context_);
		root.appendChild(capability);

		// Craft a response containing just the XML Doc for the Service
		// Metadata.
		IFMEServerOGCResponse response = new FMEServerOGCResponse();
		// The response carries only this capabilities document.
		response.addDocument(doc);
		return response;
	}

	public String getDescription()
	{
		// TODO: Format a string that describes this service.
		return "";
	}

	public String getName()
	{
		return this.requestName_;
	}

	public String getServiceName() throws FMEServerOGCException
	{
		return this.serviceName_;
	}

	/**
	 * Returns the field's own list object, not a copy, so a caller that changes it also changes
	 * what execute accepts.
	 */
	public ArrayList<String> getVersions() throws FMEServerOGCException
	{
		return this.supportedVersions_;
	}

	/**
	 * Appends a GetCapabilities operation element to target: a format by version, then
	 * DCPType/HTTP with Get and Post children, each holding an OnlineResource that points at the
	 * request's servlet URL.
	 */
	public void appendOperationMetadata(Element target, IFMEServerOGCRequest request,
			Document doc) throws FMEServerOGCException
	{
		// Retrieve the servletAddress
		String servletAddress = request.getHttpServletURL();

		// get the getcapabilities fomrat
		Element getCapabilities = doc.createElement(keywords_.operationMetadataGetCapabilities());
			
		// 1.1.1 advertises application/vnd.ogc.wms_xml and 1.3.0 advertises text/xml; any other
		// version gets no format child.
		if (this.version_.equals("1.1.1"))
		{
			getCapabilities.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "application/vnd.ogc.wms_xml", doc));
		}
		else if (this.version_.equals("1.3.0"))
		{
			getCapabilities.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "text/xml", doc));
		}
		
		// create the DCPType vertex.
		Element dcp = doc.createElement(keywords_.operationMetadataDcpType());
		getCapabilities.appendChild(dcp);
		
		// create the HTTP vertex.
		Element http = doc.createElement(keywords_.operationMetadataHttp());
		dcp.appendChild(http);
		
		// create the GET vertex.
		Element get = doc.createElement(keywords_.operationMetadataGet());
		http.appendChild(get);

		// create the POST vertex.
		Element post = doc.createElement(keywords_.operationMetadataPost());
		http.appendChild(post);
		
		Element onlineResources = doc.createElement(keywords_.onlineResourceKeyword());
		// The xlink namespace is declared on the element itself so its xlink:type and xlink:href
		// attributes resolve without a declaration higher up.
		onlineResources.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		onlineResources.setAttribute("xlink:type", "simple");
		onlineResources.setAttribute("xlink:href", servletAddress);
		get.appendChild(onlineResources);
		// A DOM node has only one parent, so appending the same node to Post would move it out of
		// Get; the deep clone gives Post its own copy.
		post.appendChild(onlineResources.cloneNode(true));
		
		// The operation is attached only after its whole subtree is built.
		target.appendChild(getCapabilities);
	}

	/**
	 * Builds the Service section: name, versioned title, abstract, provider link, and fixed fees
	 * and access constraints.
	 */
	public Element createServiceSection(Document doc) 
	throws FMEServerOGCException
	{
		Element service = doc.createElement(keywords_.serviceSection());
		
		if (this.version_.equals("1.1.1"))
		{
			// The Name text is "OGC:WMS" for 1.1.1 and "WMS" for 1.3.0.
			service.appendChild((FMEServerOGCUtils.createTextElement(keywords_.nameKeyword(), "OGC:WMS", doc)));
		}
		else if (this.version_.equals("1.3.0"))
		{
			service.appendChild((FMEServerOGCUtils.createTextElement(keywords_.nameKeyword(), "WMS", doc)));
		}

		// version_ is passed as a message argument, so the title text can include the version.
		service.appendChild(FMEServerOGCUtils.createTextElement(keywords_.titleKeyword(), resBundle_.getMessage(kResWMSServiceTitle, version_), doc));
		
		service.appendChild(FMEServerOGCUtils.createTextElement(keywords_.serviceAbstract(), resBundle_.getMessage(kResWMSServiceAbstract), doc));
		
		Element onlineResource = doc.createElement(keywords_.onlineResourceKeyword());
		onlineResource.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		onlineResource.setAttribute("xlink:type", "simple");
		// Unlike the operation links, this href comes from the resource bundle, not from the
		// request.
		onlineResource.setAttribute("xlink:href", resBundle_.getMessage(kResServiceProviderURL));
		service.appendChild(onlineResource);
		
		service.appendChild(FMEServerOGCUtils.createTextElement(keywords_.serviceFees(), "none", doc));
		service.appendChild(FMEServerOGCUtils.createTextElement(keywords_.serviceAccessConstraints(), "none", doc));
		
		if (this.version_.equals("1.3.0"))
		{
		}
		
		return service;
	}

	
	/**
	 * Returns an empty contact element with no child elements.
	 */
	public Element createContactInfo(Document doc)
	{
		return doc.createElement(keywords_.contactInformation());
	}

	// Create the Capability section.
	
	public Element createCapabilitiySection(Document doc, IFMEServerOGCRequest request, BundleContext context)
	throws FMEServerOGCException
	{
		// Request, Exception and Layer are appended in this order, so they appear in that order in
		// the output.
		Element capability = doc.createElement(keywords_.capabilitySection());
		
		// add request section
		Element request_section = createRequestSection(doc, request, context);
		capability.appendChild(request_section);
		
		Element exception = createExceptionSection(doc);
		capability.appendChild(exception);
		
		Element layer = createLayerSection(request, doc);
		capability.appendChild(layer);
		
		return capability;
	}
	
	public Element createRequestSection(Document doc,
			IFMEServerOGCRequest request, BundleContext context)
	throws FMEServerOGCException
	{
			// Delegates to the inherited operation-metadata builder and passes the Request keyword
			// as the section's element name.
			return createOperationMetadataSection(
				keywords_.requestSection(), doc, request, context);
	}

	
	public Element createExceptionSection(Document doc)
	{
		
		// 1.1.1 lists application/vnd.ogc.se_xml and 1.3.0 lists XML as the exception format; any
		// other version leaves the section empty.
		Element exception = doc.createElement(keywords_.exceptionSection());
		if(version_.equals("1.1.1"))
		{
			exception.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "application/vnd.ogc.se_xml", doc));
		}
		else if(version_.equals("1.3.0"))
		{
			exception.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "XML", doc));
		}

		return exception;
	}

	
	/**
	 * Builds one outer layer titled with the workspace name, holding the coordinate system and
	 * extents from the workspace's WMS properties. Under it goes one inner layer per source
	 * feature type.
	 */
	public Element createLayerSection(IFMEServerOGCRequest request, Document doc)
	throws FMEServerOGCException
	{
		
		IFMEWorkspace workspace = null;
		// The session uses the request's server, port, credentials and session configuration.
		IFMEServerSession serverSession = FMEServerOGCUtils.createFMEServerSession(
				request.getFMEServerName(),
				request.getFMEServerPort(),
				request.getUserName(),
				request.getPassword(),
				request.getSessionConfigs(),
				"WMS");
		try
		{	
			workspace = FMEServerOGCUtils.getIFMEWorkspaceFromRequest(serverSession, request);
		}
		finally
		{
	        // The session is destroyed in finally, so it is released whether the workspace lookup
	        // succeeds or throws.
	        FMEServerOGCUtils.destroyFMEServerSession(serverSession);
		}

		// Get the properties for this workspace for the WMS operation.
		Map<String, String> serviceProps = FMEServerOGCUtils.getAllServiceProperties(workspace,
				"WMS_FMEUSERPROPDATA", "WMS");
		
		// Get the coordinate system from the service properties.
		String coordinateSystem = serviceProps.get("COORDINATE_SYSTEM");
		// All five of these values plus the coordinate system are required; if any one is missing,
		// the method throws a no-data-extents exception before building anything.
		String minx = serviceProps.get("MIN_X");
		String miny = serviceProps.get("MIN_Y");
		String maxx = serviceProps.get("MAX_X");
		String maxy = serviceProps.get("MAX_Y");
		
		if(coordinateSystem == null || minx == null || miny == null || maxx == null || maxy == null)
		{
			throw new FMEServerOGCException(resBundle_.getMessage(kResNoDataExtents));
		}
		
		Element outterLayer = null;
		
		{// Title
			// The outer layer gets a Title but no Name.
			outterLayer = doc.createElement(keywords_.layerSection());
	
			outterLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.titleKeyword(), workspace.getName(), doc));
		}
		
		// create the 1 CRS and bounding box vertices.
		{
			// 1.1.1 writes SRS plus a LatLonBoundingBox with minx/miny/maxx/maxy attributes; 1.3.0
			// writes CRS plus a GeographicBoundingBox with child elements.
			if (this.version_.equals("1.1.1"))
			{
				// Srs
				outterLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerSrs(), coordinateSystem, doc));
				
				// LatLonBoundingBox
				Element llBBox = doc.createElement(keywords_.layerLatLonBoundingBox());
				llBBox.setAttribute("minx", minx);
				llBBox.setAttribute("miny", miny);
				llBBox.setAttribute("maxx", maxx);
				llBBox.setAttribute("maxy", maxy);
				outterLayer.appendChild(llBBox);
			}
			else if (this.version_.equals("1.3.0"))
			{
				// Crs
				outterLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerCrs(), coordinateSystem, doc));
				
				// GeographicBoundingBox
				Element bbox = doc.createElement(keywords_.layerGeographicBoundingBox());
				// The extents map as minx to West, maxx to East, miny to South and maxy to North;
				// for example MIN_X "-120" and MAX_Y "55" become WestBoundLongitude -120 and
				// NorthBoundLatitude 55.
				bbox.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerWestBoundLongitude(), minx, doc));
				bbox.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerEastBoundLongitude(), maxx, doc));
				bbox.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerSouthBoundLatitude(), miny, doc));
				bbox.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerNorthBoundLatitude(), maxy, doc));
				outterLayer.appendChild(bbox);
			}
		}
		
		// Each source feature type becomes one inner layer, in the list's order after
		// sortFeatureTypes has been called on it.
		ArrayList<IFMEFeatureType> featureTypes = workspace.getSourceFeatureTypes();
		
		FMEServerOGCUtils.sortFeatureTypes(featureTypes);
		
		// One inner layer per source feature type (name, description)
		for (IFMEFeatureType feature : featureTypes)
		{
			Element innerLayer = null;
			IFMEFeatureType srcFeatureType = feature;
			String name = srcFeatureType.getName();
			String title = srcFeatureType.getDescription();
			// A missing or empty description falls back to the name; a type "roads" with
			// description "" gets the Title "roads".
			if (title == null || title.equals(""))
			{
				title = name;
			}
			
			{// Name and Title
				innerLayer = doc.createElement(keywords_.layerSection());
		
				innerLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.nameKeyword(), name, doc));
				innerLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.titleKeyword(), title, doc));
			}
			
			// create the 1 CRS and LatLonBoundingBox vertices.
			{
				// For 1.1.1 each inner layer repeats the outer layer's coordinate system and
				// extents; for 1.3.0 inner layers carry only Name and Title.
				if (this.version_.equals("1.1.1"))
				{
					// Srs
					innerLayer.appendChild(FMEServerOGCUtils.createTextElement(keywords_.layerSrs(), coordinateSystem, doc));
					
					// LatLonBoundingBox
					Element llBBox = doc.createElement(keywords_.layerLatLonBoundingBox());
					llBBox.setAttribute("minx", minx);
					llBBox.setAttribute("miny", miny);
					llBBox.setAttribute("maxx", maxx);
					llBBox.setAttribute("maxy", maxy);
					innerLayer.appendChild(llBBox);
				}
				else if (this.version_.equals("1.3.0"))
				{
				// wms 1.3
				}
			}
	
			// Inner layers nest inside the outer layer, so a client sees one parent layer holding
			// the feature-type layers.
			outterLayer.appendChild(innerLayer);
		}
		
		return outterLayer;
	}

	/**
	 * Sets the version and loads the matching keywords in one step; for example,
	 * setVersion("1.3.0") makes every builder use the 1.3.0 element names and branches.
	 */
	public void setVersion(String version)
	{
		this.version_ = version;
		this.keywords_ = WMSKeywords.getInstance(version_);
	}
}
