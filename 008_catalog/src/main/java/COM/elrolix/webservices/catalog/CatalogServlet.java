/*
 * Answers catalog web requests over HTTP, choosing the request kind from the decoded URI path and
 * the reply format (JSON, HTML or XML) from the trailing suffix. A path with two parts either
 * lists registered catalog items grouped by repository, or empties the listing cache. A path with
 * three parts either streams an XSD schema from the web application, returns per-parameter WPS
 * type metadata for a workspace, or downloads a generated FMC XML document for one repository
 * item. init must run first: it creates the connection manager and stores it as a servlet context
 * attribute, which doGet reads on every request and destroy shuts down. Catalog listings are
 * cached per user, URI and query string in a concurrent map, while the FME-to-WPS type dictionary
 * is a static map loaded lazily on first use.
 */
package COM.elrolix.webservices.catalog;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.genericdownload.FMEWebServiceJobRunner;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.dom.DOMElement;
import org.dom4j.dom.DOMNamespace;

/**
 * Main servlet for the FME Service Catalog
 */
public class CatalogServlet extends HttpServlet implements IFMECatalogConstants
{
   private static final long serialVersionUID = -8290570371121027921L;
   /**
    * Finds the first '.' followed by at least one character and replaces everything from there to
    * the end; with no dot it matches the empty string at the end, so the replacement is appended.
    */
   private static final Pattern PTN_ReplaceExt = Pattern.compile("(?:\\..+)?$");

   // cache dictionary for parameter type mappings (FME to WPS)
   private static Map<String, String> wpsMappingDict_ = null;

   // Error messages log
   protected MessageLogger messageLogger_ = null;
   /**
    * Source of the localized messages used in error responses and log entries; init sets it from
    * the resource helper.
    */
   private IFMEResourceBundle resBundle_;

   /**
    * Result of processRequest: the reply format taken from the URI suffix and the decoded path
    * with that suffix removed.
    */
   private static class RequestInfo
   {
      /**
       * Always one of "json", "html" or "xml"; createServiceResponse treats any other value as
       * XML.
       */
      public String responseFormat;
      /**
       * doGet dispatches on its count and on components 1 and 2.
       */
      public Pather uriParts;

      public RequestInfo(String respFormat, Pather path)
      {
         this.responseFormat = respFormat;
         this.uriParts = path;
      }
   }

   // The FME Resource Helper for this web service
   private WebServiceResourceHelper resourceHelper_ = null;

   /**
    * Key comes from makeCacheKey; a concurrent map because one servlet instance serves overlapping
    * requests. Entries are replaced whenever a listing is rebuilt and are removed only by the
    * resetcache request.
    */
   private Map<String, RestResponse> cache_ = new ConcurrentHashMap<String, RestResponse>();


   /**
    * Builds the resource helper, logger and message bundle, then the connection pools;
    * CONNECTION_POOL_EXPIRY defaults to "0" when the property is absent.
    */
   @Override
   public void init() throws ServletException
   {
      try
      {
         CtlgAppProps appProps = CtlgAppProps.getInstance(this.getServletContext());

         resourceHelper_ = new WebServiceResourceHelper(appProps.getProperties(), "fmecatalog", "FME Catalog Service");
         resourceHelper_.init();
         messageLogger_ = resourceHelper_.getMessageLogger();
         resBundle_ = resourceHelper_.getResourceBundle();

         // initialize connection manager
         Properties propertiesFile = appProps.getProperties();
         FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
         connectionMgr.initConnectionPools(Long.valueOf(propertiesFile.getProperty("CONNECTION_POOL_EXPIRY", "0")), messageLogger_);
         // doGet and destroy look the manager up under this same attribute name, so all three
         // strings must stay equal.
         getServletContext().setAttribute("FMEConnectionManager", connectionMgr);
      }
      catch (FMEWebServiceException e)
      {
         // On failure the manager attribute is never stored and the startup log entry is skipped;
         // later requests then fail the null check in doGet.
         System.err.println(e.getLocalizedMessage());
         return;
      }

      messageLogger_.inform(421006, new Object[] { resourceHelper_.getLocale() });
   }


   /**
    * Order per request: derive format and path, get the connection manager, dispatch on the path,
    * turn exceptions into status nodes, send the reply unless a branch already wrote the body, and
    * always disconnect the job runner.
    */
   @Override
   protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      messageLogger_.inform(421007, new Object[] { request.getRemoteAddr() });

      // determine response type
      RequestInfo requestInfo = processRequest(request);

      // parse request      
      Pather path = requestInfo.uriParts;

