/*
 * Answers an HTTP request for a workspace with a zipped KML network link that points the client at
 * the streaming service for that same workspace, rather than returning the translation result
 * itself. init loads a properties file, sets up logging and a connection manager kept in the
 * servlet context, and doGet uses them through a job runner: it connects, checks that the
 * workspace writes KML, resolves and caches the streaming service URL, builds the KML and sends it
 * as a KMZ attachment. The KML is built from the workspace's user properties when the workspace
 * has that category, and otherwise from the properties-file defaults. The cached address and the
 * workspace property accessor are instance fields shared by all requests, so that stretch of work
 * runs under a lock on the servlet.
 */
package COM.elrolix.webservices.kmllinkdownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.util.RequestInfo;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KMLNetworkLinkServlet 
    extends HttpServlet
    implements IFMEDownloadServiceConstants, IKMLNetworkLinkConstants
{
	private static final long serialVersionUID = 7886483180869983911L;
	/**
	 * Encodes both the KML bytes written into the zip and the generated query string.
	 */
	private static final Charset kEncodingUTF8 = Charset.forName("UTF-8");
	
    private String streamingServiceName_;
    /**
     * Stays null until the first request looks up the streaming service; later requests reuse the
     * cached URL pattern.
     */
    private String streamingAddress_ = null;    
    /**
     * Remains null when init returns early, before the resource helper is set up.
     */
    protected MessageLogger messageLogger_ = null;
    
    //other conf. properties
    private String serviceDescription_;
    /**
     * These values are used only by buildKMLDocPropFile, when the workspace has no user property
     * category.
     */
    private String visibility_;
    private String viewRefreshMode_;
    private String viewRefreshTime_;
    private String refreshMode_;
    private String refreshInterval_;
    /**
     * Has no default. doGet fails when no service response can be created for this format.
     */
    private String defaultRespFormat_;
    
    private IFMEResourceBundle resBundle_;

    private WebServiceResourceHelper resourceHelper_;
    
    /**
     * Set by verifyKML from the current request's workspace and read by every KML builder;
     * building must follow verifyKML inside the same lock, or it could read another request's
     * workspace.
     */
    private IFMEPropertyAccessor workspaceProps_;
    

    ///////////////////////////////////////////////////////////////////////////
    /**
     * One time servlet initialization.
     */
    @Override
    public void init(ServletConfig conf) throws ServletException
    {
        super.init(conf);

        // The name of the properties file is read from the Web deployment
        // descriptor.
        String propertiesPath = conf.getInitParameter("propertiesFile");
        
        // The deployment descriptor must name the properties file; without it the servlet does not
        // start.
        if (propertiesPath == null)
        {
            throw new ServletException("Null Properties File");
        }

        // now open the properties file
        Properties propertiesFile = new Properties();
        try
        {
            propertiesFile.load(getServletContext().getResourceAsStream(propertiesPath));
        }
        catch(InvalidPropertiesFormatException e)
        {
            /*malformed properties file; initialization cannot continue.*/
            return;
        }
        catch (IOException e)
        {
            /*the properties file could not be read; initialization cannot continue.*/
            return;
        }
        
        // No default: this names the repository service whose URL pattern becomes the start of
        // every generated href.
        this.streamingServiceName_ = propertiesFile.getProperty("STREAM_SERVICE");
        this.serviceDescription_ = propertiesFile.getProperty(kConfServiceDescription, kConfKMLServiceDescription);
        // With no file entries, the link is hidden ("0"), refreshes on stop after 7, and reloads
        // on a 60 interval.
        this.visibility_ = propertiesFile.getProperty(kConfVisibility,"0");
        this.viewRefreshMode_ = propertiesFile.getProperty(kConfViewRefreshMode,"onStop");
        this.viewRefreshTime_ = propertiesFile.getProperty(kConfViewRefreshTime,"7");
        this.refreshMode_ = propertiesFile.getProperty(kConfRefreshMode,"onInterval");
        this.refreshInterval_ = propertiesFile.getProperty(kConfRefreshInverval,"60");
        this.defaultRespFormat_ = propertiesFile.getProperty("DEFAULT_RESPONSE_FORMAT");
        
        try
        {
            // Must succeed before anything can be logged, because the logger, the resource bundle
            // and the HTML templater all come from this helper.
            this.resourceHelper_ = new WebServiceResourceHelper(propertiesFile, "fmekmllink", kServiceDescriptor);
            this.resourceHelper_.init();
            this.messageLogger_ = this.resourceHelper_.getMessageLogger();
            this.resBundle_ = this.resourceHelper_.getResourceBundle();
        }
        catch (FMEWebServiceException e)
        {
            System.err.println(e.getLocalizedMessage());
            return;
        }            
        
        FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
        // Pool expiry defaults to "0"; a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        connectionMgr.initConnectionPools(Long.valueOf(propertiesFile.getProperty("CONNECTION_POOL_EXPIRY", "0")), this.messageLogger_);

        // Stored under this name so that doGet and destroy retrieve the same manager.
        getServletContext().setAttribute("FMEConnectionManager", connectionMgr);

        this.messageLogger_.inform(kResServiceStarted, new Object[] {this.resourceHelper_.getLocale()});     
    }
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Service the HTTP GET request for any KML Link Transformation request from the client browser.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException
    {
        try
        {
            this.messageLogger_.inform(kResRequestReceived, new Object[] {req.getRemoteAddr()});

            // For error processing below, we need to create a defaultResp
            // before calling the job runner. There is no dependency on pool
            // connection.
            IServiceResponse response = FMEDownloadServiceUtility.createServiceResponse(this.defaultRespFormat_, req);
            // A null response means the configured format is unusable; the error is logged as
            // fatal and the request fails.
            if (response == null)
            {
                String message = this.resBundle_.getMessage(kResInvalidDefRespFormat,
                                                            new Object[] {this.defaultRespFormat_});
                this.messageLogger_.fatal(message);
                throw new ServletException(message);
            }
            this.messageLogger_.inform(kResRespFormat, new Object[] {response.getType()});
            // HTML responses need the templater before they can render.
            if (response instanceof HTMLResponseXT)
            {
                ((HTMLResponseXT)response).setTemplater(this.resourceHelper_.getHTMLTemplater());
            }

            // Add a placeholder statusInfo node
            response.addNode("statusInfo", null);
 
            
            // Get thread safe pool class
            FMEServerConnectionMgr cm = (FMEServerConnectionMgr)getServletContext().getAttribute("FMEConnectionManager");
            // The attribute is absent when init returned before creating the manager.
            if (cm == null)
            {
                throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
            }
            FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(this.resourceHelper_, req, cm);
            this.messageLogger_.inform(kResSendingKMLFile, new Object[] {});

            try
            {
                // The connection must exist before parseHttpQuery, which resolves the workspace
                // named by the request under the user property category.
                jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
                jobRunner.parseHttpQuery(req, kUserPropCategory);
                String workspaceName = jobRunner.getWorkspaceName();
                String output;
                // The lock covers the writes to workspaceProps_ and streamingAddress_ and the
                // reads that follow them, so each request builds from its own workspace's
                // properties.
                synchronized (this)
                {
                verifyKML(jobRunner.getWorkspace());
                
                // The service lookup happens once per servlet instance. If the service is missing,
                // the exception leaves the field null, so the next request tries again.
                if (this.streamingAddress_ == null)
                {
                    IFMEServerSession serverSession = jobRunner.getServerSession();
                    IFMEService service = serverSession.getRepositoryManager().getService(this.streamingServiceName_);
                    if (service == null)
                    {
                        throw new FMEWebServiceException(this.resBundle_.getMessage(kResStreamServiceNotFound,
                                                               new Object[] {this.streamingServiceName_}));
                    }
                    this.streamingAddress_ = service.getURLPattern();
                }

                output = buildKML(jobRunner.getRepositoryName(), workspaceName,this.streamingAddress_, req);
                }
                // The attachment is named after the workspace with its extension dropped, so
                // "roads.fmw" is sent as roads.kmz.
                sendOutput(resp, output, workspaceName.substring(0,workspaceName.lastIndexOf("."))); 
            }
            catch (FMEServerException ex)
            {
                // Both kinds of failure are logged and then handed to the job runner, which
                // records the error in the prepared response.
                this.messageLogger_.fatal(ex.getMessage());
                jobRunner.handleServerException(ex, req, resp, response);
            }
            catch (FMEWebServiceException ex)
            {
                this.messageLogger_.fatal(ex.getMessage());
                jobRunner.handleWebServiceException(ex, req, resp, response);
            }
            finally
            {
                try
                {
                    // sendOutput closes the servlet output stream, which commits the response, so
                    // this status response is written only when nothing has been sent yet, as on
                    // the error paths.
                    if (resp.isCommitted() == false)
                    {
                        response.send(resp);
                    }
                }
                finally
                {
                    // The inner finally releases the server connection even when sending the
                    // status response throws.
                    jobRunner.disconnectServer();
                }
            }

            this.messageLogger_.inform(kResRequestCompleted, new Object[] {});
        }
        catch (ServiceResponseException ex)
        {
            throw new ServletException(ex);
        }
        catch (IOException ex)
        {
            throw new ServletException(ex);
        }
    }

 
    private String buildKML(String repositoryName, String workspaceName, String streamingAddress, HttpServletRequest request) 
        throws FMEWebServiceException
    {
        this.messageLogger_.inform(kResBuildingKML, new Object[] {});
        // The workspace-property builder is chosen only when verifyKML stored an accessor and the
        // workspace defines the user category.
        if ( workspaceProps_!=null && workspaceProps_.getAllPropertyCategories().contains(kUserPropCategory)
                )
        {
            return buildKMLDocWSProp(repositoryName, workspaceName, streamingAddress, request);
        }
        else
        {
            return buildKMLDocPropFile(repositoryName, workspaceName, streamingAddress, request);
        }
    }
    
    /**
     * Builds the KML as a DOM in a fixed element order. A property that is absent becomes an empty
     * element, because getWorkspaceProperty returns "" for it.
     */
    private String buildKMLDocWSProp(String repositoryName, String workspaceName, String streamingAddress, HttpServletRequest request) 
        throws FMEWebServiceException
    {
        try
        {
            final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            final Element root = doc.createElement("kml");
            root.setAttribute("xmlns", "http://earth.google.com/kml/2.1");
            doc.appendChild(root);
            
            final Element networkLink = doc.createElement("NetworkLink");
            root.appendChild(networkLink);
                       
            String linkName = workspaceName;
     
            final String linkNamePrefix = workspaceProps_.getProperty(kUserPropCategory, kPropName);
            // With a name property of "Roads" and workspace "demo.fmw", the link is named "Roads:
            // demo.fmw"; without the property it is just "demo.fmw".
            if( linkNamePrefix !=null)
            {
                linkName = linkNamePrefix + ": " + workspaceName;
            }
            
            addTextNode("name", linkName, networkLink, doc);
            
            addPropTextNode(kPropVisibility, networkLink, doc);
            addPropTextNode(kPropDescription, networkLink, doc);
            
            final Element link = doc.createElement("Link");
            networkLink.appendChild(link);
           
            addPropTextNode(kPropViewRefreshMode, link, doc);
            addPropTextNode(kPropViewRefreshTime, link, doc);
            addPropTextNode(kPropViewFormat, link, doc);
            // The link URL is passed unescaped here because the DOM serializer escapes '&' itself.
            // Escaping it here too would produce "&amp;amp;".
            String networkLinkURL = buildNetworkLinkURL((repositoryName + "/" + workspaceName),streamingAddress,request,false);
            addTextNode("href", networkLinkURL, link, doc);
            addPropTextNode(kPropRefreshMode, link, doc);
            addPropTextNode(kPropRefreshInterval, link, doc);
            
            // Appended after Link, and only when all four region bounds are present.
            createKMLRegion(doc, networkLink);
 
            String result = getStringFromDocument(doc);
            
            return result;
        }
        catch (final Exception e)
        {
            // Any failure, including a parser configuration error, is rethrown with only its
            // message.
            throw new FMEWebServiceException(e.getMessage());
        }
       
    }  
    
    /**
     * The Lod element is written whenever the Region is, even when its two pixel properties are
     * empty.
     */
    private void createKMLRegion(Document doc, Element parent)
    {
        if(getWorkspaceProperty(kPropRegionNorth).equals("") ||
                getWorkspaceProperty(kPropRegionSouth).equals("") ||
                getWorkspaceProperty(kPropRegionEast).equals("") ||
                getWorkspaceProperty(kPropRegionWest).equals("")
                )
        {
            //at least one region property is empty
            return;
        }
        final Element region = doc.createElement("Region");
        parent.appendChild(region);
        final Element latLon = doc.createElement("LatLonAltBox");
        region.appendChild(latLon);
        addPropTextNode(kPropRegionNorth, latLon, doc);
        addPropTextNode(kPropRegionSouth, latLon, doc);
        addPropTextNode(kPropRegionEast, latLon, doc);
        addPropTextNode(kPropRegionWest, latLon, doc);
        
        final Element lod = doc.createElement("Lod");
        region.appendChild(lod);
        addPropTextNode(kPropRegionMinLod, lod, doc);
        addPropTextNode(kPropRegionMaxLod, lod, doc);
        
    }
    
    /**
     * Builds the KML as text, so the configured values go in verbatim, and the href's '&'
     * characters must be escaped by buildNetworkLinkURL. The link name always carries a fixed
     * prefix, and the request goes in a Url element rather than Link.
     */
    private String buildKMLDocPropFile(String repositoryName, String workspaceName, String streamingAddress, HttpServletRequest request) 
        throws FMEWebServiceException
    {
        try
        {
            StringBuilder output = new StringBuilder();
            
            output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            output.append("<kml xmlns=\"http://earth.google.com/kml/2.1\">");
            output.append("<NetworkLink>");
            output.append("<name>");
            output.append("KML Link Translation: ");
            output.append(workspaceName);
            output.append("</name>");
            output.append("<visibility>");
            output.append(this.visibility_);
            output.append("</visibility>");
            output.append("<description>");
            output.append(this.serviceDescription_);
            output.append("</description>");
            
            output.append("<Url>");

            output.append("<viewRefreshMode>");
            output.append(this.viewRefreshMode_);
            output.append("</viewRefreshMode>");
            output.append("<viewRefreshTime>");
            output.append(this.viewRefreshTime_);
            output.append("</viewRefreshTime>");
            
            // The bracketed tokens are placeholders that the KML client fills with its current
            // view bounds when it refreshes.
            output.append("<viewFormat>BBOX=[bboxWest],[bboxSouth],[bboxEast],[bboxNorth]</viewFormat>");
            output.append("<href>");
            
            String networkLinkURL = buildNetworkLinkURL((repositoryName + "/" + workspaceName),streamingAddress,request,true);
            
            output.append(networkLinkURL);
            output.append("</href>");
            
            
            output.append("<refreshMode>");
            output.append(this.refreshMode_);
            output.append("</refreshMode>");
            output.append("<refreshInterval>");
            output.append(this.refreshInterval_);
            output.append("</refreshInterval>");
            
            output.append("</Url>");
            
            output.append("</NetworkLink>");
            output.append("</kml>");

            return output.toString();
        }
        catch (final Exception e)
        {
            throw new FMEWebServiceException(e.getMessage());
        }
    }
    
    /**
     * An identity Transformer writes the DOM out as text; serialising it is what escapes the
     * href's '&' characters.
     */
    private String getStringFromDocument(Document doc) throws FMEWebServiceException
    {
        try
        {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return writer.toString();
        }
        catch(TransformerException ex)
        {
            throw new FMEWebServiceException(ex.getMessage());
        }
    }
    
    /**
     * Joins the streaming address, a '/', the repository-relative workspace path and the request's
     * own parameters. For example, address A, path "Samples/demo.fmw" and parameters x=1 and y=2
     * give "A/Samples/demo.fmw?x=1&y=2", with "&amp;" instead when escapeAmp is set.
     */
    private String buildNetworkLinkURL(String fullPath, String streamingAddress, HttpServletRequest request, boolean escapeAmp) throws IOException
    {
        RequestInfo reqinfo = new RequestInfo();
        StringBuilder output = new StringBuilder();
        
        output.append( streamingAddress );
        output.append("/");
        output.append( fullPath );
       
        //add the query parms from the original request to the new link
        Enumeration<?> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements())
        {
            String sName = (String) paramNames.nextElement();
            // Every value of a repeated parameter is copied, and each is passed through wwjdDecode
            // before being added again.
            for (String sValue : request.getParameterValues(sName))
            {
                reqinfo.addParam(sName, WWJDParser.wwjdDecode(sValue));
            }
        }
       
        // The writer choice is read from workspaceProps_, so verifyKML must have run first.
        String outputWriterParam = getWorkspaceProperty(kPropOutputWriter);
        if(!outputWriterParam.isEmpty() && !outputWriterParam.equalsIgnoreCase("All"))
        {
            reqinfo.addParam("opt_writer",  outputWriterParam.replace(' ', ','));
        }
        StringBuffer sbQS = new StringBuffer();
        // The query string is built and encoded with UTF-8.
        reqinfo.generateQueryString(sbQS, kEncodingUTF8);

        // it is safe to call toString() because reqinfo does not go outside of
        // this method
        String sQS = sbQS.toString();
        // The '?' is added only when at least one parameter exists, so a link with no parameters
        // ends at the workspace path.
        if (reqinfo.getParamCount() > 0)
        {
            output.append('?');
  
            if(escapeAmp)
            {
                // For raw XML, "a=1&b=2" becomes "a=1&amp;b=2".
                sQS = sQS.replaceAll("&", "&amp;");
            }
            output.append(sQS);
        }
        
        return output.toString();
    }
    
    /**
     * Names the new element after the property's last path segment; a property name without '/'
     * adds nothing.
     */
    private void addPropTextNode( String propName, Element parent, Document doc )
    {
        String value = getWorkspaceProperty(propName);
        int index = propName.lastIndexOf("/");
        if(index!=-1)
        { 
            index = index + 1;
            String name = propName.substring(index);
            addTextNode(name, value, parent, doc);
        }
    }
    
    /**
     * Returns "" for an absent property, so callers can compare or append without checking for
     * null.
     */
    private String getWorkspaceProperty(String propName)
    {
        String value = workspaceProps_.getProperty(kUserPropCategory, propName);
        if(value==null)
        {
            value = "";
        }
        return value;
    }
    
    private void addTextNode( String nodeName, String text, Element parent, Document doc)
    {
        Element elem = doc.createElement(nodeName);
        elem.appendChild(doc.createTextNode(text));
        parent.appendChild(elem);
    }
    
    /**
     * Headers and status are set before the output stream is opened, because they cannot change
     * once the zip data starts flowing.
     */
    private void sendOutput(HttpServletResponse response, String output, String kmzFileName) 
        throws FMEWebServiceException
    {
        String kmzFullName = kmzFileName + ".kmz";
        response.setContentType("application/vnd.google-earth.kmz");
        response.setHeader("Content-Disposition", "attachment; filename=" + kmzFullName);
        response.setStatus(HttpServletResponse.SC_OK);
        
        try
        {
            this.messageLogger_.inform(kResZippingKML, new Object[] {});
            OutputStream os = response.getOutputStream();
            ZipOutputStream zip = new ZipOutputStream(os);
            // The KMZ holds a single entry named doc.kml, which contains the UTF-8 KML text.
            ZipEntry ze= new ZipEntry("doc.kml");
            zip.putNextEntry(ze);//creates a new entry in the zip file 
            zip.write(output.getBytes(kEncodingUTF8));
           
            zip.flush();
            zip.closeEntry(); //Write end of entry   
            // finish writes the zip's central directory; close then also closes the servlet output
            // stream.
            zip.finish();
            zip.flush();
            zip.close(); //close the zipped stream
        }
        catch (IOException e)
        {
            throw new FMEWebServiceException(e);
        }
        this.messageLogger_.inform(kResCreateKMZSuccess, new Object[] {kmzFullName});
    }
    
    /**
     * Accepts the workspace when any destination format contains "KML" (a case-sensitive substring
     * match), and keeps the first such workspace's property accessor. Otherwise it throws the
     * no-output message, and workspaceProps_ keeps the previous value.
     */
    private void verifyKML(IFMEWorkspace workspace) throws FMEWebServiceException
    {
        List<IFMEDataset> destDatasets = workspace.getDestinationDatasets();
        boolean foundKML = false;
        for (IFMEDataset dataset : destDatasets)
        {
            if (dataset.getFormat().contains("KML"))
            {
                workspaceProps_ = workspace.getPropertyAccessor();
                foundKML = true;
                break;
            }
        }
        if(!foundKML)
        {
            throw new FMEWebServiceException(this.resBundle_.getMessage(kResNoKMLOutput,
                                                                        new Object[]{}));
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Wrap up any resources here
     */
    @Override
    public void destroy()
    {
        // Shuts down the pools created in init, if the manager was ever stored.
        FMEServerConnectionMgr cm = (FMEServerConnectionMgr)getServletContext().getAttribute("FMEConnectionManager");
        if (cm != null)
        {
            cm.shutdown();
        }

        // Must be done last
        if (this.messageLogger_ != null)
        {
            this.messageLogger_.inform(kResServiceStopped, new Object[] {});
            this.messageLogger_.warn(kResServiceRemoved, new Object[] {});
        }

        super.destroy();
    }

    protected void doPost (HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        // POST is only logged as a redirect and then handled exactly like GET.
        this.messageLogger_.warn(kResPostRedirect, new Object[]{});      
        doGet(req, resp);
    }
}
