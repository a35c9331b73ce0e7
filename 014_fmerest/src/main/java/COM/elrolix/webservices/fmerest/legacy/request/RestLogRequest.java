/*
 * Serves the logs resource of the REST interface. The constructor parses an optional job id and an
 * optional view or download action from the URI, validate binds the transformation manager and
 * checks that the named job has a log, and the HTTP handlers then list, describe, stream or purge
 * logs. GET on the collection lists each completed job that still has a log file. GET on one job
 * returns the log's name, size and links to its view and download actions, and those actions copy
 * the log to a temporary file and stream it back. DELETE works only on the whole collection,
 * optionally limited by age, and PUT and POST are always rejected.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMELogManager;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Handler for requests to rest/logs
 *
 */
public class RestLogRequest extends RestRequest implements IFMERestConstants
{

    /**
     * Starts null and is set in validate; every GET path reads it, so validate has to run before
     * doGet.
     */
    private IFMETransformationManager transMgr_ = null;
    
    /**
     * -1 means no job id was given in the URI; a path such as rest/logs/-1 parses to the same
     * value and is handled as the collection.
     */
    private int     jobID_        = -1;
    /**
     * Set from the action part of the URI; at most one of downloadFile_ and view_ is true, and
     * both stay false when no action is given.
     */
    private boolean downloadFile_ = false;
    private boolean view_         = false;
        
    /**
     * Key of the transformation result property that holds the log file path, read by
     * getLogFileName.
     */
    public static final String kPropLogFileName = "LogFileName";
    
    public RestLogRequest(RestURITokenizer  uriTokenizer,
                               HttpServletRequest        request,
                               Map<String,String>        parameters)
        throws FMEWebServiceException
    {
        super(uriTokenizer, request, parameters);
        
        // Consume Logs part of URI
        uriTokenizer.getNextPart();
        
        // A non-numeric id such as rest/logs/abc makes parseInt throw, and that
        // NumberFormatException is wrapped into an FMEWebServiceException.
        try {
            // The optional job id portion of the URI
            // e.g rest/logs/jobid
            if (uriTokenizer.hasNextPart())
            {
                String jobIDFileName = uriTokenizer.getNextPart(); 
                jobID_ = Integer.parseInt(jobIDFileName);
            }
            
            // The optional operation for the log file
            // e.g rest/logs/jobid/download
            // e.g rest/logs/jobid/view
            if (uriTokenizer.hasNextPart())
            {
                // The comparison is exact, so an action such as View or anything else leaves both
                // flags false and is rejected as BAD_REQUEST.
                String action = uriTokenizer.getNextPart();
                view_ = action.equals("view");
                downloadFile_ = action.equals("download");
                
                if(!view_ && !downloadFile_)
                {
                    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST);
                }
            }
        }
        catch(NumberFormatException e1)
        {
            throw new FMEWebServiceException(e1);
        }
            
