package COM.elrolix.webservices.ogc.bundles.wfs.describefeaturetype.service;

import COM.elrolix.fmeserver.api.IFMEAttribute;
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
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers WFS DescribeFeatureType requests. version_ is instance state set through setVersion, and
 * execute and every schema builder branch on it.
 */
public class DescribeFeatureTypesImpl implements IFMEServerOGCOperationService, IFMEServerOGCConstants{

	private final static String kCityGMLSchemaPath = "/cityGML/CityGML.xsd";
	private String request_;
	private String service_;
	private ArrayList<String> supportedVersions_ = null;
	private String version_;
	private String description_;
	private IFMEResourceBundle resBundle_;
	
	private static final String kUserPropCategory = "WFS_FMEUSERPROPDATA";
	
	public DescribeFeatureTypesImpl() {
		resBundle_ = FMEServerOGCUtils.getResourceBundle();
		request_ = "DescribeFeatureType";
		service_ = "WFS";
		// The supported WFS versions are read once, at construction.
		supportedVersions_ = FMEServerOGCUtils.getSupportedVersions("WFS");	
		// Stays empty until setVersion is called, and execute rejects the request while it is
		// empty.
		version_ = "";
	}
	
	
	public String getServiceName() {
		return service_;
	}

	public String getDescription() {
		return "This is a wfs service designed to inform a client of the xml schema of resulting feature types";
	}

	public String getName() {
		return request_;
	}

	public IFMEServerOGCResponse execute(IFMEServerOGCRequest request) throws FMEServerOGCException{
	    IFMEServerOGCResponse response;
	    // Runs only for a non-empty version that appears among the supported WFS versions. Any
	    // other version throws before a session is opened.
	    if (!version_.equals("") && supportedVersions_.contains(version_)) {
	        response = new FMEServerOGCResponse();
	        IFMEServerSession sess = FMEServerOGCUtils.createFMEServerSession(request.getFMEServerName(), 
	                request.getFMEServerPort(), request.getUserName(), 
	                request.getPassword(), request.getSessionConfigs(), "WFS");
	        // The finally releases the session on every path, including failures in workspace
	        // lookup or schema generation.
	        try {
	            // Get the workspace
	            IFMEWorkspace workspace = FMEServerOGCUtils.getIFMEWorkspaceFromRequest(sess, request);

	            // get the user response filename for DescribeFeatureType if there is one
	            Map<String, String> serviceProps = FMEServerOGCUtils.getAllServiceProperties(workspace,
	                    kUserPropCategory, "WFS");
	            // A non-empty WFS_DESCRIBE_FEATURE_TYPE property makes a stored response file
	            // replace the generated schema. A null or empty value falls through to generation.
	            String respFileName = serviceProps.get("WFS_DESCRIBE_FEATURE_TYPE");

	            // if a response file was specified for DescribeFeatureType then return it
	            if (respFileName != null && respFileName.length() > 0) {
	                String respFilePath = FMEServerOGCUtils.getResponseFilePath(sess, 
	                        request.getRepository(), request.getWorkspace(), respFileName);
	                response.addDocument(respFilePath);
	            }
	            else { // generate the response from the Format destination
	                Document doc = generateResponseDocument(request, sess);
	                response.addDocument(doc);
	            }
	        } finally {
	            FMEServerOGCUtils.destroyFMEServerSession(sess);
	        }
	    } else {
	        throw new FMEServerOGCException(resBundle_.getMessage(kResOGCVersionNotSet, new Object[0]));
	    }
	    return response;
	}

