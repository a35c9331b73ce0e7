/*
 * Handles the WMS GetFeatureInfo operation as an OGC operation service. execute validates the
 * request's parameters, copies them into published parameters of a transformation request for the
 * request's repository and workspace, runs it, and returns the resulting .txt output either as is
 * or rebuilt as XML. setVersion must be called with a supported WMS version first: execute throws
 * without it, and appendOperationMetadata reads the version-specific keywords it sets. Each
 * execute call opens its own server session and destroys it in a finally block whatever the
 * outcome. appendOperationMetadata adds this operation's formats and HTTP endpoints to a
 * capabilities document.
 */
package COM.elrolix.webservices.ogc.bundles.wms.getfeatureinfo.service;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetFeatureInfoImpl implements IFMEServerOGCOperationService,
        IFMEServerOGCConstants {

    private String requestName_;
    private String serviceName_;
    /**
     * WMS versions fetched once at construction; execute accepts version_ only if it is contained
     * here.
     */
    private ArrayList<String> supportedVersions_ = null;
    /**
     * Starts empty and changes only through setVersion.
     */
    private String version_;
    private String description_;
    /**
     * Null until setVersion picks the keyword set for version_; every element name in
     * appendOperationMetadata comes from it.
     */
    private WMSKeywords keywords_;

    /**
     * Source of the localized messages used in every error thrown below.
     */
    private IFMEResourceBundle resBundle_ = FMEServerOGCUtils
            .getResourceBundle();

    public GetFeatureInfoImpl() {
        requestName_ = "GetFeatureInfo";
        serviceName_ = "WMS";
        description_ = "The GetFeatureInfo provides more information about features in maps";
        supportedVersions_ = FMEServerOGCUtils
                .getSupportedVersions("WMS");
        version_ = "";
    }

    @Override
    public IFMEServerOGCResponse execute(IFMEServerOGCRequest request)
            throws FMEServerOGCException {
        // Example: after setVersion("1.3.0") this passes only if the WMS version list contains
        // "1.3.0". With no setVersion call, version_ is still "" and the request fails here,
        // before any session is opened.
        if (version_.equals("") || !supportedVersions_.contains(version_)) {
            throw new FMEServerOGCException(
                    resBundle_.getMessage(kResOGCVersionNotSet, new Object[0]));
        }
        // The session is created before the try so the finally only destroys one that exists;
        // every validation below runs after creation and still reaches the finally.
        IFMEServerSession serverSession = FMEServerOGCUtils
                .createFMEServerSession(request.getFMEServerName(),
                        request.getFMEServerPort(), request.getUserName(),
                        request.getPassword(), request.getSessionConfigs(),
                        "WMS");
        try {
            String repoName = request.getRepository();
            String workspaceName = request.getWorkspace();
            IFMETransformationRequest tfRequest = serverSession
                    .createTransformationRequest("WMS_SERVICE", repoName,
                            workspaceName);
            String width = request.getWidth();
            // WIDTH must be present and a positive integer; the original string, such as "256", is
            // forwarded.
            if (width == null || width.equals("")
                    || Integer.parseInt(width) <= 0)
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue, "WIDTH" + ": "
                                + width);
            tfRequest.setPublishedParameter("WIDTH", width);
            String height = request.getHeight();
            // HEIGHT follows the same rule as WIDTH.
            if (height == null || height.equals("")
                    || Integer.parseInt(height) <= 0)
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue, "HEIGHT" + ": "
                                + height);
            tfRequest.setPublishedParameter("HEIGHT", height);

            String coordSys = "";
            // WMS 1.1.1 names the coordinate system SRS and 1.3.0 names it CRS; any other version
            // leaves coordSys empty, so destCoordSystem is not set.
            if (version_.equals("1.1.1")) {
                coordSys = request.getSRS();
            } else if (version_.equals("1.3.0")) {
                coordSys = request.getCRS();
            }
            if (!coordSys.equals(""))
                tfRequest.setPublishedParameter("destCoordSystem",
                        coordSys);

            ArrayList<Double> bbox = request.getBbox();
            // Four values map in order to west, south, east, north: [-123.5, 49.0, -122.0, 50.0]
            // sets bboxWest to "-123.5" and bboxNorth to "50.0". A null or empty bbox sets
            // nothing, and any other size is rejected.
            if (bbox != null && bbox.size() == 4) {
                String minx = Double.toString(bbox.get(0));
                String miny = Double.toString(bbox.get(1));
                String maxx = Double.toString(bbox.get(2));
                String maxy = Double.toString(bbox.get(3));
                tfRequest.setPublishedParameter("bboxWest", minx);
                tfRequest.setPublishedParameter("bboxSouth", miny);
                tfRequest.setPublishedParameter("bboxEast", maxx);
                tfRequest.setPublishedParameter("bboxNorth", maxy);
            } else if (bbox != null && bbox.size() != 0) {
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        resBundle_
                                .getMessage(kResInvalidBBoxParam, new Object[0]));
            }
            ArrayList<String> layers = request.getQueryLayers();
            // At least one query layer is required; the error names FEATURE_TYPES, the published
            // parameter the layers feed.
            if (layers == null || layers.size() == 0) {
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.MissingParameterValue, "FEATURE_TYPES");
            }

            // every layer is WWJD-encoded
            StringBuilder layersParamBuilder = new StringBuilder();
            // Seeding the builder with the first layer lets the loop put a separator before each
            // later one, so no leading or trailing space appears.
            layersParamBuilder.append(WWJDParser.wwjdEncode(layers.get(0)));
            // Entries are joined by single spaces, so for layers A, B, C the value is encoded A,
            // then a space and encoded B, then a space and encoded C.
            for (int index = 1; index < layers.size(); index++) {
                layersParamBuilder.append(" ");
                String encodedFeatureType = WWJDParser
                        .wwjdEncode(layers.get(index));
                layersParamBuilder.append(encodedFeatureType);
            }
            String layersParam = layersParamBuilder.toString();

            tfRequest.setPublishedParameter("FEATURE_TYPES", layersParam);

            String featureCount = request.getFeatureCount();
            // FEATURE_COUNT is optional: null or empty skips it, "0" or "5" is forwarded, and "-1"
            // is rejected.
            if (featureCount != null && !featureCount.equals("")) {
                if (Integer.parseInt(featureCount) < 0) {
                    throw new FMEServerOGCException(
                            FMEServerOGCException.ErrorCode.InvalidParameterValue,
                            resBundle_
                                    .getMessage(kResInvalidFeatCount, new Object[] { featureCount }));
                } else {
                    tfRequest.setPublishedParameter("FEATURE_COUNT",
                            featureCount);
                }
            }

            String pixelRow = request.getPixelRow();
            // Pixel row and column are required and must parse as a float; the original text, such
            // as "12.5", is forwarded unchanged.
            if (!isFloat(pixelRow)) {
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        resBundle_
                                .getMessage(kResInvalidPixelRow, new Object[] { pixelRow }));
            } else {
                tfRequest.setPublishedParameter("PIXEL_ROW", pixelRow);
            }

            String pixelColumn = request.getPixelColumn();
            if (!isFloat(pixelColumn)) {
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        resBundle_
                                .getMessage(kResInvalidPixelColumn, new Object[] { pixelColumn }));
            } else {
                tfRequest.setPublishedParameter("PIXEL_COLUMN", pixelColumn);
            }

            String outputFormat = request.getInfoFormat();
            // A missing INFO_FORMAT defaults to text/xml; only the three formats that
            // appendOperationMetadata advertises are allowed.
            if (outputFormat == null || outputFormat.equals("")) {
                outputFormat = "text/xml";
            }
            if (!outputFormat.equals("text/xml")
                    && !outputFormat.equals("application/json")
                    && !outputFormat.equals("text/plain")) {
                throw new FMEServerOGCException(
                        FMEServerOGCException.ErrorCode.InvalidParameterValue,
                        resBundle_
                                .getMessage(kResInvalidOutputFormat, new Object[] { outputFormat }));
            }

            // The translation runs only after every parameter has passed validation; its result is
            // then used to find the folder holding its output.
            IFMETransformationResult tfResult = FMEServerOGCUtils
                    .runTranslation(serverSession, tfRequest, request);
            String outputFolder = FMEServerOGCUtils
                    .getTranslationOutputLocation(tfResult);
            if (outputFolder == null || outputFolder.equals("")) {
                throw new FMEServerOGCException(
                        resBundle_
                                .getMessage(kResFailGetOutputPath, new Object[0]));
            }

            // The answer is always read from a .txt file in that folder, whatever format was
            // requested; the format only decides how it is returned.
            String outputFileName = FMEServerOGCUtils
                    .getOutputFileByExtension(outputFolder, "txt");

            if (outputFileName == null || outputFileName.equals("")) {
                throw new FMEServerOGCException(
                        resBundle_
                                .getMessage(kResNoOutputDataset, new Object[] { "txt", outputFolder }));
            }

            IFMEServerOGCResponse response = new FMEServerOGCResponse();
            // JSON and plain text send the file unchanged, while XML parses it as a JSON array and
            // converts it, so one output file serves all three formats.
            if (outputFormat.equals("application/json")) {
                response.setResponseType("application/json");
                response.addDocument(outputFileName);
            } else if (outputFormat.equals("text/plain")) {
                response.setResponseType("text/plain");
                response.addDocument(outputFileName);
            } else if (outputFormat.equals("text/xml")) {
                response.setResponseType("text/xml");
                Document doc = createXMLResponse(outputFileName);
                // createXMLResponse returns null on any read or parse failure, and every such
                // failure is reported here as one error.
                if (doc == null) {
                    throw new FMEServerOGCException(
                            resBundle_
                                    .getMessage(kResErrorReturnXMLResp, new Object[0]));
                }
                response.addDocument(doc);
            }

            return response;
        } finally {
            // Runs on a normal return and on every exception thrown after the session was created.
            FMEServerOGCUtils.destroyFMEServerSession(serverSession);
        }
    }

    public String getServiceName() throws FMEServerOGCException {
        return serviceName_;
    }

    public ArrayList<String> getVersions() throws FMEServerOGCException {
        return supportedVersions_;
    }

    /**
     * Appends to parentElement a GetFeatureInfo entry listing the three formats, plus HTTP Get and
     * Post endpoints that both point at the request's servlet URL. It needs keywords_, so
     * setVersion must have been called first.
     */
    public void appendOperationMetadata(Element parentElement,
            IFMEServerOGCRequest request, Document doc)
            throws FMEServerOGCException {
        String servletAddress = request.getHttpServletURL();

        Element root = doc.createElement(keywords_
                .operationMetadataGetFeatureInfo());
        root.appendChild(FMEServerOGCUtils.createTextElement(keywords_
                .operationMetadataFormat(), "text/xml", doc));
        root.appendChild(FMEServerOGCUtils.createTextElement(keywords_
                .operationMetadataFormat(), "application/json", doc));
        root.appendChild(FMEServerOGCUtils.createTextElement(keywords_
                .operationMetadataFormat(), "text/plain", doc));

        Element dcp = doc.createElement(keywords_.operationMetadataDcpType());
        root.appendChild(dcp);

        Element http = doc.createElement(keywords_.operationMetadataHttp());
        dcp.appendChild(http);

        Element get = doc.createElement(keywords_.operationMetadataGet());
        http.appendChild(get);

        Element post = doc.createElement(keywords_.operationMetadataPost());
        http.appendChild(post);

        Element onlineResource = doc.createElement(keywords_
                .onlineResourceKeyword());
        // Declaring the xlink namespace on this element binds the xlink:type and xlink:href
        // attributes set next.
        onlineResource.setAttribute("xmlns:xlink",
                "http://www.w3.org/1999/xlink");
        onlineResource.setAttribute("xlink:type", "simple");
        onlineResource.setAttribute("xlink:href", servletAddress);

        get.appendChild(onlineResource);
        // A DOM node has only one parent, so appending onlineResource a second time would move it
        // out of Get; Post gets a deep copy instead.
        post.appendChild(onlineResource.cloneNode(true));
        parentElement.appendChild(root);
    }

    @Override
    public String getDescription() {
        return description_;
    }

    @Override
    public String getName() {
        return requestName_;
    }

    /**
     * Sets the version that execute checks and selects the matching WMS keyword set used by
     * appendOperationMetadata.
     */
    public void setVersion(String version) {
        version_ = version;
        keywords_ = WMSKeywords.getInstance(version_);
    }
    /**
     * 
     * @param fileName
     *            - JSON file from layer
     * 
     * @return XML Doc
     */
    private Document createXMLResponse(String fileName) {
        // A null from readFile makes the whole conversion return null.
        String jsonText = readFile(fileName);
        if (jsonText == null)
            return null;
        try {
            // The file must hold a JSON array of objects, and each object becomes one FIELDS
            // element whose attributes are its keys. For example, [{"NAME":"Park","ID":7}] gives a
            // FeatureInfoResponse with one FIELDS element carrying NAME="Park" and ID="7".
            JSONArray jsonEntries = new JSONArray(jsonText);
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            Element root = doc.createElement("FeatureInfoResponse");
            for (int i = 0; i < jsonEntries.length(); i++) {
                JSONObject json = jsonEntries.getJSONObject(i);
                Element fields = doc.createElement("FIELDS");
                for (String key : JSONObject.getNames(json)) {
                    fields.setAttribute(key, String.valueOf(json.get(key)));
                }
                root.appendChild(fields);
            }
            doc.appendChild(root);
            return doc;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * This method reads from the specified file and returns the content of the
     * file in a string format
     */
    private static String readFile(String fileToRead) {
        String str;
        File file = new File(fileToRead);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // The buffer is sized from the file length in bytes and filled one character at a time
            // until read returns -1.
            char[] buffer = new char[(int) file.length()];
            int i = 0;
            int c = bufferedReader.read();
            while (c != -1) {
                buffer[i++] = (char) c;
                c = bufferedReader.read();
            }
            str = new String(buffer);
            return str;
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }

    }

    /**
     * Null and empty strings are rejected before parsing. Otherwise any text Float.parseFloat
     * accepts, such as "3", "3.5" or "1e2", counts as valid, and a parse failure returns false.
     */
    private static boolean isFloat(String pixelValue) {
        try {
            if (pixelValue == null || pixelValue.equals("")) {
                return false;
            }
            Float.parseFloat(pixelValue);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

}
