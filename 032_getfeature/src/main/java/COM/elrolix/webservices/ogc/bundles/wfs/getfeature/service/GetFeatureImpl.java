/*
 * Serves the WFS GetFeature operation: execute turns an incoming request into a transformation run
 * on a server session and returns either the produced output file or an empty GML feature
 * collection. A supported version must first be passed to setVersion, because execute refuses to
 * run while version_ is empty or unlisted, and appendOperationMetadata picks its capability XML
 * from the same field. Execute runs lookups, published parameters, the translation and the
 * output-file search in that order, and destroys the session on the way out. getExtension reads
 * the workspace's first destination dataset to decide which output file to look for.
 */
package COM.elrolix.webservices.ogc.bundles.wfs.getfeature.service;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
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
import COM.elrolix.webservices.ogc.constants.SRSAxisOrder;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCOperationService;

import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementing the constants interface lets the kRes message keys be used without qualification.
 */
public class GetFeatureImpl implements IFMEServerOGCOperationService, IFMEServerOGCConstants
{

	private String request_;
	/**
	 * Filled once in the constructor, then read by execute's version check and returned by
	 * getVersions.
	 */
	private ArrayList<String> supportedVersions_ = null;
	private String version_;
	private String service_;
	private String description_;
	//resource bundle
	private IFMEResourceBundle			resBundle_ = FMEServerOGCUtils.getResourceBundle();
	/**
	 * Property category under which the workspace's WFS service properties, such as
	 * COORDINATE_SYSTEM, are read.
	 */
	private static final String kUserPropCategory = "WFS_FMEUSERPROPDATA";


	public GetFeatureImpl()
	{
		request_ = "GetFeature";
		supportedVersions_ =  FMEServerOGCUtils.getSupportedVersions("WFS");
		// Stays empty until setVersion is called, and execute throws while it is empty.
		version_ = "";
		service_ = "WFS"; 
		description_ = "This is a wfs service designed to return feature types";
	}

	public String getServiceName() {
		return service_;
	}