      try
      {
         // The manager is shared by all requests through the servlet context; it is missing only
         // when init failed.
         FMEServerConnectionMgr cm = (FMEServerConnectionMgr) this.getServletContext().getAttribute("FMEConnectionManager");
         if (cm == null)
         {
            throw new ServletException("Failed to get FME Server Session connection manager. Servlet not initialized properly.");
         }

         // A fresh runner per request; it connects lazily through getFMEServerSession and is
         // disconnected in the finally block below.
         FMEWebServiceJobRunner jobRunner = new FMEWebServiceJobRunner(resourceHelper_, request, cm);
         // Fallback reply with root "serviceResponse"; resetcache and the error paths send it,
         // while the catalog and metadata branches replace it with their own root.
         IServiceResponse serviceResponse = createServiceResponse(requestInfo.responseFormat, "serviceResponse");

         try
         {
            // Two parts means a top-level request such as "catalog" or "resetcache"; component 0
            // is not examined.
            if (path.count == 2)
            {
               String requestType = path.component[1];

               if (requestType.equals("catalog"))
               {
                  // catalog listing request
                  serviceResponse = createServiceResponse(requestInfo.responseFormat, "catalog");
                  generateCatalog(jobRunner, request, serviceResponse);

               }
               else if (requestType.equals("resetcache"))
               {
                  // reset query cache request               
                  cache_.clear();
               }
               else
               {
                  // bad path
                  throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_.getMessage(421004, new Object[0]));
               }

            }
            else if (path.count == 3)
            {
               // The extension test ignores case, so "FMC.XSD" is accepted, but the lookup under
               // /WEB-INF/schemas uses the name exactly as given.
               if (path.component[1].equals("schemas") && path.component[2].toLowerCase().endsWith(".xsd"))
               {
                  // catalog schema document request
                  URL resourceURL = getServletContext().getResource("/WEB-INF/schemas/" + path.component[2]);
                  if (resourceURL == null)
                  {
                     throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(421013, new Object[] { path }));
                  }

                  // streamResource writes and closes the body itself, so the response is committed
                  // and the finally block skips sending serviceResponse.
                  streamResource(resourceURL, response, "application/xml");

               }
               else
               {
                  // Both remaining branches need a server session, so it is opened before the
                  // option is checked.
                  IFMEServerSession serverSession = getFMEServerSession(jobRunner);
                  String serviceOption = request.getParameter("opt_metadata");

                  // Only the exact lowercase value "wps" selects metadata; any other value, or
                  // none, downloads the FMC file.
                  if ((serviceOption != null) && (serviceOption.equals("wps")))
                  {
                     // repository items metadata request
                     serviceResponse = createServiceResponse(requestInfo.responseFormat, "metadata");
                     // Component 1 is the repository name and component 2 the item name, in both
                     // branches.
                     generateWPSMappings(serverSession, serviceResponse, path.component[1], path.component[2]);

                  }
                  else
                  {
                     // type specific repository item content request
                     generateFMC(serverSession, response, path.component[1], path.component[2]);
                  }
               }
            }
            else
            {
               // bad path
               throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_.getMessage(421004, new Object[0]));
            }
         }
         catch (FMEServerException e)
         {
            // Server failures are logged as fatal and handed to the job runner, which fills the
            // status node and response.
            messageLogger_.fatal(e.getLocalizedMessage());
            serviceResponse.addNode("statusInfo", null);
            jobRunner.handleServerException(e, request, response, serviceResponse);

         }
         catch (FMEWebServiceException e)
         {
            // Request errors carry their own status, which setStatus copies onto the reply next to
            // the message.
            serviceResponse.addNode("statusInfo", null);
            serviceResponse.addChild("statusInfo", "message", e.getLocalizedMessage());
            e.setStatus(serviceResponse);

         }
         finally
         {
            try
            {
               // generateFMC and streamResource write straight to the response, so sending the
               // service reply after them would try to write a second body.
               if (!response.isCommitted())
               {
                  serviceResponse.send(response);
               }
            }
            finally
            {
               // make sure we disconnect from the FME Server
               jobRunner.disconnectServer();
            }
         }

      }
      catch (ServiceResponseException e)
      {
         // Errors from building or sending the reply object become servlet errors for the
         // container.
         throw new ServletException(e);
      }
   }


   @Override
   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   {
      // POST is answered like GET; parameters are read through getParameter in both cases.
      this.doGet(req, resp);
   }


   @Override
   public void destroy()
   {
      // The manager may be absent when init failed, hence the null check before shutting its pools
      // down.
      FMEServerConnectionMgr cm = (FMEServerConnectionMgr) this.getServletContext().getAttribute("FMEConnectionManager");
      if (cm != null)
      {
         cm.shutdown();
      }

      super.destroy();
   }


   // Stream a resource file to the HTTP client
   private void streamResource(URL resourceURL, HttpServletResponse response, String mimeType) throws FMEWebServiceException
   {
      // Content type and status are set before the output stream is opened.
      response.setContentType(mimeType);
      response.setStatus(HttpServletResponse.SC_OK);

      try
      {
         ServletOutputStream outputStream = response.getOutputStream();

         InputStream input = resourceURL.openStream();
         byte[] data = new byte[4096];
         int numWritten = 0, numRead;

         // read returns -1 only at end of stream, so the loop ends there; a zero-length read
         // writes nothing and goes on.
         while ((numRead = input.read(data)) >= 0)
         {
            outputStream.write(data, 0, numRead);
            numWritten += numRead;
         }

         // The length is the byte total counted by the loop.
         response.setContentLength(numWritten);

         outputStream.flush();
         outputStream.close();
         input.close();
      }
      catch (IOException e)
      {
         throw new FMEWebServiceException(e);
      }
   }


   /**
    * "json" and "html" select their writers and anything else gives XML; the HTML writer is built
    * with null and ignores root.
    */
   private IServiceResponse createServiceResponse(String responseFormat, String root) throws ServiceResponseException
   {
      Object serviceResponse;
      if (responseFormat.equals("json"))
      {
         serviceResponse = new JSONResponse(root);
      }
      else if (responseFormat.equals("html"))
      {
         serviceResponse = new HTMLResponseXT(null);
      }
      else
      { // default is XML response
         serviceResponse = new XMLResponse(root);
      }

      return (IServiceResponse) serviceResponse;
   }


   // Create and marshal the fme catalog request.
   private void generateCatalog(FMEWebServiceJobRunner jobRunner, HttpServletRequest request, IServiceResponse response)
         throws FMEWebServiceException, FMEServerException
   {
      // determine user ID from active token/ticket
      String token = jobRunner.getToken(), currentUser;
      // A non-empty token identifies the caller in the cache key; otherwise the repository user ID
      // is used, so different users never share a cached listing.
      if (token.length() > 0)
      {
         currentUser = token;
      } // use the active token   
      else
      {
         currentUser = jobRunner.getUserID();
      } // use repository user

      // determine if cache update is required
      if (cacheUpdateRequired(request, currentUser))
      {
         IFMEServerSession serverSession = getFMEServerSession(jobRunner);
         updateCache(serverSession, request, currentUser);
      }

      // retrieve cached response
      try
      {
         // The key is rebuilt from the same request and user, so it matches the one updateCache
         // stored.
         RestResponse restResponse = cache_.get(makeCacheKey(request, currentUser));
         if (restResponse == null)
         {
            // Reached when the entry is gone, for example when a concurrent resetcache cleared the
            // map between the update and this lookup.
            throw new FMEWebServiceException(resBundle_.getMessage(421011, new Object[0]));
         }

         restResponse.serialize(response);

      }
      catch (ServiceResponseException e)
      {
         throw new FMEWebServiceException(e);
      }
   }


   /**
    * Example: user "u1", URI "/fmecatalog/catalog.json", query "opt_itemtype=Template" gives
    * "u1@/fmecatalog/catalog.json?opt_itemtype=template". A null or empty user adds no prefix, a
    * missing query string is appended as "null", and lowercasing makes keys that differ only in
    * case share one entry.
    */
   private String makeCacheKey(HttpServletRequest request, String userID)
   {
      StringBuilder keyBuf = new StringBuilder();

      if ((userID != null) && (userID.length() > 0))
      {
         keyBuf.append(userID);
         keyBuf.append("@");
      }

      keyBuf.append(request.getRequestURI());
      keyBuf.append("?");
      keyBuf.append(request.getQueryString());

      return keyBuf.toString().toLowerCase();
   }


   private boolean cacheUpdateRequired(HttpServletRequest request, String userID)
   {
      boolean result = false;

      // get the use cache query flag 
      CtlgAppProps appProps = CtlgAppProps.getInstance(this.getServletContext());
      Properties props = appProps.getProperties();
      // parseBoolean returns true only for "true" in any case; a missing or other value means the
      // cache is never reused and every catalog request rebuilds the listing.
      boolean useCachedQuery = Boolean.parseBoolean(props.getProperty("USE_CACHED_QUERY_BYDEFAULT"));

      // if catalog query hasn't been run (or is diff from current), or if config option is to not
      // use cache, then cache should be updated
      if ((!cache_.containsKey(makeCacheKey(request, userID))) || !useCachedQuery)
      {
         result = true;
      }

      return result;
   }


   // Run and cache the results of the FME Catalog query
   private void updateCache(IFMEServerSession session, HttpServletRequest request, String userID) throws FMEWebServiceException, FMEServerException
   {
      // Collects one repository element per matching repository; it is stored in the cache at the
      // end and not serialized here.
      RestResponse response = new RestResponse();

      // retrieve the catalog service for the current user's session
      IFMEService catalogService = session.getRepositoryManager().getService("fmecatalog");
      // The listing is read from the catalog service, so without it there is nothing to list.
      if (catalogService == null)
      {
         throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(421010, new Object[0]));
      }

      // determine what type of items to include in the catalog build
      ArrayList<String> includedTypes = new ArrayList<String>();
      // By default all four supported item types are queried, one registry call per type.
      includedTypes.add(IFMEItem.ItemType.WORKSPACE.toString());
      includedTypes.add(IFMEItem.ItemType.CUSTOMFORMAT.toString());
      includedTypes.add(IFMEItem.ItemType.CUSTOMTRANSFORM.toString());
      includedTypes.add(IFMEItem.ItemType.TEMPLATE.toString());

      // if query option opt_itemtype is passed with relevant item type value,
      // then artifact filter option is applied
      String typeFilter = request.getParameter("opt_itemtype");
      // When the uppercased value equals one of the four type strings, only that type is queried;
      // an unrecognized value is ignored and all four types stay.
      if (typeFilter != null)
      {
         typeFilter = typeFilter.toUpperCase();
         if (includedTypes.contains(typeFilter))
         {
            includedTypes.clear();
            includedTypes.add(typeFilter);
         }
      }

      // get all registered items from the catalog for all type supported
      ArrayList<IFMEItem> allRegItems = new ArrayList<IFMEItem>();
      for (String itemType : includedTypes)
      {
         // A fresh directive map per type asks for every version of the items of that type.
         Map<String, String> directives = new HashMap<String, String>();
         directives.put("ITEM_TYPE", itemType);
         directives.put("ITEM_VERSION", "ALL");

         allRegItems.addAll(catalogService.getRegisteredItems(directives));
      }

      // load up a buffer with catalog entries under each repository
      Map<String, ArrayList<IFMEItem>> itemsBuffer = new HashMap<String, ArrayList<IFMEItem>>();
      // Groups items by repository name so each repository gets one element; the first item of a
      // repository creates its list.
      for (IFMEItem item : allRegItems)
      {
         String repositoryName = item.getRepositoryName();

         // grow buffer with new catalog entry of specific item type
         ArrayList<IFMEItem> itemList = itemsBuffer.get(repositoryName);
         if (itemList == null)
         {
            itemList = new ArrayList<IFMEItem>();
            itemsBuffer.put(repositoryName, itemList);
         }

         itemList.add(item);
      }


      // get the URL pattern for building the 'fmc' link for the REST response objects
      String urlPattern = catalogService.getURLPattern();

      // extract information from the URL REST request
      String repoNameFilter = request.getParameter("opt_repfilter");
      String truncate = request.getParameter("opt_truncate");
      // Truncation defaults to true when opt_truncate is absent; any value other than "true" in
      // some case turns it off.
      boolean truncatePreSuffix = (truncate == null) ? true : Boolean.valueOf(truncate);

      // for each repository, package up entries into Restlet elements
      for (String repoName : itemsBuffer.keySet())
      {
         // determine if repository should be included in response; apply to filter option if applicable
         String filteredRepoName = filterRepositoryName(repoName, repoNameFilter, truncatePreSuffix);
         // A null name means the repository failed the filter and is left out.
         if (filteredRepoName != null)
         {

            // Looked up by the original name, not the truncated one, to read the description.
            IFMERepository repository = session.getRepositoryManager().getRepository(repoName);

            // repository element must have repository <name> and <description>
            RestResponseElement repElement = new RestResponseElement("repository");
            repElement.setName(filteredRepoName);
            repElement.setDescription(repository.getDescription());

            // New group elements for each repository, so the item lists of repositories never mix.
            Map<IFMEItem.ItemType, RestResponseElement> groupElements = new HashMap<IFMEItem.ItemType, RestResponseElement>();
            groupElements.put(IFMEItem.ItemType.WORKSPACE, new RestResponseElement("workspaces"));
            groupElements.put(IFMEItem.ItemType.CUSTOMFORMAT, new RestResponseElement("customFormats"));
            groupElements.put(IFMEItem.ItemType.CUSTOMTRANSFORM, new RestResponseElement("customTransformers"));
            groupElements.put(IFMEItem.ItemType.TEMPLATE, new RestResponseElement("templates"));

            ArrayList<IFMEItem> allItems = itemsBuffer.get(repoName);

            // for each repository, catalog entry objects are converted into restlet elements for the catalog
            for (IFMEItem item : allItems)
            {
               RestResponseElement itemElement;
               try
               {
                  itemElement = createItemElement(item, urlPattern);
               }
               catch (URISyntaxException e1)
               {
                  throw new FMEWebServiceException(e1);
               }

               // append item to the item-type group element if applicable
               RestResponseElement groupElement = groupElements.get(item.getType());
               // Items whose type has no group here are dropped from the listing.
               if (groupElement != null)
               {
                  groupElement.addChild(itemElement);
               }
            }

            // append groups to repository element
            for (RestResponseElement groupElement : groupElements.values())
            {
               repElement.addChild(groupElement);
            }

            response.addElement(repElement);
         }
      }

      // add the catalog query response to the cache      
      cache_.put(makeCacheKey(request, userID), response);
   }


   // item marshaller for catalog query response
   private static RestResponseElement createItemElement(IFMEItem item, String urlPattern) throws URISyntaxException
   {
      // <item> element
      IFMEItem.ItemType itemType = item.getType();
      // Element names for the catalog listing; these differ from the underscore names that
      // generateFMC uses inside FMC files.
      String elementType;
      if (itemType == IFMEItem.ItemType.WORKSPACE)
      {
         elementType = "workspace";
      }
      else if (itemType == IFMEItem.ItemType.CUSTOMFORMAT)
      {
         elementType = "customFormat";
      }
      else if (itemType == IFMEItem.ItemType.CUSTOMTRANSFORM)
      {
         elementType = "customTransformer";
      }
      else if (itemType == IFMEItem.ItemType.TEMPLATE)
      {
         elementType = "template";
      }
      else
      {
         elementType = "unknown";
      }

      RestResponseElement element = new RestResponseElement(elementType);
      element.setName(item.getName());
      element.setProperty("version", item.getVersion());
      element.setDescription(item.getDescription());
      element.setProperty("title", item.getTitle());
      // Link to the item's FMC download, built from the catalog service's URL pattern plus
      // repository and item name.
      element.setProperty("url", buildFMCUrl(urlPattern, item.getRepositoryName(), item.getName()));
      element.setProperty("history", item.getHistory());
      element.setProperty("lastSaveBuild", item.getLastSaveBuild());
      element.setProperty("lastSaveDate", item.getLastSaveDate());
      element.setProperty("legalTermsConditions", item.getLegalTermsConditions());
      element.setProperty("repositoryName", item.getRepositoryName());
      element.setProperty("requirements", item.getRequirements());
      element.setProperty("requirementsKeyword", item.getRequirementsKeyword());
      element.setProperty("usage", item.getUsage());
      element.setProperty("buildNumber", item.getBuildNumber());
      element.setProperty("fileSize", item.getFileSize());
      element.setProperty("category", item.getCategory());
      element.setProperty("guid", item.getGUID());
      element.setProperty("isdeprecated", item.getIsDeprecated());
      element.setProperty("priorguids", item.getPriorGUIDs());

      // keywords are stored as item properties
      IFMEPropertyAccessor propMgr = item.getPropertyAccessor();

      // <formatInfo> element for custom format
      if (itemType == IFMEItem.ItemType.CUSTOMFORMAT)
      {
         // Only custom formats carry a format line, read from the "fds_keywords" property group;
         // the property is left out when absent.
         String formatLine = propMgr.getProperty("fds_keywords", "fds_format_line");
         if (formatLine != null)
         {
            element.setProperty("formatInfo", formatLine);
         }
      }

      return element;
   }


   /**
    * Keeps scheme, host, port and path of the base, appends "/repository/item", and drops user
    * info, query and fragment. The multi-argument URI constructor quotes illegal characters, so
    * repository "My Repo" and item "a b.fmw" give a path ending in "/My%20Repo/a%20b.fmw";
    * toASCIIString also escapes non-ASCII characters.
    */
   private static String buildFMCUrl(String requestURL, String repository, String item) throws URISyntaxException
   {
      // ensure URI encoding
      URI baseURI = new URI(requestURL);
      URI uri = new URI(baseURI.getScheme(), null, baseURI.getHost(), baseURI.getPort(), baseURI.getPath() + "/" + repository + "/"
            + item, null, null);

      return uri.toASCIIString();
   }


   // parse out request parameters
   private static RequestInfo processRequest(HttpServletRequest request)
   {
      // determine response format type
      String requestURI = request.getRequestURI();
      // The suffix runs from the last '/' to the end, so "/fmecatalog/catalog.json" yields
      // "/catalog.json" and JSON; with a trailing slash the suffix is just "/" and the format
      // falls back to XML.
      String suffix = requestURI.substring(requestURI.lastIndexOf("/")).toLowerCase();
      String respFormat;
      if (suffix.endsWith(".json"))
      {
         respFormat = "json";
      }
      else if (suffix.endsWith(".html"))
      {
         respFormat = "html";
      }
      else
      {
         respFormat = "xml";
      }

      // extract URL parts        
      requestURI = trimFormatSuffix(requestURI);
      try
      {
         // URLDecoder also turns '+' into a space, so a literal plus in a path segment must be
         // sent as "%2B".
         requestURI = URLDecoder.decode(requestURI, "UTF-8");
      }
      catch (UnsupportedEncodingException exc)
      {
         // UTF-8 is always supported; keep the undecoded URI otherwise
      }

      // The path handed to Pather has no format suffix and no trailing slash.
      return new RequestInfo(respFormat, Pather.of(requestURI));
   }


   // removes the response format and particle prefix from the trailing path part
   private static String trimFormatSuffix(String input)
   {
      // Example: "/fmecatalog/catalog.json/" loses the trailing slash, then ".json", giving
      // "/fmecatalog/catalog"; a last segment ending in some other extension, such as ".xsd", is
      // returned unchanged.
      String output = input;

      // strip off trailing '/' character
      if (output.endsWith("/"))
      {
         output = output.substring(0, output.length() - 1);
      }

      // strip off format suffix from trailing path component (extension and particle)
      String suffix = output.substring(output.lastIndexOf("/")).toLowerCase();      
      if (suffix.endsWith(".xml") || suffix.endsWith(".json") || suffix.endsWith(".html"))
      {
         output = output.substring(0, input.lastIndexOf("."));

         // strip off trailing '/' character
         if (output.endsWith("/"))
         {
            // Covers a last segment that is only the extension, so "/fmecatalog/.xml" becomes
            // "/fmecatalog".
            output = output.substring(0, output.length() - 1);
         }         
      }

      return output;
   }


   private static String replaceExtension(String name)
   {      
      // Example: "roads.fmw\"" becomes "roads.fmc", because the match runs from the first dot to
      // the end and so swallows the appended quote too.
      return PTN_ReplaceExt.matcher(name).replaceFirst(".fmc");
   }


   // stream back the contents of an FMC file
   private void generateFMC(IFMEServerSession session, HttpServletResponse response, String repository, String item) throws FMEWebServiceException, FMEServerException
   {
      // check the validity of repository as well as the item inside the repository
      IFMEItem repoItem = validateRepositoryItem(session, repository, item);

      try
      {
         String itemType;
         IFMEItem.ItemType type = repoItem.getType();
         // These names become the element name of the item inside the FMC document built by
         // createFMCDoc.
         if (type == IFMEItem.ItemType.WORKSPACE)
         {
            itemType = "workspace";
         }
         else if (type == IFMEItem.ItemType.CUSTOMFORMAT)
         {
            itemType = "custom_format";
         }
         else if (type == IFMEItem.ItemType.CUSTOMTRANSFORM)
         {
            itemType = "custom_transformer";
         }
         else if (type == IFMEItem.ItemType.TEMPLATE)
         {
            itemType = "template";
         }
         else
         {
            // invalid item type specified
            messageLogger_.error(421001, new Object[0]);
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_.getMessage(421001, new Object[0]));
         }

         // retrieve the current XSD location for fmecatalog
         String schemaLocation = getFMCSchemaLocation(session);

         // Create FMC Document
         org.dom4j.dom.DOMDocument doc = createFMCDoc(itemType, repoItem, schemaLocation);

         // set FMC file name
         String fileName = replaceExtension(item + "\"");

         // let the HTTP response know how to encode the file name
         response.setHeader("Content-Disposition", "attachment; filename=" + "\"" + FMEDownloadServiceUtility.convertToUTF8Char(fileName) + "\"");

         // The encoding is set before getWriter is called, because the writer's character set is
         // fixed when it is obtained.
         response.setContentType("application/x-fme-content");
         response.setStatus(HttpServletResponse.SC_OK);
         response.setCharacterEncoding("UTF-8");

         PrintWriter output = response.getWriter();
         doc.write(output);
         output.flush();
         // Closing commits the response, so doGet's isCommitted check skips sending its own reply
         // afterwards.
         output.close();
         messageLogger_.inform(421009, new Object[] { item, repository });

      }
      catch (IOException e)
      {
         throw new FMEWebServiceException(e);
      }
   }


   // Return the URL of the FMC schema
   private String getFMCSchemaLocation(IFMEServerSession session) throws FMEWebServiceException
   {
      String catalogSvcName = "fmecatalog";

      try
      {
         // retrieve the catalog service for the current user's session
         IFMEService service = session.getRepositoryManager().getService(catalogSvcName);
         if (service == null)
         {
            throw new FMEWebServiceException(resBundle_.getMessage(421010, new Object[0]));
         }

         // The returned location has the same "schemas/<name>.xsd" tail that doGet's schema branch
         // answers.
         return service.getURLPattern() + "/" + "schemas" + "/" + "fmc.xsd";

      }
      catch (FMEServerException e)
      {
         throw new FMEWebServiceException(e);
      }
   }


   /**
    * Used by both the download and the metadata paths; each missing part is logged and reported as
    * NOT_FOUND with its own message, and the found item is returned.
    */
   private IFMEItem validateRepositoryItem(IFMEServerSession session, String repository, String item) throws FMEServerException, FMEWebServiceException
   {
      // retrieve the repository manager for the current user's session
      IFMERepositoryManager repoman = session.getRepositoryManager();

      IFMERepository repo = repoman.getRepository(repository);
      if (repo == null)
      {
         // repository does not exist
         String message = resBundle_.getMessage(421003, new Object[] { repository });
         messageLogger_.error(message);
         throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, message);
      }

      IFMEItem repoItem = repo.getItem(item);
      if (repoItem == null)
      {
         // item could not be found in the repository
         String message = resBundle_.getMessage(421002, new Object[] { item, repository });
         messageLogger_.error(message);
         throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, message);
      }

      return repoItem;
   }


   // Constructs an FMC document describing the given repository item.
   private org.dom4j.dom.DOMDocument createFMCDoc(String itemType, IFMEItem item, String schemaLocation) throws FMEWebServiceException
   {
      // Tree produced: resources > resource > resource_location > (server with url, or fmepedia) >
      // repository, item; and resource > resource_content > item type > file_name, description,
      // title, version.
      CtlgAppProps appProps = CtlgAppProps.getInstance(this.getServletContext());

      // Components of an FMC file
      org.dom4j.dom.DOMDocument doc = new org.dom4j.dom.DOMDocument("Catalog");
      doc.setXMLEncoding("UTF-8");
      DOMElement elRoot = (DOMElement) doc.createElement("resources");
      DOMElement elTier = (DOMElement) doc.createElement("resource");
      DOMElement elLocation = (DOMElement) doc.createElement("resource_location");
      DOMElement elContent = (DOMElement) doc.createElement("resource_content");
      DOMElement elRepo = (DOMElement) doc.createElement("repository");
      DOMElement elItem = (DOMElement) doc.createElement("item");
      DOMElement elLocationSpec;

      // Building the namespace
      DOMNamespace ns = new DOMNamespace("", "http://vendor.example/fme-server/catalog/1.0");

      // Adding the information of xsi into the root
      elRoot.setNamespace(ns);
      elRoot.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      // schemaLocation pairs the namespace with the schema address from getFMCSchemaLocation,
      // separated by a space.
      elRoot.addAttribute("xsi:schemaLocation", "http://vendor.example/fme-server/catalog/1.0" + " " + schemaLocation);

      // Each element is given the namespace separately, because createElement is called here
      // without one.
      elTier.setNamespace(ns);
      elLocation.setNamespace(ns);
      elContent.setNamespace(ns);
      elRepo.setNamespace(ns);
      elItem.setNamespace(ns);

      // build remote location specification, adding elements and associating namespace prefix
      switch (appProps.ctype)
      {
         case web:
            elLocationSpec = (DOMElement) doc.createElement("server");
            DOMElement elURL = (DOMElement) doc.createElement("url");
            elURL.setNamespace(ns);
            elURL.setText(appProps.url);
            elLocationSpec.add(elURL);
            break;
         case fmepedia:
            elLocationSpec = (DOMElement) doc.createElement("fmepedia");
            break;
         default:
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_IMPLEMENTED, resBundle_.getMessage(421000, new Object[] { appProps.ctype.name() }));
      }
      elLocationSpec.setNamespace(ns);
      elRepo.setText(item.getRepositoryName());
      elItem.setText(item.getName());
      elLocationSpec.add(elRepo);
      elLocationSpec.add(elItem);

      // element tree for location
      elLocation.add(elLocationSpec);

      // Instantiation of all the tags
      DOMElement elFileName = (DOMElement) doc.createElement("file_name");
      DOMElement elDesc = (DOMElement) doc.createElement("description");
      // Element named by the type string chosen in generateFMC, for example "custom_format".
      DOMElement elRsrcItem = (DOMElement) doc.createElement(itemType);

      // Assembling the information of current item into variables
      elFileName.setText(item.getName());
      elDesc.setText(item.getDescription());

      // setting namespaces      
      elRsrcItem.setNamespace(ns);
      elFileName.setNamespace(ns);
      elDesc.setNamespace( ns );

      elRsrcItem.add(elFileName);
      elRsrcItem.add(elDesc);

      // adding <title> to XML
      DOMElement elTitle = (DOMElement) doc.createElement("title");
      elTitle.setNamespace(ns);
      elTitle.setText(item.getTitle());
      elRsrcItem.add(elTitle);

      // adding <version> to XML
      DOMElement elVersion = (DOMElement) doc.createElement("version");
      elVersion.setNamespace(ns);
      // The version element holds the last save build, not the item's version property.
      elVersion.setText(item.getLastSaveBuild());
      elRsrcItem.add(elVersion);

      // Accumulating the information gathered into the tree - leaf to root
      elContent.add(elRsrcItem);
      elTier.appendChild(elLocation);
      elTier.appendChild(elContent);
      // The localized comment is appended before the resource element, so it comes first inside
      // the root.
      elRoot.appendChild(doc.createComment(resBundle_.getMessage(421012, new Object[0])));    
      elRoot.appendChild(elTier);
      // The root is attached last, after the whole tree is built.
      doc.setRootElement(elRoot);

      return doc;
   }


   // generate mappings between FME parameter types and wps equivalents
   private void generateWPSMappings(IFMEServerSession session, IServiceResponse response, String repository, String item)
      throws FMEServerException, FMEWebServiceException
   {
      // check the validity of the item inside the repository
      validateRepositoryItem(session, repository, item);

      // WPS mapping only applicable to workspaces
      if (!item.toLowerCase().endsWith(".fmw"))
      {
         throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_.getMessage(421024, new Object[0]));
      }

      try
      {
         IFMERepositoryManager repoMan = session.getRepositoryManager();

         // replenish cache if needed
         if (wpsMappingDict_ == null)
         {
            loadWPSMappingDict(repoMan);
         }

         // retrieve parameters from FME workspace object
         IFMEWorkspace workspace = repoMan.getRepository(repository).getWorkspace(item);
         ArrayList<IFMEParameter> params = workspace.getParameters();

         // build response elements
         RestResponse restResponse = new RestResponse();
         for (IFMEParameter param : params)
         {
            RestResponseElement paramEl = new RestResponseElement("parameter");
            paramEl.setName(param.getName());

            // add WPS type metadata to parameter element
            String wpsType = mapFMETypeToWPSType(workspace.getPropertyAccessor(), param);
            paramEl.setProperty("wps_type", wpsType);

            restResponse.addElement(paramEl);
         }

         // Serialized into the reply created by doGet with root "metadata"; doGet sends it
         // afterwards.
         restResponse.serialize(response);
      }
      catch (ServiceResponseException e)
      {
         throw new FMEWebServiceException(e);
      }
   }


   // refreshes local cache - must be threadsafe
   private synchronized void loadWPSMappingDict(IFMERepositoryManager repoMan) throws FMEWebServiceException
   {
      try
      {
         IFMEService catalogSvc = repoMan.getService("fmecatalog");
         if (catalogSvc == null)
         {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(421010, new Object[0]));
         }

         // retrieve the service property accessor and load up all properties        
         IFMEPropertyAccessor propAcc = catalogSvc.getPropertyAccessor();
         ArrayList<IFMEProperty> props = propAcc.getAllPropertyObjects("FMEUSERTYPE");         
         if (props != null)
         {
            // A null property list leaves the dictionary unassigned, so the next metadata request
            // tries the load again.
            wpsMappingDict_ = new HashMap<String, String>();
            for (IFMEProperty property : props)
            {
               String fmeType = property.getName();
               String wpsType = property.getValue();

               if ((fmeType != null) && (wpsType != null))
               {
                  wpsMappingDict_.put(fmeType, wpsType);
               }
            }
         }
      }
      catch (FMEServerException e)
      {
         throw new FMEWebServiceException(e);
      }
   }

   
   /**
    * Order of lookup: a workspace property in "fmecatalog_FMEUSERTYPE" named like the parameter,
    * then the shared dictionary by parameter type, then "unknown". Example: parameter "DEST" of
    * type "T1" uses the override named "DEST" if one exists, else the dictionary entry for "T1".
    */
   private String mapFMETypeToWPSType(IFMEPropertyAccessor propAcc, IFMEParameter param)
   {
      String wpsType = null;

      // get property specific mapping (override)
      ArrayList<IFMEProperty> props = propAcc.getAllPropertyObjects("fmecatalog_FMEUSERTYPE");      
      for (IFMEProperty property : props)
      {
         if (property.getName().equals(param.getName()))
         {
            // found property override
            wpsType = property.getValue();
            // The first override with a matching name wins; later ones are not examined.
            break;
         }
      }

      // get default type mapping
      if (wpsType == null)
      {
         wpsType = wpsMappingDict_.get(param.getType());
      }

      // fall back to 'unknown' when no mapping exists
      if (wpsType == null)
      {
         wpsType = "unknown";
      }

      return wpsType;
   }
   

   // validation for optional repository name filter
   private String filterRepositoryName(String repoName, String filter, boolean truncatePreSuffix)
   {
      // Returns the name to show, or null to exclude the repository; "*" and a null filter keep
      // every name unchanged. Example with truncation on: filter "*_Prod" turns "Roads_Prod" into
      // "Roads", filter "Demo*" turns "DemoSamples" into "Samples", and "Demo" under "Demo*"
      // becomes an empty name.
      String retRepoName = null;
      if (filter != null)
      {
         if (filter.equals("*"))
         {
            // match rule allows everything            
            retRepoName = repoName;
         }
         else if (filter.startsWith("*"))
         {
            // suffix match test
            String modFilter = filter.substring(1);
            if (repoName.endsWith(modFilter))
            {
               retRepoName = truncatePreSuffix ? repoName.substring(0, repoName.length() - modFilter.length()) : repoName;
            }
         }
         else if (filter.endsWith("*"))
         {
            // prefix match test            
            String modFilter = filter.substring(0, filter.length() - 1);
            if (repoName.startsWith(modFilter))
            {
               retRepoName = truncatePreSuffix ? repoName.substring(modFilter.length()) : repoName;
            }
         }
         else
         {
            // exact match test
            if (repoName.equals(filter))
            {
               retRepoName = repoName;
            }
         }
      }
      else
      {
         retRepoName = repoName;
      }

      return retRepoName;
   }


   private IFMEServerSession getFMEServerSession(FMEWebServiceJobRunner jobRunner) throws FMEServerException
   {
      // Connects only on first use with a core session and then reuses it, so one request opens at
      // most one connection; doGet's finally block closes it.
      if (jobRunner.getServerSession() == null)
      {
         jobRunner.connectToServer(FMEServerConnectionMgr.SessionType.CORE);
      }

      return jobRunner.getServerSession();
   }
}