	/**
	 * @param request The OGC Request being handled
	 * @param serverSession The server session
	 * @return The feature types in the request
	 * @throws FMEServerOGCException If there is an error 
	 */
	private Document generateResponseDocument(IFMEServerOGCRequest request, IFMEServerSession serverSession)
			throws FMEServerOGCException {
	    // Get the workspace
	    IFMEWorkspace workspace = FMEServerOGCUtils.getIFMEWorkspaceFromRequest(serverSession, request);
		
		//get the 'dest' dataset, as this is the format used in FMEOGC
		final String gmlKeyword;
		// The destination keyword follows the version: 1.0.0 looks for GML2 and 1.1.0 for GML. Any
		// other version passes an empty keyword.
		if (version_.equals("1.0.0"))
			gmlKeyword = "GML2";
		else if (version_. equals("1.1.0")) {
			gmlKeyword = "GML";
		} else {
			gmlKeyword = "";
		}
		
		IFMEDataset destDataset = FMEServerOGCUtils.getDestinationDataset(workspace, gmlKeyword);
		
		// Without a matching destination dataset there is no schema to describe.
		if(destDataset == null){
			throw new FMEServerOGCException(FMEServerOGCUtils.getResourceBundle().getMessage(kResInvalidDestDataset, new Object[0]));
		}
		// code for cityGML
		if ( destDataset.getFormat().equals("CITYGML")) {
			// A CityGML destination returns the bundled CityGML schema unchanged, so typeName
			// filtering doesn't apply to it.
			return getCityGMLSchema();
		}
		
		//get all the feature types
		ArrayList<IFMEFeatureType> allFeatureTypes = destDataset.getFeatureTypes();
		
		//sort the feature types by feature type name
		FMEServerOGCUtils.sortFeatureTypes(allFeatureTypes);

		if(allFeatureTypes == null){
			throw new FMEServerOGCException(resBundle_.getMessage(kResErrorGetDestFeatType, new Object[0]));
		}
		
		ArrayList<IFMEFeatureType> featureTypeList = new ArrayList<IFMEFeatureType>();
		
		ArrayList<String> requestFeatureTypes = request.getTypeNamesNoPrefix();
		
		// Requested names arrive without a namespace prefix. Each feature type name has its spaces
		// turned into underscores before matching, the same form the schema elements use. Output
		// keeps the sorted dataset order rather than the request order. Names that match nothing
		// are dropped without error, so an empty match gives a schema with no feature types.
		if(requestFeatureTypes != null){	//there was a typeName option, so use those feature types specified
			Iterator<IFMEFeatureType> itr = allFeatureTypes.iterator();
			while (itr.hasNext()) {
				IFMEFeatureType featureType = itr.next();
				String featTypeName = featureType.getName();
				featTypeName = featTypeName.replace(' ', '_');
				if (requestFeatureTypes.contains(featTypeName)) {
					featureTypeList.add(featureType);
				}
			}
		} else {	//there wasn't a typeName parameter, so use all of the feature types in the dataset
			featureTypeList.addAll(allFeatureTypes);
		}
		Document respDoc = describeFeatureTypes(featureTypeList);
        respDoc.normalizeDocument();
		return respDoc;
	}
	
	/**
	 * Returns a DOM representation of the CityGML Schema
	 * @return a DOM Document object
	 * @throws FMEServerOGCException
	 */	
	private Document getCityGMLSchema() throws FMEServerOGCException{
		try{
		  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		  DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		  // Any parse or I/O failure is rethrown carrying only its message.
		  return docBuilder.parse(FMEServerOGCUtils.getFMEOGCResourceURI() + kCityGMLSchemaPath);
		}
		catch(Exception ex)
		{
			throw new FMEServerOGCException(ex.getMessage());
		}
	}
	
