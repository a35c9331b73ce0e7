/*
 * Serves the WMS GetMap operation by turning an OGC request into published parameters on an FME
 * Server transformation request, running it, and returning the produced image or KML file.
 * setVersion must be called before execute or appendOperationMetadata: execute rejects an empty or
 * unsupported version_, and appendOperationMetadata builds element names from the keywords_ that
 * setVersion creates. execute opens one server session per call and destroys it in a finally
 * block, checking layers, size, format, bounding box and colour on the way. The chosen format also
 * fixes the file extension used to find the output. appendOperationMetadata reads the workspace's
 * writer keywords to list the formats it advertises, then adds GET and POST endpoints pointing at
 * the servlet address.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getmap.service;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.ogc.communication.impl.FMEServerOGCResponse;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.constants.WMSKeywords;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetMapImpl implements IFMEServerOGCOperationService, IFMEServerOGCConstants {
	private String			requestName_;	
	private String			serviceName_;
	private ArrayList<String> supportedVersions_= null; //A list of versions supported by this service for the specified implementing operation
	/**
	 * Empty until setVersion runs, which makes execute fail; also chooses between SRS and CRS in
	 * execute.
	 */
	private String 			version_;
	private String description_;

    /**
     * Source of version-specific XML element names; null until setVersion is called.
     */
    private WMSKeywords keywords_;
	private IFMEResourceBundle resBundle_ = FMEServerOGCUtils.getResourceBundle();

	public GetMapImpl() {
		requestName_ = "GetMap";    //The instance of getMapService is responsible for executing the GetMap request in a specific WMS version
		serviceName_ = "WMS";
		description_ = "The GetMap operation returns a map";
		supportedVersions_ = FMEServerOGCUtils.getSupportedVersions("WMS");//Add all WMS versions
		version_ = ""; //need to set to the version of the valid GetMap request.
	}


    public IFMEServerOGCResponse execute(IFMEServerOGCRequest request) throws FMEServerOGCException 
	{	
	    // Both checks run before any session is opened, so a bad version costs no server
	    // connection.
	    if((version_.equals("")) || (!supportedVersions_.contains(version_))) {    	
			String errorMsg = resBundle_.getMessage(kResOGCVersionNotSet, new Object[0]); 
			throw new FMEServerOGCException(errorMsg);			
	    }	
	    Map<String,String> sessionConfigs = request.getSessionConfigs();
	    // Every exception thrown after this point still reaches the finally at the end, which
	    // destroys this session.
	    IFMEServerSession serverSession = FMEServerOGCUtils.createFMEServerSession(request.getFMEServerName(), request.getFMEServerPort(), 
	    		                                                                   request.getUserName(), request.getPassword(), sessionConfigs,
	    		                                                                   "WMS");         
	    try{
			String repoName = request.getRepository();
			String workspaceName = request.getWorkspace();
			
			// Create the transformation request
			IFMETransformationRequest tfRequest = serverSession.createTransformationRequest(sessionConfigs.get("WMS_ENGINE_SUBSECTION"), repoName, workspaceName);
			ArrayList<String> layers = request.getLayers();			
			//XML Request contains feature types need to be transformed
			if(layers == null || layers.size() == 0){
				// The error names FEATURE_TYPES, the published parameter the layers feed, not
				// LAYERS.
				throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue, "FEATURE_TYPES");				
			}		
			
			/*
			 * feature types in the published parameters should be formatted as
			 * "List" (list separated by space) type, e.g. 1stType 2ndType 3rdType
			 */
			StringBuilder layersParamBuilder = new StringBuilder();
			// The first layer is appended alone so the loop can prefix each later one with a
			// single space; layers [a, b, c] become "a b c", each name first passed through
			// wwjdEncode.
			layersParamBuilder.append(WWJDParser.wwjdEncode(layers.get(0)));			
			for (int index = 1; index < layers.size(); index++) {
				layersParamBuilder.append(" ");
				String encodedFeatureType=WWJDParser.wwjdEncode(layers.get(index));
				layersParamBuilder.append(encodedFeatureType);
			}	
			String layersParam = layersParamBuilder.toString();
			tfRequest.setPublishedParameter("FEATURE_TYPES", layersParam);

			
			// Width/Height
			String width = request.getWidth();
			String height = request.getHeight();			
			if(width != null && !width.equals("")){
				// Zero is accepted and only negative values raise InvalidParameterValue;
				// non-numeric text such as "12px" makes Integer.parseInt throw
				// NumberFormatException, which leaves this method as is. An empty or null width
				// sets no parameter.
				if(Integer.parseInt(width) < 0){
					throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, "WIDTH:" + width);
				}
				tfRequest.setPublishedParameter("WIDTH", width);
			}	
			
			if(height != null && !height.equals("")){
				// Same rules as width: empty skips, negative is rejected, zero passes.
				if(Integer.parseInt(height) < 0){
					throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, "HEIGHT:" + height);
				}
				tfRequest.setPublishedParameter("HEIGHT", height);
			}			
			
			// set OUTPUT_FORMAT parameter - ogc-format parameter key
			String outputFormat = request.getFormat();		
			// Unlike width and height, the format is required, since it decides which output file
			// is returned.
			if(outputFormat == null || outputFormat.equals("")){
				throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue, "FORMAT");
			}
			
			// determine file extension from the format, and set the format type			
			String fileExtension;					
            // The extension picked here is reused after the run to locate the output file in the
            // output folder, so each accepted MIME type must match what the workspace writer
            // produces.
            if (outputFormat.equals("image/png"))
            {
                fileExtension = ".png";                 
            }
            else if (outputFormat.equals("image/gif"))
            {
                fileExtension = ".gif";
            }
            else if ( outputFormat.equals("image/jpeg"))
            {
                fileExtension = ".jpg";
            } 
            else if ( outputFormat.equals("image/svg+xml"))
            {
            	fileExtension = ".svg";
            }            
            else if ( outputFormat.equals("text/kml"))
            {
            	fileExtension = ".kml";
            }
			else{
				// Any other MIME type, such as image/tiff, is rejected before the translation
				// runs.
				throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, "FORMAT:" + outputFormat);
			}						
						
			tfRequest.setPublishedParameter("OUTPUT_FORMAT", outputFormat);
			
			
			//set the destination coordinate system
			String coordSys = "";
			// WMS 1.1.1 names the coordinate system SRS and 1.3.0 names it CRS; for any other
			// supported version coordSys stays empty and destCoordSystem is not set.
			if(version_.equals("1.1.1")) {
			   coordSys = request.getSRS();				
			} 
			else if(version_.equals("1.3.0")) {				
				coordSys = request.getCRS();				
			}			
			if (!coordSys.equals("")) {
				tfRequest.setPublishedParameter("destCoordSystem", coordSys);
			}

            // BBOX
			ArrayList<Double> bbox = request.getBbox();
            // Four values are read in the order minx, miny, maxx, maxy; [-120.5, 48.0, -119.0,
            // 49.25] sets bboxWest to "-120.5", bboxSouth to "48.0", bboxEast to "-119.0" and
            // bboxNorth to "49.25".
            if((bbox != null) && (bbox.size() == 4)) {
					String minx = Double.toString(bbox.get(0).doubleValue());
					String miny = Double.toString(bbox.get(1).doubleValue());
					String maxx = Double.toString(bbox.get(2).doubleValue());
					String maxy = Double.toString(bbox.get(3).doubleValue());
					tfRequest.setPublishedParameter("bboxWest", minx);
					tfRequest.setPublishedParameter("bboxSouth", miny);
					tfRequest.setPublishedParameter("bboxEast", maxx);
					tfRequest.setPublishedParameter("bboxNorth", maxy);			
			} else if(bbox == null || (bbox != null && bbox.size() == 0)) {
				 // No bbox given; nothing to set
			} else {
					// We have a bbox parameter, but its the wrong size
					throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, resBundle_.getMessage(kResInvalidBBoxParam, new Object[0]));
			}
			
			String bgColorParam = request.getBgColor();
			if (bgColorParam != null && !bgColorParam.equals(""))
            {
				Color colour;
				try{
					// Color.decode parses the text as an integer, so "0xFF8000" and "#FF8000" both
					// give red 255, green 128, blue 0.
					colour = Color.decode(bgColorParam);
				}
				catch(NumberFormatException e){
					// Text that is not a number becomes an OGC InvalidParameterValue error naming
					// BGCOLOR.
					throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, "BGCOLOR");
				}		    	
		    	// convert RGB values from 255 range to 0 to 1 range
		    	double red = colour.getRed()/255.0;
		    	double green = colour.getGreen()/255.0;
		    	double blue = colour.getBlue()/255.0;
			
		    	// convert RGB double values to comma separated string for FME parameter
		    	String fmeColorString = red + "," + green + "," + blue;
			
		    	tfRequest.setPublishedParameter("BGCOLOR", fmeColorString);				
            }
			
	    	// set parameter TRANSPARENT
	    	String transparentParam = request.getTransparent();
	    	if (transparentParam != null && !transparentParam.equals("")){
	    		// The value is passed through as given, with no check against TRUE or FALSE.
	    		tfRequest.setPublishedParameter("TRANSPARENT", transparentParam);
	    	}
	    		    
			
			// Run the translation and retrieve the output
			IFMETransformationResult tfResult = FMEServerOGCUtils.runTranslation(serverSession,tfRequest, request);
		
			FMEServerOGCResponse response = new FMEServerOGCResponse();
			// Retrieve output location
			
			String outputFolder = FMEServerOGCUtils.getTranslationOutputLocation(tfResult);
			// A null or empty location fails with the localized kResFailGetOutputPath message.
			if(outputFolder == null || outputFolder .equals("")){
				throw new FMEServerOGCException(resBundle_.getMessage(kResFailGetOutputPath, new Object[0]));
			} 

			// Retrieve output location based on fileExtension
			// No file generated from the translation
			String outputFileName = FMEServerOGCUtils.getOutputFileByExtension(outputFolder, fileExtension);
			// No file with the extension chosen from the format means the translation produced
			// nothing usable; the message gets the extension and folder as arguments.
			if(outputFileName == null || outputFileName.equals("")){
				throw new FMEServerOGCException(resBundle_.getMessage(kResNoOutputDataset, new Object[]{fileExtension, outputFolder}));
			} 			
			// KML is returned as a document; every image format is returned as a file tagged with
			// its MIME type.
			if(outputFormat.equals("text/kml")) 
				((IFMEServerOGCResponse) response).addDocument(outputFileName);	
			else 
				((IFMEServerOGCResponse) response).addFile(outputFileName, outputFormat);
				
			return ((IFMEServerOGCResponse) response);		
		}
		finally{
			// Runs after the return and after any exception, so the session opened at the start is
			// released on every path.
			FMEServerOGCUtils.destroyFMEServerSession(serverSession);
		}	
	}
    
    	
	public String getServiceName() throws FMEServerOGCException
	{
		return serviceName_;
	}
	
	public ArrayList<String> getVersions() throws FMEServerOGCException
	{
		return supportedVersions_;
	}	
	
	public void appendOperationMetadata(Element operationsMetadataElement, IFMEServerOGCRequest request, Document doc) throws FMEServerOGCException {
		// Get the address pointing to the Servlet
    	String servletAddress = request.getHttpServletURL();
    	// Create the operation metadata section	    	
    	Element operationMetadataTree = doc.createElement(keywords_.operationMetadataGetMap());
    	// This session is opened only to fetch the workspace whose writers decide the advertised
    	// formats.
    	IFMEServerSession serverSession = FMEServerOGCUtils.createFMEServerSession(request.getFMEServerName(), request.getFMEServerPort(), 
                                                                               request.getUserName(), request.getPassword(), request.getSessionConfigs(),
                                                                               "WMS");
		 // Open the workspace/table to retrieve the reader and writer lists
    	IFMEWorkspace workspace = FMEServerOGCUtils.getIFMEWorkspaceFromRequest(serverSession,request);
    	
    	// disconnect from the session
    	try{
			// Disconnects as soon as the workspace is fetched, before its keywords are read; a
			// FMEServerException is wrapped as an FMEServerOGCException.
			serverSession.disconnect();
		}
		catch (FMEServerException e){
			throw new FMEServerOGCException(e);
		}    	    	
    	
    	ArrayList<String> keywordSuffixes = FMEServerOGCUtils.getKeywordSuffix(workspace);
    	// Entries are taken in pairs and only the first of each pair is read; the index + 1 bound
    	// skips a trailing unpaired entry, so a list of 5 reads indexes 0 and 2.
    	for (int index = 0; index + 1 < keywordSuffixes.size(); index +=2){
    		String writerKeyword = keywordSuffixes.get(index);
    		// Splitting on an underscore and digits drops a numbered suffix: "PNGRASTER_2" splits
    		// into ["PNGRASTER"] and maps to image/png.
    		String[] keywordParts = writerKeyword.split("_[0-9]*");
    		
    		// A keyword made only of an underscore and digits, such as "_1", splits into an empty
    		// array; the guard then keeps the keyword unchanged.
    		if (keywordParts.length > 0){
    			writerKeyword = keywordParts[0];
    		}
    		
    		// Each matching writer adds its own Format element, so two PNG writers list image/png
    		// twice; keywords that match no branch add nothing.
    		if (writerKeyword.equals("GIF") || writerKeyword.equals("GIFRASTER")) {
    			operationMetadataTree.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "image/gif", doc));
    		} 
    		else if (writerKeyword.equals("PNG") || writerKeyword.equals("PNGRASTER")) {
    			operationMetadataTree.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "image/png", doc));
    		}
    		else if (writerKeyword.equals("JPEG")) {
    			operationMetadataTree.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "image/jpeg", doc));
    		}
    		else if (writerKeyword.equals("SVG")) {
    			operationMetadataTree.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "image/svg+xml", doc));
    		}
    		else if (writerKeyword.equals("OGCKML") || writerKeyword.startsWith("KML")) {	    				
    			operationMetadataTree.appendChild(FMEServerOGCUtils.createTextElement(keywords_.operationMetadataFormat(), "text/kml", doc));
    		}
    	} 		
    	
    	// <ows:DCP>
    	Element DCPTree = doc.createElement(keywords_.operationMetadataDcpType());    		    	
    	operationMetadataTree.appendChild(DCPTree);
    	
    	// <ows:HTTP>
    	Element httpTree = doc.createElement(keywords_.operationMetadataHttp());
    	DCPTree.appendChild(httpTree);
    	
    	// <ows:Get>
    	Element getTree = doc.createElement(keywords_.operationMetadataGet());
    	httpTree.appendChild(getTree);
    	// <ows:Post>
    	Element postTree = doc.createElement(keywords_.operationMetadataPost());
    	httpTree.appendChild(postTree);
    	
    	// <ows:OnlineResource>
    	Element onlineResource = doc.createElement(keywords_.onlineResourceKeyword());
    	// The xlink namespace is declared on the element itself so the xlink attributes resolve
    	// wherever it ends up.
    	onlineResource.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
    	onlineResource.setAttribute("xlink:type", "simple");
    	onlineResource.setAttribute("xlink:href", servletAddress);
    	getTree.appendChild(onlineResource);
    	// A deep clone is needed because a DOM node has one parent; appending the same node to
    	// postTree would move it out of getTree.
    	postTree.appendChild(onlineResource.cloneNode(true));
    	
    	// The tree is attached to the caller's element only after it is fully built.
    	operationsMetadataElement.appendChild(operationMetadataTree);
    	
	}
	
	
	public String getDescription() {
		return description_;
	}
	
	
	public String getName() {
		return requestName_;
	}

	public void setVersion(String _version) {
		version_ = _version;
		// keywords_ is replaced together with version_, so later metadata element names follow
		// this version.
		keywords_ = WMSKeywords.getInstance(version_);
	}
}
