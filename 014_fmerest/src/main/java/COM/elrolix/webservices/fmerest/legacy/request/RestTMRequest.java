/*
 * Serves the transformation manager REST resources: job listings, single jobs and their results,
 * engine lists, cancelling jobs and deleting completed jobs. validate walks the URI and records
 * four things: the resource type, an optional job category or numeric job ID, and an optional
 * trailing property. It also fetches the transformation manager from the server session. The
 * HTTP-method handlers branch on those fields and call transManager_, which nothing but validate
 * assigns, so they depend on validate having run first. Reads build a RestResponse tree, set
 * SerializationProps on the response serializer and serialize, and every FMEServerException is
 * rewrapped as an FMEWebServiceException.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestTMRequest extends RestRequest implements IFMERestConstants
{
    //
    // Public constructor
    //
    public RestTMRequest(RestURITokenizer uriTokenizer,
                         HttpServletRequest request,
                         Map<String, String> parameters)
    {
        super(uriTokenizer, request, parameters);
    }

    //
    // Protected Methods
    //
    @Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
    {
        // Only the jobs and engines resources are readable; any other first segment, such as
        // /tm/foo, is answered with a bad-request message naming it.
        if (requestType_.equals("jobs"))
        {
            // jobID_ keeps its -1 default unless validate parsed a numeric segment, so a positive
            // ID selects one job. An ID of 0 or below, as in /tm/jobs/0, falls through to the
            // listing.
            if (jobID_ > 0)
                doGetJob(response);
            else
                doGetJobs(response);
        }
        else if (requestType_.equals("engines"))
        {
            doGetEngines(response);
        }
        else
        {
        		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418029, new Object[] {requestType_}));
        }
    }

    @Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
    {
    		// No TM resource accepts PUT, so every PUT is rejected whatever the URI.
    		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST,
    				helper_.getResourceBundle().getMessage(418013, new Object[0]));
    }

    @Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
    {
        // processed records whether a cancel was actually issued. Reaching the end with it false
        // is a bad request, and that includes a POST without the trailing cancel segment.
        boolean processed = false;
        if (jobProperty_ != null && jobProperty_.equals("cancel"))
        {
            try
            {
                if (jobID_ > 0)
                {
                    // For example, /tm/jobs/42/cancel aborts the single job 42.
                    transManager_.abortJob(jobID_);
                    processed = true;
                }
                else if (jobType_.equals("running") || jobType_.equals("queued"))
                {
                    // /tm/jobs/running/cancel aborts a whole category, with JOB_CATEGORY carrying
                    // the upper-cased name RUNNING. completed is not accepted here, so
                    // /tm/jobs/completed/cancel leaves processed false.
                    Map<String, String> directives = new HashMap<String, String>();
                    directives.put("JOB_CATEGORY", jobType_.toUpperCase());
                    transManager_.abortJobs(directives);
                    processed = true;
                }
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
        if (!processed)
        {
        		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418031, new Object[]{requestURI_}));
        }
    }

    @Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
    {
        // Only the completed category can be deleted, as in DELETE /tm/jobs/completed. The query
        // may narrow it by range or by maxage, but not both.
        if (jobType_ != null && jobType_.equals("completed"))
        {
            try
            {
                // directives stays null when neither range nor maxage is given, and that null is
                // passed as is to deleteCompletedJobs.
                Map<String, String> directives = null;
                try
                {
                    String range  = parameters_.get("range");
                    String maxAge = parameters_.get("maxage");
                    if (range != null && maxAge != null)
                    {
                        throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418072, new Object[]{"range", "maxage"}));
                    }
                    if (range != null)
                    {
                        String[] minmax;
                        // The range must split on '-' into exactly two parts, so 3-5-7 gives three
                        // parts and is rejected. -5 gives an empty first part, which later fails
                        // parseInt and lands in the NumberFormatException handler.
                        if ((minmax = range.split("-")).length != 2)
                        {
                            throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418073, new Object[]{range}));
                        }
                        directives = new HashMap<String, String>();
                        StringBuilder ids = new StringBuilder();
                        // Expands the inclusive range into space-separated IDs: range=3-5 yields
                        // JOB_IDS "3 4 5 " with a trailing space. When the minimum exceeds the
                        // maximum, the loop appends nothing.
                        for (long i = Integer.parseInt(minmax[0]), max = Integer.parseInt(minmax[1]); i <= max; i++)
                        {
                            ids.append(i);
                            ids.append(" ");
                        }
                        directives.put("JOB_IDS", ids.toString());
                    }
                    else if (maxAge != null)
                    {
                        int ageInDays  = Integer.parseInt(maxAge);
                        // maxage is given in days but the directive takes seconds: maxage=2 gives
                        // 2 * 86400 = 172800.
                        int ageInSecs  = ageInDays * (60 * 60 * 24);
                        directives = new HashMap<String, String>();
                        directives.put("JOB_MAX_AGE_SECONDS", Integer.toString(ageInSecs));
                    }
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric range bound or maxage value ends up here as a bad request
                    // carrying the parser's message.
                    throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418071, new Object[]{e.getLocalizedMessage()}));
                }
                transManager_.deleteCompletedJobs(directives);
            }
            catch (FMEServerException e)
            {
                throw new FMEWebServiceException(e);
            }
        }
        else
        {
        		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418032, new Object[]{requestURI_}));
        }
    }

    @Override
	protected void validate() throws FMEWebServiceException
    {
        // The first segment picks the resource, e.g. jobs in /tm/jobs/42/result.
        requestType_ = uriTokenizer_.getNextPart();
        if (requestType_.equals("jobs") && uriTokenizer_.hasNextPart())
        {
            String token = uriTokenizer_.getNextPart();
            // The second segment is either a category name or a job ID. Anything else, such as
            // /tm/jobs/abc, fails parseInt and is a bad request.
            if (isJobType(token))
            {
                jobType_ = token;
            }
            else
            {
                try
                {
                    jobID_ = Integer.parseInt(token);
                }
                catch (NumberFormatException e)
                {
                		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, 
                				helper_.getResourceBundle().getMessage(418029,
                						                              new Object[]{helper_.getResourceBundle().getMessage(418030, new Object[0])}));

                }                
            }
            // The segment after the category or ID becomes the property, e.g. result for GET or
            // cancel for POST.
            jobProperty_ = uriTokenizer_.getNextPart();
        }
        // Fetched for every resource type, including engines, because all handlers go through it.
        transManager_ = helper_.getServerSession().getTransformationManager();
    }

    // determine if the parameter specifies 'running', 'completed' or 'queued'
    private boolean isJobType(String type)
    {
        return (type.equals("running")   ||
                type.equals("completed") ||
                type.equals("queued"));
    }

    /**
     * Fetches the jobs of one category. joblimit is passed on only when it has exactly two
     * comma-separated parts, with the comma replaced by a space, so joblimit=0,20 becomes
     * JOB_LIMIT "0 20". Any other form is ignored and directives stay null, and an unknown type
     * returns null.
     */
    private ArrayList<IFMEJob> getJobs(String type) throws FMEWebServiceException
    {
        ArrayList<IFMEJob> jobs = null;
        Map<String, String> directives = null;
        String jobLimit = parameters_.get("joblimit");
        if (jobLimit != null && jobLimit.split(",").length == 2)
        {
            directives = new HashMap<String, String>();
            directives.put("JOB_LIMIT", jobLimit.replace(',', ' '));
        }
        try
        {
            if (type.equals("running"))
                jobs = transManager_.getRunningJobs(directives);
            else if (type.equals("completed"))
                jobs = transManager_.getCompletedJobs(directives);
            else if (type.equals("queued"))
                jobs = transManager_.getQueuedJobs(directives);
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
        return jobs;
    }

    /*
     * URI: /fmerest/tm/jobs
     * Response: <running/>
     *           <completed/>
     *           <queued/>
     * URI: /fmerest/tm/jobs/(running|completed|queued)
     * Response: <jobs>
     *               <job/>
     *           </jobs>
     * Query Params: joblimit
     */
    private void doGetJobs(IServiceResponse response) throws FMEWebServiceException
    {
        RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
        RestResponseElement root = new RestResponseElement("jobs");
        // With a category, the jobs go under the job property. Without one, the response holds
        // three child links to the running, queued and completed sub-resources, each built on
        // requestURI_.
        if (jobType_ != null)
        {
            root.setProperty("job", getJobs(jobType_));
        }
        else
        {
            RestResponseElement subJobs = new RestResponseElement("running", requestURI_ + "/" + "running");
            subJobs.setName("running");
            root.addChild(subJobs);

            subJobs = new RestResponseElement("queued", requestURI_ + "/" + "queued");
            subJobs.setName("queued");
            root.addChild(subJobs);

            subJobs = new RestResponseElement("completed", requestURI_ + "/" + "completed");
            subJobs.setName("completed");
            root.addChild(subJobs);
        }
        restResponse.addElement(root);
        SerializationProps sProps = new SerializationProps();
        // Tagging IFMEJob and IFMETransformationRequest and hiding transformationResult keeps job
        // results out of the listing; a result is served only through the /result sub-resource.
        sProps.tagClass(IFMEJob.class);
        sProps.tagClass(IFMETransformationRequest.class);
        sProps.hideProps(IFMEJob.class, new String[]{"transformationResult"});
        try
        {
            // compile runs before the props are handed to the serializer, and both happen before
            // serialize, so the hidden property applies to this response.
            sProps.compile();
            response.getSerializer().setSerializationProps(sProps);
            restResponse.serialize(response);
        }
        catch (Exception e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    /*
     * URI: /fmerest/tm/jobs/(id)
     *      - returns information about the single job
     * Response: <job/>
     * URI: /fmerest/tm/jobs/(id)/result
     *      - returns the result information about the job, if available
     * Response: <fmeTransformationResult/>
     */
    private void doGetJob(IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            // A missing job is a 404 before any property is looked at.
            IFMEJob job = transManager_.getJob(jobID_);
            if (job == null)
            {
                throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418035, new Object[]{jobID_}));
            }
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            SerializationProps sProps = new SerializationProps();
            RestResponseElement root;
            if (jobProperty_ != null)
            {
                // result is the only readable job property; any other, e.g. /tm/jobs/42/log, is a
                // 404 naming it.
                if (!jobProperty_.equals("result"))
                {
                	throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND,
                			helper_.getResourceBundle().getMessage(418029, new Object[]{jobProperty_}));
                }
                // The session creates a result object that is passed to getJobResult, and a false
                // return from that call is a 404.
                IFMETransformationResult result = helper_.getServerSession().createTransformationResult();
                if (!transManager_.getJobResult(jobID_, result))
                {
                        throw new FMEWebServiceException(FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage(418034, new Object[]{jobID_}));
                }
                root = new RestResponseElement("fmeTransformationResult");
                root.setValue(result);
                sProps.tagClass(IFMETransformationResult.class);
            }
            else
            {
                root = new RestResponseElement("job");
                root.setValue(job);
                sProps.tagClass(IFMEJob.class);
                sProps.tagClass(IFMETransformationRequest.class);
                sProps.hideProps(IFMEJob.class, new String[]{"transformationResult"});
            }
            // The FMEWebServiceExceptions raised above are not FMEServerExceptions, so they pass
            // through the outer catch unchanged. Only this inner block wraps every kind of
            // failure.
            try
            {
                sProps.compile();
                response.getSerializer().setSerializationProps(sProps);
                restResponse.addElement(root);
                restResponse.serialize(response);
            }
            catch (Exception e)
            {
                throw new FMEWebServiceException(e);
            }
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    /*
     * URI: /fmerest/tm/engines
     *      - returns information about the tm engines
     * Response: <engines>
     *               <engine/>
     *           </engines>
     */
    private void doGetEngines(IServiceResponse response) throws FMEWebServiceException
    {
        try
        {
            // Engines are requested with null directives. Every failure here, including those from
            // compile and serialize, is wrapped.
            ArrayList<IFMEEngine> engines = transManager_.getFMEEngines(null);
            RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
            RestResponseElement root = new RestResponseElement("engines");
            root.setProperty("engine", engines);
            restResponse.addElement(root);
            SerializationProps sProps = new SerializationProps();
            sProps.tagClass(IFMEEngine.class);
            sProps.compile();

            response.getSerializer().setSerializationProps(sProps);
            restResponse.serialize(response);
        }
        catch (Exception e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    //
    // Private member variables
    //
    private String  requestType_ = null;
    /**
     * One of running, completed or queued when the URI names a category, otherwise null.
     */
    private String  jobType_     = null;
    /**
     * -1 means the URI has no job ID; doGet and doPost treat only positive values as an ID.
     */
    private int     jobID_       = -1;
    /**
     * The URI segment after a category or ID, e.g. cancel or result.
     */
    private String  jobProperty_ = null;
    IFMETransformationManager transManager_ = null;
}