	public IFMEServerOGCResponse execute(IFMEServerOGCRequest request)
	    throws FMEServerOGCException {

    // Both tests are needed: the empty check covers a setVersion that never happened, the contains
    // check covers a version this service does not list.
    if (!version_.equals("") && supportedVersions_.contains(version_))

    {
      FMEServerOGCResponse response = new FMEServerOGCResponse();

      Map<String, String> sessionConfigs = request.getSessionConfigs();

      // Created before the try, so a failure here throws before the finally block that destroys
      // the session.
      IFMEServerSession serverSession = FMEServerOGCUtils.createFMEServerSession(
    		  request.getFMEServerName(), request.getFMEServerPort(), request.getUserName(), request.getPassword(), sessionConfigs, "WFS");

      try
    {
        // The engine subsection comes from the request's session configs under
        // WFS_ENGINE_SUBSECTION.
        IFMETransformationRequest tfRequest = serverSession.createTransformationRequest(
        		sessionConfigs.get("WFS_ENGINE_SUBSECTION"), request.getRepository(), request.getWorkspace()
            );

  		  IFMERepository repo = serverSession.getRepositoryManager().getRepository(
  				request.getRepository());

  		  // A missing repository or workspace stops the request with a localized message before
  		  // anything is run.
  		  if(repo == null){
  			  throw new FMEServerOGCException(
  					  resBundle_.getMessage(kResRepositoryNotExist, new Object[]{request.getRepository()}));
  		  }

        IFMEWorkspace workspace = repo.getWorkspace(request.getWorkspace());

        if (workspace == null)
        {
            throw new FMEServerOGCException(
                resBundle_.getMessage(
                    kResWorkspaceNotExist, new Object[]{request.getWorkspace()}));
        }



        String srsName = request.getSRSName();
        // A coordinate system named in the request wins; only when it is null or empty is
        // COORDINATE_SYSTEM taken from the workspace's service properties.
        if (srsName == null || srsName.equals("")) //get the srsName from service properties.
        {
        Map<String, String> serviceProps = FMEServerOGCUtils.getAllServiceProperties(workspace, kUserPropCategory, "WFS");

	      if (serviceProps.containsKey("COORDINATE_SYSTEM"))
	      {
	        srsName = serviceProps.get("COORDINATE_SYSTEM");
	      }
        }

        // If neither source gave a value, destCoordSystem is left unset.
        if (srsName != null && srsName.length() > 0)
        {
          tfRequest.setPublishedParameter("destCoordSystem", srsName);
        }


        ArrayList<String> typeNames = request.getTypeNamesNoPrefix();
        // A null or empty type-name list leaves FEATURE_TYPES unset.
        if (typeNames != null && typeNames.size() > 0)
		{
          StringBuilder layersParamBuilder = new StringBuilder();

          layersParamBuilder.append(WWJDParser.wwjdEncode(typeNames.get(0)));

          // Type names are joined with single spaces, and each name goes through wwjdEncode.
          // For example, [roads, rivers] gives the encoded "roads", a space, then the encoded
          // "rivers".
          for (int index = 1; index < typeNames.size(); index++)
          {
            layersParamBuilder.append(" ");
	        String encodedFeatureType = WWJDParser.wwjdEncode(typeNames.get(
	            index));
            layersParamBuilder.append(encodedFeatureType);
          }

          String layersParam = layersParamBuilder.toString();
          tfRequest.setPublishedParameter("FEATURE_TYPES", layersParam);
        }

        ArrayList<Double> bbox = request.getBbox();

        // Only exactly four values are used, read in the order minx, miny, maxx, maxy, so [10.0,
        // 20.0, 30.0, 40.0] gives west "10.0", south "20.0", east "30.0", north "40.0".
        if (bbox != null && bbox.size() == 4)
        {
          String minx = Double.toString(bbox.get(0));
          String miny = Double.toString(bbox.get(1));
          String maxx = Double.toString(bbox.get(2));
          String maxy = Double.toString(bbox.get(3));


          //Get the URI for the coordinate reference system of the bbox.
          String bboxCRSURI = request.getBboxURI();
          // An empty URI skips both the axis-order check and the bboxCRS parameter.
          if (!bboxCRSURI.equals(""))
  		    {
  				// check to see if URI defines the gml axis order of the SRS as latlong (latitude, longitude)
  				// if so, the bbox min and max vals need to be swapped
  			  //get the gml order info from the srs info file.
          SRSAxisOrder srs = new SRSAxisOrder(
  	  				FMEServerOGCUtils.getFMEOGCResourceURI() + "/srs/gml_keywords.xml");
  				// With a swapping URI the same [10.0, 20.0, 30.0, 40.0] gives west "20.0", south
  				// "10.0", east "40.0", north "30.0".
  				if (srs.swapAxisOrder(bboxCRSURI))
  				{
  					// swap vals before setting
  					String temp = minx;
  					minx = miny;
  					miny = temp;
  					temp = maxx;
  					maxx = maxy;
  					maxy = temp;
  				}
  			  tfRequest.setPublishedParameter("bboxCRS", bboxCRSURI);
  		    }

          tfRequest.setPublishedParameter("bboxWest", minx);
		      tfRequest.setPublishedParameter("bboxSouth", miny);
		      tfRequest.setPublishedParameter("bboxEast", maxx);
		      tfRequest.setPublishedParameter("bboxNorth", maxy);
        }
        else if (bbox != null && bbox.size() != 0)
        {
            // A null or empty bbox is accepted as no filter; any other count, such as three
            // values, is rejected as InvalidParameterValue.
            throw new FMEServerOGCException(
                FMEServerOGCException.ErrorCode.InvalidParameterValue,
                resBundle_.getMessage(
                    kResInvalidBBoxParam, new Object[0]));
        }


        // Support version
        tfRequest.setPublishedParameter("REQUEST_VERSION", version_);

        // Get the output extension from the workspace's destination dataset

        String ext = getExtension(workspace);


        IFMETransformationResult result = FMEServerOGCUtils.runTranslation(serverSession, tfRequest, request);
        // The run counts as failed if either the result flag or the job status says so.
        if (!result.getResultSuccess() || result.getJobStatus() != IFMEServerAPIConstants.FMEServerJobStatus.SUCCESS)
        {
            throw new FMEServerOGCException(
                resBundle_.getMessage(kResTransformationFail, new Object[0]));
        }

        // if no features were output, we need to output an empty feature collection
          String numFeatures = result.getStringProperty("NumFeaturesOutput");

        // The returned count is parsed as an int; zero selects the in-memory empty collection
        // instead of a file lookup.
        if (Integer.parseInt(numFeatures) == 0)
        {
          // Create a FeatureCollection XML document

          try
          {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element root = doc.createElement("gml:FeatureCollection");

            // Namespaces are declared as plain attributes because the element was made with
            // createElement rather than createElementNS.
            root.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");
            root.setAttribute("xmlns:gml", "http://www.opengis.net/gml");
            root.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            root.setAttribute("xmlns:xsi",
                "http://www.w3.org/2001/XMLSchema-instance");
            root.setAttribute("xmlns:fme", "http://www.safe.com/gml/fme");

            doc.appendChild(root);

            response.addDocument(doc);

          }
          catch (ParserConfigurationException ex)
          {
            // A parser configuration failure surfaces only as its message, wrapped in the OGC
            // exception type.
            throw new FMEServerOGCException(ex.getMessage());
          }

        }
        else
        {
          // When features were written, the response carries a file from the translation's output
          // location instead of a DOM document.
          String outputLocation = FMEServerOGCUtils.getTranslationOutputLocation(result);

          if (outputLocation == null || outputLocation.equals(""))
          {
            throw new FMEServerOGCException(
                resBundle_.getMessage(kResFailGetOutputPath, new Object[0]));
          }

          // The file is found by the extension that getExtension chose before the translation ran.
          String outputFileName = FMEServerOGCUtils.getOutputFileByExtension(outputLocation, ext);

          if (outputFileName == null || outputFileName.equals(""))
          {
            // Provide a more useful exception to the user
            // that indicates what we were actually looking for
            String extString = ext.replace(".", "");
            // Builds the format name for the error message, so "xml" becomes "XML".
            extString = extString.toUpperCase();
            throw new FMEServerOGCException(
                resBundle_.getMessage(
                    kResNoOutputDataset,
                    new Object[]{extString, outputLocation}));
          }

          response.addDocument(outputFileName);

        }
      }
      catch (FMEServerException ex)
      {
        // Server API failures anywhere in the try are rewrapped, so callers see only
        // FMEServerOGCException.
        throw new FMEServerOGCException(ex);
      }
      finally
      {
          // Runs on success and on every exception leaving the try, so each session created above
          // is destroyed.
          FMEServerOGCUtils.destroyFMEServerSession(serverSession);
      }


      return response;
    }

    else {
      throw new FMEServerOGCException(
          resBundle_.getMessage(kResOGCVersionNotSet, new Object[0]));
    }
  }