        // Consume any remaining parts. These are not supported and hence it is a bad request.
        if (uriTokenizer.hasNextPart())
        {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST);
        }
    }

    @Override
    protected void doGet(IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            // The job id is tested first, so a request with no id always lists all logs; with an
            // id, an action streams the file and no action returns the log's description.
            if(jobID_ == -1)
            {
                getAllLogs(response);
            }
            else if(downloadFile_ || view_)
            {
                serveLogFile();
            }
            else
            {
                getLog(response);
            }
            
            return;
        }
        catch(ServiceResponseException e)
        {
            throw new FMEWebServiceException(e);
        }
        catch(FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
    }
    
    @Override
    protected void doPut(IServiceResponse response) throws FMEWebServiceException
    {
       // PUT always fails with BAD_REQUEST and a localized message from the resource bundle, as
       // does POST below.
       throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                        helper_.getResourceBundle().getMessage(418013, new Object[]{}));
    }
    
    @Override
    protected void doPost(IServiceResponse response) throws FMEWebServiceException
    {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                helper_.getResourceBundle().getMessage(418012, new Object[]{}));
     }

    @Override
    protected void doDelete(IServiceResponse response) throws FMEWebServiceException
    {
        // Only the collection can be deleted; a DELETE that names a job id is rejected instead of
        // removing that one log.
        if(jobID_ == -1)
        {
            deleteAllLogs();
        }
        else
        {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                             helper_.getResourceBundle().getMessage(418014, new Object[]{}));
        }
    }
    

    @Override
    protected void validate() throws FMEWebServiceException
    {
        // Fetched on every request, even without a job id, because the listing in getAllLogs needs
        // it too.
        transMgr_ = helper_.getServerSession().getTransformationManager();
        
        if(jobID_ != -1)
        {
            try
            {
                // Checking here makes a request for a job without a log fail with NOT_FOUND before
                // any handler builds a response or copies a file.
                if(!transMgr_.logFileExists(jobID_))
                {
                    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                                     helper_.getResourceBundle().getMessage(418090, new Object[]{ jobID_ }));
                }
            }
            catch(FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
    }

    
    private void deleteAllLogs() throws FMEWebServiceException
    {
        IFMELogManager logManager  = helper_.getServerSession().getLogManager();
        
        // Stays null when maxage is absent, and deleteLogs is then called with null directives.
        Map<String, String> directives = null;
        
        try
        {
            String maxAge = parameters_.get("maxage");
            
            // if provided, calculate the max age in seconds and add the LOG_MAX_AGE_SECONDS
            // directive
            if(maxAge != null)
            {
                //maxage is specified in number of days
                int ageInDays = Integer.parseInt(maxAge);
                
                // maxage is given in days: maxage=7 gives 7 * 86400 = 604800 seconds, passed on as
                // the string "604800".
                int ageInSecs = ageInDays * 24*60*60;
                
                directives = new HashMap<String, String>();
                directives.put("LOG_MAX_AGE_SECONDS",Integer.toString(ageInSecs));
            }
        
            logManager.deleteLogs(directives);
        }
        catch(NumberFormatException e)
        {
            // A non-numeric maxage such as "week" is reported as BAD_REQUEST carrying the parser's
            // message.
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                                             helper_.getResourceBundle().getMessage(418071, new Object[]{ e.getLocalizedMessage() }));
        }
        catch(FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    private void getAllLogs(IServiceResponse response) throws FMEServerException, ServiceResponseException
    {
        RestResponse restResponse  = new RestResponse(requestURI_, helper_.getToken());
        
        RestResponseElement jobIdElement = new RestResponseElement("logs");
        
        // Completed jobs are filtered by logFileExists, so jobs whose log no longer exists are
        // left out; each item links to requestURI_ plus the id, e.g. rest/logs/12 for job 12.
        ArrayList<IFMEJob> completedJobs = transMgr_.getCompletedJobs(null);
        
        for(IFMEJob job : completedJobs)
        {
            if(transMgr_.logFileExists(job.getID()))
            {
                RestResponseElement item = new RestResponseElement("log", requestURI_ + "/" + String.valueOf(job.getID()));
                item.setName(String.valueOf(job.getID()));
                
                jobIdElement.addChild(item);
            }
        }
        
        restResponse.addElement(jobIdElement);
        restResponse.serialize(response);
    }
   
    private void getLog(IServiceResponse response) throws  FMEServerException, ServiceResponseException
    {          
        // Builds one log element named after the file, with jobid and size properties and two
        // children that link to the view and download actions, e.g. rest/logs/12/view and
        // rest/logs/12/download.
        RestResponse restResponse  = new RestResponse(requestURI_, helper_.getToken());
        
        RestResponseElement logElement = new RestResponseElement("log");

        transMgr_.getLogFileInfo(jobID_).getSize();
        
        String fileName = getLogFileName();
        
        logElement.setName(fileName);
        logElement.setProperty("jobid", jobID_);
        logElement.setProperty("size", transMgr_.getLogFileInfo(jobID_).getSize());
        
        RestResponseElement view = new RestResponseElement("view", requestURI_ + "/" + "view");
        view.setName("view");
        
        logElement.addChild(view);
        
        RestResponseElement download = new RestResponseElement("download", requestURI_ + "/" + "download");
        download.setName("download");
        
        logElement.addChild(download);
        
        restResponse.addElement(logElement);
        
        restResponse.serialize(response);

    }
    
    private String getLogFileName() throws FMEServerException
    {
        // Keeps the part after the last forward slash: "logs/job_12.log" gives "job_12.log", while
        // a path with no slash gives index -1 and is returned whole.
        String fullFileName = transMgr_.getJob(jobID_).getTransformationResult().getStringProperty(kPropLogFileName);
        
        int index = fullFileName.lastIndexOf("/");
        
        return fullFileName.substring(index + 1, fullFileName.length());
    }
    
    private void serveLogFile() throws FMEServerException, FMEWebServiceException
    {
        String fileName = getLogFileName();
        
        // Download sends the file with contentDisposition true and no explicit mime type; view
        // sends it as text/plain with contentDisposition false.
        boolean contentDisposition = true;
        String mimetype = null;
        
        if(!downloadFile_ )
        {        
            mimetype = "text/plain";
            contentDisposition = false;
        }
        
        // The log is copied into a temporary file in the JVM temp directory, named from the log
        // file name, and that copy is what gets streamed.
        String tempFilePath = helper_.createTempFileName(System.getProperty("java.io.tmpdir"), fileName);
        
        if(transMgr_.getLogFile(jobID_, tempFilePath))
        {
            helper_.streamFile(fileName, tempFilePath, mimetype, contentDisposition);
        }
        else
        {
            // A false result from getLogFile is reported with the same NOT_FOUND message that
            // validate uses.
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                             helper_.getResourceBundle().getMessage(418090, new Object[]{ jobID_ }));
        }
    }

}