	/**
	 * Builds a schema document holding an XML schema definition for each of the given feature types.
	 * @param featureTypeList The feature types included in the response
	 * @return The schema document
	 * @throws FMEServerOGCException
	 */
	private Document describeFeatureTypes(ArrayList<IFMEFeatureType> featureTypeList)
			throws FMEServerOGCException {
	  try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		  DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		  Document doc = docBuilder.newDocument();
		
		  //create root element
		  Element root = createRoot(doc);
		
		  // The root must be attached before any feature type is added, because
		  // addFeatureTypeDefinition finds it as the document's first child.
		  doc.appendChild(root);
		
		  //add a definition for the root element
		  if(version_.equals("1.0.0")){
			  // Only 1.0.0 schemas declare a FeatureCollection root element in the gml2 namespace,
			  // extending the GML abstract collection type.
			  Element el = doc.createElement("element");
			el.setAttribute("name", "FeatureCollection");
			el.setAttribute("type", "gml2:FeatureCollectionType");
			el.setAttribute("substitutionGroup", "gml:_FeatureCollection");
			root.appendChild(el);
			
			Element compType = doc.createElement("complexType");
			compType.setAttribute("name", "FeatureCollectionType");
			root.appendChild(compType);
			
			Element compContent = doc.createElement("complexContent");
			compType.appendChild(compContent);
			
			Element extension = doc.createElement("extension");
			extension.setAttribute("base", "gml:AbstractFeatureCollectionType");
			compContent.appendChild(extension);
		  }
	
		  //traverse feature types, creating an element definition for each
		  Iterator<IFMEFeatureType> itr = featureTypeList.iterator();
		  // Each feature type appends an element and its complexType to the root, in list order.
		  while(itr.hasNext()){
		  	addFeatureTypeDefinition(doc, itr.next());
		  }
		return doc;
	  }
	  catch(ParserConfigurationException ex){
	  	throw new FMEServerOGCException(ex.getMessage());
	  }
	}
	
	/**
	 * Creates the root XML element with the namespace attributes for the requested version
	 * @param doc The Document object to be modified
	 * @return The appropriate OGC root element 
	 */
	private Element createRoot(Document doc){
		Element root = doc.createElement("schema");
		// Elements are made with plain createElement, so the namespaces exist only as these xmlns
		// attributes in the serialized output.
		root.setAttribute("xmlns", XMLConstants.W3C_XML_SCHEMA_NS_URI);
		root.setAttribute("xmlns:gml", "http://www.opengis.net/gml");
		root.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		root.setAttribute("elementFormDefault", "qualified");
		
		Element importEl = doc.createElement("import");
		importEl.setAttribute("namespace", "http://www.opengis.net/gml");
		
		// 1.0.0 targets the gml2 prefix and imports GML 2.1.2, while 1.1.0 targets the fme prefix
		// and imports GML 3.1.1. Any other version gets no target namespace and an import without
		// schemaLocation.
		if(version_.equals("1.0.0")){
			root.setAttribute("xmlns:gml2", "http://www.safe.com/gml2");
			root.setAttribute("targetNamespace","http://www.safe.com/gml2");
			importEl.setAttribute("schemaLocation", "http://schemas.opengis.net/gml/2.1.2/feature.xsd");
		} else if(version_.equals("1.1.0")){
			root.setAttribute("xmlns:fme", "http://www.safe.com/gml/fme");
			root.setAttribute("targetNamespace", "http://www.safe.com/gml/fme");
			importEl.setAttribute("schemaLocation", "http://schemas.opengis.net/gml/3.1.1/base/gml.xsd");
		}
		
		root.appendChild(importEl);
		
		return root;
	}
	
	/**
	 * Adds an element definition for a given feature type to the given schema document
	 * @param doc The schema document tree
	 * @param featureType The feature type referenced in the request
	 */
	private void addFeatureTypeDefinition(Document doc, IFMEFeatureType featureType) {
		// Relies on the schema root being the first child, which describeFeatureTypes guarantees
		// by appending it first.
		Node root = doc.getFirstChild();
		String featTypeName = featureType.getName();
		// For example, feature type "Road Edge" gives element Road_Edge with type Road_EdgeType.
		featTypeName = featTypeName.replace(' ', '_');
		
		Element el = doc.createElement("element");
    	el.setAttribute("name", featTypeName);
		// The type prefix has to match the prefix createRoot declared as target namespace for this
		// version.
		if(version_.equals("1.0.0")){
			el.setAttribute("type", "gml2:"+featTypeName+"Type");
		} else if(version_.equals("1.1.0")){
			el.setAttribute("type", "fme:"+featTypeName+"Type");
		}
    	el.setAttribute("substitutionGroup", "gml:_Feature");
    	root.appendChild(el);
    	
		Element compType = doc.createElement("complexType");
		compType.setAttribute("name", featTypeName+"Type");
		root.appendChild(compType);
		
		Element compContent = doc.createElement("complexContent");
		compType.appendChild(compContent);
		
		Element extension = doc.createElement("extension");
		extension.setAttribute("base", "gml:AbstractFeatureType");
		compContent.appendChild(extension);
		
		Element sequence = doc.createElement("sequence");
		extension.appendChild(sequence);
		
		//add all attributes in a sequence
		Iterator<IFMEAttribute> itr = featureType.getAttributes().iterator();
		while(itr.hasNext()){
			Element attributeEl = getAttributeDefinition(doc, itr.next());
			sequence.appendChild(attributeEl);
		}
		
		// Geometry properties come after the attributes inside the same sequence.
		addGeometryProperties(doc, sequence);
	}
	
	/**
	 * Adds properties for all geometry types to some element.
	 * For version 1.1.0 all properties are optional.
	 * @param node The node whose children the geometry nodes will become
	 */
	private void addGeometryProperties(Document doc, Element node) {
		Element geomEl = doc.createElement("element");
		// 1.0.0 allows exactly one GML 2 geometry property through a choice. 1.1.0 lists the GML 3
		// properties in sequence, each optional. Other versions add no geometry.
		if(version_.equals("1.0.0")){
			
			Element choice = doc.createElement("choice");
			node.appendChild(choice);
			
			geomEl.setAttribute("ref", "gml:lineStringProperty");
			choice.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiLineStringProperty");
			choice.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:polygonProperty");
			choice.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiPolygonProperty");
			choice.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:pointProperty");
			choice.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiPointProperty");
			choice.appendChild(geomEl);
					
		} else if(version_.equals("1.1.0")){
			geomEl.setAttribute("ref", "gml:curveProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiCurveProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:surfaceProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiSurfaceProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:pointProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
			geomEl = doc.createElement("element");
			geomEl.setAttribute("ref", "gml:multiPointProperty");
			geomEl.setAttribute("minOccurs", "0");
			node.appendChild(geomEl);
					
		}

	}
	
	/**
	 * Gets an attribute defined in an IFMEAttribute object into an OGC XML Schema element
	 * @param doc The document tree that will contain the schema definition
	 * @param attribute The attribute to be appended to the DOM schema document
	 * @return A reference to the element in the document
	 */
	private Element getAttributeDefinition(Document doc, IFMEAttribute attribute){
		// Every attribute element is optional. Types that match none of the branches get an
		// element with no type.
		Element attributeEl = doc.createElement("element");
		attributeEl.setAttribute("name", attribute.getName());
		attributeEl.setAttribute("minOccurs", "0");
		String attrType = attribute.getType();
		// Character and date/time types become string restrictions with a maxLength. For date/time
		// the length is fixed rather than taken from the attribute width.
		if(attrType.equals("xml_char") || attrType.equals("kml_char") || attrType.equals("char") 
		|| attrType.equals("varchar") || attrType.equals("datetime") || attrType.equals("date") || attrType.equals("time") ){
			Element simpleType = doc.createElement("simpleType");
			attributeEl.appendChild(simpleType);
			
			Element restriction = doc.createElement("restriction");
			restriction.setAttribute("base", "string");
			int width;
			// A char of width 0 would give maxLength 0, so it is treated as one character.
			if(attrType.equals("char") && (attribute.getWidth() == 0) ){
				// single char, width is zero, fake it up
				width = 1;
			} 
			else if (attrType.equals("datetime")) {
				width = 20; // ISO format is 20 characters
			} 
			else if (attrType.equals("date")) {
				width = 8; // ISO Format is 8 characters
			} 
			else if (attrType.equals("time")) {
				width = 12; // ISO Format is 12 characters
			} 
			else {
				// standard
				width = attribute.getWidth();
			}
			String maxLen = Integer.toString(width);
			Element maxLength = doc.createElement("maxLength");
			maxLength.setAttribute("value", maxLen);
			restriction.appendChild(maxLength);
			simpleType.appendChild(restriction);
		} else
			if(attrType.equals("xml_decimal") || attrType.equals("kml_real64") || attrType.equals("decimal") ||
			   attrType.equals("uint32") || attrType.equals("int64") || attrType.equals("uint64")  ){
			Element simpleType = doc.createElement("simpleType");
			attributeEl.appendChild(simpleType);

			Element restriction = doc.createElement("restriction");
			restriction.setAttribute("base", "decimal");

			// For example, a decimal of width 10 with 2 decimals gives totalDigits 10 and
			// fractionDigits 2, which allows 12345678.90.
			int width, decimals;
			// Fixed widths for integer types whose reported widths can't be relied on
			if(attrType.equals("uint32")){
				width = 11;
				decimals = 0;
			}
			else if(attrType.equals("int64")){
				width = 20;
				decimals = 0;
			} 
			else if(attrType.equals("uint64")){
				width = 20;
				decimals = 0;
			} 
			else { // the standard case
				width = attribute.getWidth();
				decimals = attribute.getDecimals();
			}

			String td = Integer.toString(width);
			String fd = Integer.toString(decimals);
			Element totalDigits = doc.createElement("totalDigits");
			totalDigits.setAttribute("value", td);
			restriction.appendChild(totalDigits);
			Element fracDigits = doc.createElement("fractionDigits");
			fracDigits.setAttribute("value", fd);
			restriction.appendChild(fracDigits);
			simpleType.appendChild(restriction);
		} else if(attrType.equals("xml_buffer") || attrType.equals("kml_buffer") || attrType.equals("kml_string") || attrType.equals("buffer")){
			attributeEl.setAttribute("type", "string");
		} else if(attrType.equals("xml_int16") || attrType.equals("kml_int16") || attrType.equals("int16") || attrType.equals("uint8")){ 
			attributeEl.setAttribute("type", "short");
		} else if(attrType.equals("xml_int32") || attrType.equals("kml_int32") || attrType.equals("int32") || attrType.equals("uint16")){
			attributeEl.setAttribute("type", "integer");
		} else if(attrType.equals("xml_real32") || attrType.equals("kml_real32") || attrType.equals("real32")){
			attributeEl.setAttribute("type", "float");
		} else if(attrType.equals("xml_real64") || attrType.equals("kml_real64") || attrType.equals("real64")){		
			attributeEl.setAttribute("type", "double");
		} else if(attrType.equals("xml_boolean") || attrType.equals("boolean")){
			attributeEl.setAttribute("type", "boolean");
		} else if(attrType.equals("kml_boolean ")){
			attributeEl.setAttribute("type", "bool");
		}
				
	    return attributeEl;
	}
	
	/**
	 * This method adds the required WFS operation metadata to an XML document.
	 * @param target The node to which metadata should be appended to as children
	 * @param request The OGC Request being handled
	 * @param doc The document the metadata elements are created in
	 * @throws FMEServerOGCException
	 */
	public void appendOperationMetadata(Element target, IFMEServerOGCRequest request, Document doc)
			throws FMEServerOGCException {
		// The same servlet URL is advertised for both GET and POST.
		final String servletAddress = request.getHttpServletURL(); 
		
		// Required by Operations Metadata
		Element operation = null;
		
		// 1.0.0 uses the WFS 1.0 layout, with an element named after the request. 1.1.0 uses
		// ows:Operation with xlink:href and offers GML 3.1.1 as the only outputFormat.
		if(version_.equals("1.0.0")) {
			operation = doc.createElement(request_);
			
			Element schemaDesc = doc.createElement("SchemaDescriptionLanguage");
			operation.appendChild(schemaDesc);
			
			Element xmlSchema = doc.createElement("XMLSCHEMA");
			schemaDesc.appendChild(xmlSchema);
			
			Element dcp = doc.createElement("DCPType");
			operation.appendChild(dcp);
			
			Element http = doc.createElement("HTTP");
			dcp.appendChild(http);
			
			http.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode("Get", "onlineResource", servletAddress, doc));			
			http.appendChild(FMEServerOGCUtils.createSingleAttrEmptyNode("Post", "onlineResource", servletAddress, doc));
		} else if(version_.equals("1.1.0")) {
			operation = doc.createElement("ows:Operation");
			operation.setAttribute("name", "DescribeFeatureType");

            Element dcp = doc.createElement("ows:DCP");
            operation.appendChild(dcp);

            Element http = doc.createElement("ows:HTTP");
            dcp.appendChild(http);

            Element get = doc.createElement("ows:Get");
            http.appendChild(get);
            get.setAttribute("xlink:href", servletAddress);

            Element post = doc.createElement("ows:Post");
            http.appendChild(post);
            post.setAttribute("xlink:href", servletAddress);
            
            Element outputFormat = doc.createElement("ows:Parameter");
            operation.appendChild(outputFormat);
            outputFormat.setAttribute("name", "outputFormat");
            Element value = doc.createElement("ows:Value");
            outputFormat.appendChild(value);
            value.appendChild(doc.createTextNode("text/xml; subtype=gml/3.1.1"));
		}
		
		target.appendChild(operation);
	}


	@Override
	public ArrayList<String> getVersions() {
		return supportedVersions_;
	}


	@Override
	public void setVersion(String version) {
		// This must be called before execute. An empty or unsupported value makes execute throw,
		// and every schema builder reads it.
		version_ = version;	
	}
}