	public ArrayList<String> getVersions() {
		return supportedVersions_;
	}

	/**
	 * Builds the GetFeature entry for the capabilities document in the shape of the current
	 * version_, either 1.0.0 or 1.1.0.
	 */
	public void appendOperationMetadata(Element appendTo, IFMEServerOGCRequest request, Document ownerDoc) throws FMEServerOGCException
	{
	    String hostURL = request.getHttpServletURL();
	    Element requestElement = null;

	    // For 1.0.0: a GetFeature element with ResultFormat/GML2 and DCPType/HTTP holding Get and
	    // Post nodes, each carrying hostURL under onlineResource.
	    if (version_.equals("1.0.0"))
	    {
	        requestElement = ownerDoc.createElement(request_);
	        // <ResultFormat/>
	        Element e = ownerDoc.createElement("ResultFormat");
	        // <GML2/>
	        requestElement.appendChild(e);
	        e.appendChild(ownerDoc.createElement("GML2"));

	        // <DCPType/>
	        Element dcpType = ownerDoc.createElement("DCPType");
	        requestElement.appendChild(dcpType);

	        // <HTTP/>
	        Element httpNode = ownerDoc.createElement("HTTP");
	        dcpType.appendChild(httpNode);

	        Node getNode = FMEServerOGCUtils.createSingleAttrEmptyNode("Get", "onlineResource", hostURL, ownerDoc);
	        Node postNode = FMEServerOGCUtils.createSingleAttrEmptyNode("Post", "onlineResource", hostURL, ownerDoc);

	        httpNode.appendChild(getNode);
	        httpNode.appendChild(postNode);

	    }
	    else if (version_.equals("1.1.0"))
	    {
	        // For 1.1.0: an ows:Operation named GetFeature, with ows:DCP/ows:HTTP Get and Post
	        // links to hostURL in xlink:href, then resultType and outputFormat parameters.
	        requestElement = ownerDoc.createElement("ows:Operation");
	        requestElement.setAttribute("name", request_);

	        Element dcpType = ownerDoc.createElement("ows:DCP");
	        requestElement.appendChild(dcpType);
	        Element httpNode = ownerDoc.createElement("ows:HTTP");
	        dcpType.appendChild(httpNode);

	        Element getNode = ownerDoc.createElement("ows:Get");
	        httpNode.appendChild(getNode);
	        getNode.setAttribute("xlink:href", hostURL);

	        Element postNode = ownerDoc.createElement("ows:Post");
	        httpNode.appendChild(postNode);
	        postNode.setAttribute("xlink:href", hostURL);

	        Element resultTypeNode = ownerDoc.createElement("ows:Parameter");
	        requestElement.appendChild(resultTypeNode);
	        resultTypeNode.setAttribute("name", "resultType");

	        Element childResultTypeNode = ownerDoc.createElement("ows:Value");
	        resultTypeNode.appendChild(childResultTypeNode);
	        childResultTypeNode.appendChild(ownerDoc.createTextNode("results"));

	          Element outputFormatNode = ownerDoc.createElement("ows:Parameter");
	        requestElement.appendChild(outputFormatNode);
	        outputFormatNode.setAttribute("name", "outputFormat");

	        Element childOutputFormatNode = ownerDoc.createElement("ows:Value");
	        outputFormatNode.appendChild(childOutputFormatNode);
	        childOutputFormatNode.appendChild(ownerDoc.createTextNode("text/xml; subtype=gml/3.1.1"));
	  }
	  // Reached in both version branches; the built element is added as a child of appendTo.
	  appendTo.appendChild(requestElement);

	}

