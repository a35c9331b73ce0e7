/*
 * Base for web service definitions that are stored as named connection services. It holds a
 * description, a help URL, an installed flag and the name of an optional source service. A service
 * with a non-empty source name counts as derived, and getSourceWebService resolves that name
 * through the system web service registry of the shared named connection environment. postMessage
 * sends form-encoded HTTP POST requests with default headers and logs failures through the same
 * environment's logger. Subclasses supply the service type and their own isComplete check.
 */
package COM.elrolix.fmewebservices;

import java.util.HashMap;
import java.util.Map;

abstract class FMEWebService extends FMENamedConnectionService implements IFMEWebService
{
    private String               helpURL_;
    private String               description_;
    /**
     * Starts false and is changed only through setIsInstalledWebService, which IFMEWebService does
     * not declare.
     */
    private boolean              installed_;
    /**
     * An empty or null name means the service is not derived from another one.
     */
    private String               sourceWebService_;
    
    abstract public FMEWSTypes.FME_NameConnectionType     getServiceType();
    
    FMEWebService()
    {
        super();
        helpURL_           = "";
        description_       = "";
        sourceWebService_  = "";
        // default is false
        installed_        = false;
    }
   
    /**
     * Copies the four fields through their getters after the base copy, so the installed flag and
     * source name carry over as well.
     */
    public FMEWebService(final FMEWebService  ws)
    {
        super(ws);
        helpURL_ = ws.getHelpURL();
        description_ = ws.getDescription();
        sourceWebService_ = ws.getSourceWebServiceName();
        installed_ = ws.isInstalledWebService();
    }


    public String getDescription()
    {
        return description_;
    }
    
    public void setDescription(String desc)
    {
        description_ = desc;
    }
    
    public String getHelpURL()
    {
        return helpURL_;
    }
    
    public void setHelpURL(String webServiceHelpURL)
    {
        helpURL_ = webServiceHelpURL;
    }
      
    
    public String getSourceWebServiceName()
    {
        return sourceWebService_;
    }

    public void setSourceWebServiceName(String sourceService)
    {
        sourceWebService_ = sourceService;
    }

    /**
     * A null or empty source name returns null without any lookup. A name that is set but missing
     * from the system web services throws instead, so a null result always means the service is
     * not derived.
     */
    IFMEWebService getSourceWebService() throws FMEWebServiceException 
    {
        IFMEWebService srcWs = null;
        if ( (getSourceWebServiceName() != null) &&
             (getSourceWebServiceName().length() != 0)  )
        {

            srcWs = FMENamedConnectionEnv.getNamedConnectionEnv().getSystemWebServices().getWebService(getSourceWebServiceName());
            if (srcWs == null)
            {
                throw new FMEWebServiceException(929019, new String[] {getSourceWebServiceName()});
            }
        }
        
        return srcWs;
    }
  
   
    public boolean isDerivedWebService()
    {        
        // Applies the same null-or-empty test that getSourceWebService uses before its lookup.
        return ((sourceWebService_ != null) && (sourceWebService_.length() > 0));
    }

    public boolean isInstalledWebService()
    {        
        return installed_;
    }

    // not on interface
    public void setIsInstalledWebService(boolean installed)
    {        
        installed_ = installed;
    }

    String  postMessage( String  url, String  postData ) throws FMEWebServiceException 
    { 
        // Passing a new map keeps the default headers from being written into any map the caller
        // holds.
        return postMessage(url, postData, new HashMap<String, String>()); 
    }

    /**
     * hdrs must be non-null and writable, because missing default headers are put directly into
     * the caller's map. Headers the caller already set are kept unchanged.
     */
    String  postMessage( String  url, String  postData, Map<String,String>  hdrs) throws FMEWebServiceException
    {
        // fill in default headers where missing
        if (!hdrs.containsKey("Accept"))
        { hdrs.put("Accept", "application/json"); }
        if (!hdrs.containsKey("Content-Type"))
        { hdrs.put("Content-Type", "application/x-www-form-urlencoded"); }
        if (!hdrs.containsKey("Content-Language"))
        { hdrs.put("Content-Language", "en-US"); }
                
        try
        { 
            FMEHttpResponse resp =  FMEHttpUtils.post(url, hdrs, postData); 
            if (resp != null) 
            { 
                // A non-200 reply is logged but not thrown. For example, a 404 logs "404" with its
                // reason, then logs the body if it is non-empty, and the body is still returned.
                if (resp.getHttpStatus() != 200)
                { 
                    FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logWarning(929037 , new Integer(resp.getHttpStatus()).toString() , resp.getHttpReason()); 
                    if((resp.getResponse() != null) && (resp.getResponse().length() > 0))
                    {
                        FMENamedConnectionEnv.getNamedConnectionEnv().getLogger().logWarning(929037 , new Integer(resp.getHttpStatus()).toString() , resp.getResponse()); 
                    }
                }
            }
            
            // Returns null only when FMEHttpUtils.post returned no response object.
            return (resp != null) ? resp.getResponse() : null;  
        }
        catch(FMEWebServiceException wEx)
        {  
            // Logs the stack trace and then the message, and rethrows the same exception so
            // callers still see the failure.
            FMENamedConnectionEnv.getNamedConnectionEnv().getLogger( ).logWarning(929026 ,wEx.getStackTraceMessage());
            FMENamedConnectionEnv.getNamedConnectionEnv().getLogger( ).logWarning(929026 ,wEx.getMessage());
            throw wEx;  
        }
    }

    public abstract boolean isComplete(); 

    protected boolean isParameterMissing(String parameter)
    { 
       // Whitespace counts as missing, so "  " returns true and " a " returns false.
       return (parameter == null) || parameter.trim().isEmpty();
    }
}