	public String getDescription() {
		return description_;
	}

	public String getName() {
		return request_;
	}

	public void setVersion(String version) {
		version_ = version;
	}

  /**
   * Returns the extension without a dot, taken from the second KEYWORD_SUFFIX value of the first
   * destination dataset, with "gml" as the fallback.
   */
  private static String getExtension(IFMEWorkspace workspace) throws FMEServerOGCException
  {
    String extension = "";
    ArrayList<IFMEDataset> fmeDestDatasets = workspace.getDestinationDatasets();

    if (fmeDestDatasets.size() > 0)
    {
      IFMEDataset fmeDataset = fmeDestDatasets.get(0);
      IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();
      ArrayList<String> keywordSuffix = propAcc.getAllProperties("KEYWORD_SUFFIX");
      // Index 1 is read only when at least two values exist and it holds a dot, so a single value
      // or a dotless suffix falls through to the default.
      if (keywordSuffix.size() > 1 && keywordSuffix.get(1).contains("."))
      {
        String suffix = keywordSuffix.get(1);
        // Keeps the text after the last dot, so "a.b.xml" yields "xml".
        extension = suffix.substring(suffix.lastIndexOf(".") + 1);
      }
    }

    // Covers no destination datasets as well as an unusable suffix.
    if (extension.length() == 0)
    {
      extension = "gml";
    }
    return extension;
  }
}
