/*
 * Lists, reads, deletes, cancels and submits transformation jobs, combining job rows from the jobs
 * DAO with live calls to the transformation manager that are sent through the session provider.
 * Read paths load a job row or a filter, run an authorization check in which the job's owner
 * always passes, then convert rows to API models and resolve automation or stream names for them.
 * Bulk delete and cancel take exactly one selection method (ids, id range, age or user), which is
 * validated before any change is made. Log access first confirms that the log file exists in the
 * FME_SHAREDRESOURCE_LOG shared resource, then reads, downloads or parses it.
 */
package COM.elrolix.fmeserver.services.jobs;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.jobs.daos.JobsDao;
import COM.elrolix.fmeserver.dataaccess.jobs.models.JobJdbc;
import COM.elrolix.fmeserver.dataaccess.jobs.models.JobsFilter;
import COM.elrolix.fmeserver.services.automations.AutomationsService;
import COM.elrolix.fmeserver.services.common.beans.FMEServerSessionProvider;
import COM.elrolix.fmeserver.services.resources.SharedResourceFileInfo;
import COM.elrolix.fmeserver.services.resources.SharedResourceFileSystemService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.fmeserver.services.streams.StreamService;
import COM.elrolix.utility.JobLogParser;
import COM.elrolix.utility.MessageLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose collaborators all arrive through the constructor and are kept in final
 * fields, so the class itself holds no mutable state between calls.
 */
@Service
@TransactionalWithCheckedExceptions
public class JobsService {

    private final MessageLogger logger_;
    private final JobsDao jobDao_;
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final SharedResourceFileSystemService sharedResourceFileSystemService_;
    private final FMEServerSessionProvider sessionProvider_;
    private final AutomationsService automationsService_;
    private final StreamService streamService_;

    /**
     * Wait argument passed to waitForJob and transactJob, so long-poll reads and synchronous runs
     * give up after the same bound.
     */
    private final int longPollInterval = 45;


    public JobsService(
            MessageLogger logger,
            JobsDao jobDao,
            AuthenticatedUser authenticatedUser,
            AuthorizationService authorizationService,
            SharedResourceFileSystemService sharedResourceFileSystemService,
            FMEServerSessionProvider sessionProvider,
            AutomationsService automationsService,
            StreamService streamService
    ) {
        logger_ = logger;
        jobDao_ = jobDao;
        authenticatedUser_ = authenticatedUser;
        authorizationService_ = authorizationService;
        sharedResourceFileSystemService_ = sharedResourceFileSystemService;
        sessionProvider_ = sessionProvider;
        automationsService_ = automationsService;
        streamService_ = streamService;
    }


    public List<Job> getJobs(
            List<JobStatus> statuses,
            String user,
            String excludeField,
            String engine,
            String repository,
            String workspace,
            SourceType sourceType,
            String sourceID,
            String sortField,
            long limit,
            long offset
    ) throws FMEServerException {

        // Building the filter also validates it, so a bad status mix or a bad parameter pairing is
        // rejected before any authorization or database work.
        JobsFilter jobFilter =
                createJobFilter(statuses, user, excludeField, engine, repository, workspace,
                        sourceType, sourceID, sortField, limit, offset);

        // Authorization runs against the built filter, so a caller who filters on their own user
        // name skips the permission checks entirely.
        checkJobFilterAuthorization(jobFilter);

        List<JobJdbc> jobJdbcs = jobDao_.listJobs(jobFilter);
        // Rows are converted with a name cache that lasts only for this call, so many jobs from
        // one automation or stream cost one name lookup.
        return getJobsFromJdbcs(jobJdbcs);
    }
    
    
    public Job getJob(long jobid) throws FMEServerException {
        JobJdbc jobJdbc = getJobJdbcFromDb(jobid);
        checkJobAuthorization(jobJdbc, false);

        // A single job needs no cache, so the plain uncached name resolver is passed.
        return JobsUtils.getJobFromJdbc(jobJdbc, this::getSourceNameFromID);
    }


    public long getNumJobs(
            List<JobStatus> statuses,
            String user,
            String excludeField,
            String engine,
            String repository,
            String workspace,
            SourceType sourceType,
            String sourceID,
            String sortField,
            long limit,
            long offset
    ) throws FMEServerException {

        // the filter is created through createJobFilter so that all the validation is done

        JobsFilter jobFilter =
                createJobFilter(statuses, user, excludeField, engine, repository, workspace,
                        sourceType, sourceID, sortField, limit, offset);

        // Only the filter validation applies here; the count comes straight from the DAO.
        return jobDao_.getNumJobs(jobFilter);
    }
    
    
    public JobRequest getJobRequest(long jobid) throws FMEServerException {
        JobJdbc jobJdbc = getJobJdbcFromDb(jobid);
        checkJobAuthorization(jobJdbc, false);

        return JobsUtils.getRequestFromJdbc(jobJdbc);
    }
    
    
    /**
     * A finished job is answered from its stored row; an unfinished one is only waited on when
     * longPoll is set, and otherwise the call reports NOT_FOUND because no result exists yet.
     */
    public JobResult getJobResult(long jobid, boolean longPoll) throws FMEServerException {
        JobJdbc jobJdbc = getJobJdbcFromDb(jobid);
        checkJobAuthorization(jobJdbc, false);

        if (jobJdbc.jobStatus.isFinished())
            return JobsUtils.getResultFromJdbc(jobJdbc);

        if (longPoll) {
            // Blocks in the transformation manager for at most longPollInterval, waiting for the
            // job to finish.
            IFMETransformationResult transformationResult =
                    sessionProvider_.send((IFMEServerSession session) -> session.getTransformationManager().waitForJob(jobid, longPollInterval));

            JobResult result = JobResult.fromTransformationResult(transformationResult);
            // If the wait ended before the job finished, only the id is returned, so the caller
            // can poll again without seeing a partial status.
            return (result.status.isFinished()) ?
                    result :
                    new JobResult(result.id);
        }

        throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                logger_.getMessage(MessageConstants.kResJobNoResult, new Object[]{jobid}));
    }
    
    
    public SharedResourceFileInfo getJobLogInfo(long jobid) throws FMEServerException {
        String path = getLogFilePath(jobid);
        // Throws NOT_FOUND through getLogFilePath before file info is requested when the log is
        // absent.
        return sharedResourceFileSystemService_.getFileInfo("FME_SHAREDRESOURCE_LOG", path);
    }
    
    
    /**
     * The method declares no checked exceptions, so a missing log or a download failure is
     * rethrown wrapped in FMEServerRuntimeException.
     */
    public void getJobLog(long jobid, OutputStream outputStream) {
        try {
            String path = getLogFilePath(jobid);
            sharedResourceFileSystemService_.download("FME_SHAREDRESOURCE_LOG", path, outputStream);
        } catch(FMEServerException e) {
            throw new FMEServerRuntimeException(e);
        }

    }
    
    
    public JobLogLinePage getParsedJobLog(
            long jobid,
            boolean errorFilter,
            boolean warningFilter,
            boolean informFilter,
            String sortField,
            long limit,
            long offset
    ) throws FMEServerException {
        // Only "time" can be sorted on, with an optional leading "+" or "-"; for example "-time"
        // passes and "+level" is rejected, while a blank value means no sort field.
        validateSortOrder(sortField, Collections.singletonList("time"));

        // Keys are log levels the parser reads; each flag says whether lines of that level are
        // included.
        Map<String, Boolean> filter = new HashMap<>();
        filter.put("LOG_ERROR", errorFilter);
        filter.put("LOG_WARN", warningFilter);
        filter.put("LOG_INFORM", informFilter);

        String path = getLogFilePath(jobid);
        // The parser runs inside applyToFile on the resolved log file, so the page is built while
        // the file is available to it.
        return sharedResourceFileSystemService_.applyToFile("FME_SHAREDRESOURCE_LOG", path, (logFile) -> {
            try {
                // limit and offset are narrowed to int for the parser, while the page object keeps
                // the original long values.
                JobLogParser parser = new JobLogParser(logFile, (int)limit, (int)offset, filter, sortField);
                return new JobLogLinePage(parser.getLogLines(), parser.getNumIncludedLines(), limit, offset);
            }
            catch (IOException e) {
                // The lambda cannot throw checked exceptions, so a read failure is wrapped twice
                // to get out of applyToFile.
                throw new FMEServerRuntimeException(new FMEServerException(e.getLocalizedMessage()));
            }
        });
    }


    public void deleteJob(long id) throws FMEServerException {
        // Only finished jobs can be deleted by id; a queued or running job raises an error before
        // anything is removed.
        checkDeletableJob(getJobJdbcFromDb(id));
        // A one-element id list is exactly one selection method, so the shared bulk path accepts
        // it.
        deleteJobs(Collections.singletonList(id), null, null, null, null);
    }


    public void deleteJobs(List<Long> ids, Long idMin, Long idMax, Long maxAge, String user) throws FMEServerException {
        // Exactly one of ids, range, maxAge or user may be given, and validation runs before any
        // row is touched.
        this.ensureOnlyOneDeleteOrCancelMethod(ids, idMin, idMax, maxAge, user);
        this.validateDeleteOrCancelJobsParameters(ids, idMin, idMax, maxAge);

        // Branches follow the same order as the validation, so only the single method that passed
        // is acted on.
        if(ids != null && !ids.isEmpty())
            ids.forEach(jobDao_::deleteJobsById);
        else if(idMin != null)
            LongStream.rangeClosed(idMin, idMax).boxed().forEach(jobDao_::deleteJobsById);
        else if(maxAge != null) {
            // maxAge is in seconds, turned into a cutoff timestamp; for example maxAge 3600
            // removes jobs finished more than one hour before now.
            Timestamp timeFinished = new Timestamp(Instant.now().toEpochMilli() - (maxAge * 1000));
            jobDao_.deleteJobsByDate(timeFinished);
        }
        else if(StringUtils.isNotBlank(user))
            jobDao_.deleteJobsByUser(user);
    }


    public void cancelJob(long jobid) throws FMEServerException {
        JobJdbc jobJdbc = getJobJdbcFromDb(jobid);
        checkJobAuthorization(jobJdbc, true);
        // Already finished jobs cannot be aborted; authorization is checked first so callers
        // without rights get an authorization error rather than a status error.
        checkCancellableJob(jobJdbc);

        sessionProvider_.send(session -> {
            session.getTransformationManager().abortJob(jobid);
        });
    }


    public void cancelJobs(List<Long> ids, Long idMin, Long idMax, String user, JobStatus status) throws FMEServerException {
        this.ensureOnlyOneDeleteOrCancelMethod(ids, idMin, idMax, null, user);
        this.validateDeleteOrCancelJobsParameters(ids, idMin, idMax, null);

        Map<String, String> directives = new HashMap<>();
        // The directives carry the caller's user id along with the selection, and the
        // transformation manager acts on them.
        directives.put("USER", authenticatedUser_.getId().toString());

        // A null status also fails here, before status.getValue() could be called on it.
        if(status != JobStatus.QUEUED && status != JobStatus.RUNNING)
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidCancelStatus, new Object[0]));
        directives.put("JOB_CATEGORY", status.getValue());

        // Running jobs of a user are aborted host by host: their ids are grouped by engine manager
        // host and one abortJobs request goes to each host with that host's ids.
        if(StringUtils.isNotBlank(user) && status == JobStatus.RUNNING) {
            Map<String, List<Long>> jobsByHost = getJobsFromUserByHost(user);
            jobsByHost.keySet().forEach(host -> {
                // The same directives map is reused, so JOB_IDS is overwritten with the next
                // host's ids before each send.
                directives.put("JOB_IDS", StringUtils.join(jobsByHost.get(host), ' '));
                sessionProvider_.send(host, (session) -> {
                    session.getTransformationManager().abortJobs(directives);
                });
            });
        }

        else {
            // Because status is always QUEUED or RUNNING here, a user selection always takes this
            // branch or the per-host one; ids and ranges are reached only when no user was given.
            if(StringUtils.isNotBlank(user) && status == JobStatus.QUEUED)
                directives.put("JOB_USER", user);
            else if(ids != null && !ids.isEmpty())
                directives.put("JOB_IDS", StringUtils.join(ids, ' '));
            else if(idMin != null) {
                // The range is sent as two bounds instead of a list of ids, so a large range
                // yields a small request.
                directives.put("JOB_ID_MIN", idMin.toString());
                directives.put("JOB_ID_MAX", idMax.toString());
            }

            sessionProvider_.send(session -> {
                session.getTransformationManager().abortJobs(directives);
            });
        }
    }
    
    
    /**
     * Submission returns only the new job id; the caller polls getJobResult for the outcome.
     */
    public JobResult runJobAsync(NewJobRequest jobRequest) {
        IFMETransformationRequest request = JobsUtils.getTransformationRequest(jobRequest);

        long id = sessionProvider_.send((IFMEServerSession session) -> session.getTransformationManager().submitJob(request,
                authenticatedUser_.getId()));

        return new JobResult(id);
    }
    
    
    public JobResult runJobSync(NewJobRequest jobRequest) throws FMEServerException {
        IFMETransformationRequest request = JobsUtils.getTransformationRequest(jobRequest);

        // Runs the job and waits up to longPollInterval, tagging it with the caller's user id.
        IFMETransformationResult transformationResult =
                sessionProvider_.send((IFMEServerSession session) -> session.getTransformationManager().transactJob(
                    request, longPollInterval, authenticatedUser_.getId()));

        JobResult result = JobResult.fromTransformationResult(transformationResult);
        // A run still going when the wait ends is reported with only its id, the same shape as an
        // unfinished long poll.
        return (result.status.isFinished()) ? result : new JobResult(result.id);
    }
    
    
    /**
     * Every single-job operation uses this lookup, so an unknown id always gives NOT_FOUND with
     * the id in the message.
     */
    private JobJdbc getJobJdbcFromDb(long jobid) throws FMEServerException {
        return jobDao_
                .getJob(jobid)
                .orElseThrow(() -> new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger_.getMessage(MessageConstants.kResJobDoesNotExist, new Object[]{jobid})));
    }


    private List<Job> getJobsFromJdbcs(List<JobJdbc> jobJdbcs) throws FMEServerException {
        List<Job> jobs = new ArrayList<>();

        // A fresh cache is made per call so names resolved for one listing are not reused by
        // another.
        BiFunction<String, SourceType, String> getSourceNameFromId = getSourceNameFunctionWithCaching();

        for (JobJdbc job : jobJdbcs) {
            jobs.add(JobsUtils.getJobFromJdbc(job, getSourceNameFromId));
        }

        return jobs;
    }


    private JobsFilter createJobFilter(
            List<JobStatus> status,
            String user,
            String excludeField,
            String engine,
            String repository,
            String workspace,
            SourceType sourceType,
            String sourceID,
            String sortField,
            long limit,
            long offset
    ) throws FMEServerException {
        // An absent source type is treated as NONE, which validation then uses to reject a
        // sourceID given without a type.
        if (sourceType == null) {
            sourceType = SourceType.NONE;
        }

        // One API status can stand for several stored statuses, so the list is flattened; a status
        // that maps to none leaves the list empty.
        List<FMEServerJobStatus> fmeJobStatuses = status
                .stream()
                .flatMap(s->s.toJdbc().stream())
                .collect(Collectors.toList());

        JobsFilter jobFilter = new JobsFilter(fmeJobStatuses, user, excludeField, engine, repository,
                workspace, sourceType.toJdbc(), sourceID, sortField, limit, offset);

        // Validation runs on the translated statuses, which is why the original list is passed
        // only for the error message.
        validateJobFilter(jobFilter, status);
        return jobFilter;
    }


    private void validateJobFilter(JobsFilter jobFilter, List<JobStatus> status) throws FMEServerException {
        // Rejects a filter whose translated status list is empty.
        if (jobFilter.status.isEmpty()) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(402652, new Object[0]));
        }

        // Finished and unfinished statuses cannot be mixed in one query.
        if (!isValidStatusCombination(jobFilter.status)) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidStatuses,
                            new Object[]{status.stream().map(JobStatus::getValue).collect(Collectors.toList())}));
        }

        // A workspace filter is only accepted together with a repository.
        if (StringUtils.isNotBlank(jobFilter.workspace) && StringUtils.isBlank(jobFilter.repository)) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(402653, new Object[0]));
        }

        // A sourceID needs a source type other than NONE to identify what it refers to.
        if (StringUtils.isNotBlank(jobFilter.sourceID)
                && jobFilter.sourceType == COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType.NONE) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(402655, new Object[0]));
        }

        // Queued jobs are rejected together with an engine filter, so that pairing fails here.
        if (jobFilter.status.contains(FMEServerJobStatus.QUEUED) && StringUtils.isNotBlank(jobFilter.engine)) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobCannotFilterEngine, new Object[0]));
        }
    }


    private boolean isValidStatusCombination(List<FMEServerJobStatus> status) {
        // For example two finished statuses give 2, equal to the size, so the list is valid; one
        // finished and one unfinished give 1, which is neither 0 nor 2, so it is rejected.
        long numberFinished = status.stream().filter(FMEServerJobStatus::isFinished).count();
        return numberFinished == 0 || numberFinished == status.size();
    }


    private void checkJobFilterAuthorization(JobsFilter jobFilter) throws FMEServerException {
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        // A filter limited to the caller's own user name needs no permission.
        if (StringUtils.isNotBlank(jobFilter.user) && jobFilter.user.equals(identity.getUserName())){
            return;
        }

        // For automation-sourced filters with an id, permission to read that automation is enough;
        // if that check fails, the broader TM_GET_JOBS category permission is required.
        if (COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType.AUTOMATIONS == jobFilter.sourceType
                && StringUtils.isNotBlank(jobFilter.sourceID))
        try {
            authorizationService_.authorizeResource("automation", jobFilter.sourceID, "AUTOMATION_GET");
        } catch (FMEServerException e) {
            authorizationService_.authorizeCategory("Jobs","TM_GET_JOBS");
        }
        else {
            authorizationService_.authorizeCategory("Jobs","TM_GET_JOBS");
        }
    }


    private void checkJobAuthorization(JobJdbc jobJdbc, boolean abortRequest) throws FMEServerException {
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        // The owner of a job may read or abort it with no further check.
        if (jobJdbc.userID.equals(identity.getUserName())){
            return;
        }

        // Aborting someone else's job always requires ABORT_JOB_REQUEST, even for automation jobs.
        if (abortRequest){
            authorizationService_.authorizeCategory("Jobs","ABORT_JOB_REQUEST");
        }
        else if (COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType.AUTOMATIONS == jobJdbc.sourceType) {
            try {
                authorizationService_.authorizeResource("automation", jobJdbc.sourceID, "AUTOMATION_GET");
            } catch (FMEServerException e) {
                authorizationService_.authorizeCategory("Jobs", "TM_GET_JOB");
            }
        }
        else {
            authorizationService_.authorizeCategory("Jobs","TM_GET_JOB");
        }

    }


    /**
     * Public so callers can authorize log access by job id; when the job row no longer exists, the
     * TM_GET_JOB category permission is still required instead of reporting NOT_FOUND.
     */
    public void checkJobLogAuthorization(long jobid) throws FMEServerException {
        Optional<JobJdbc> job = jobDao_.getJob(jobid);
        if(job.isPresent())
            checkJobAuthorization(job.get(), false);
        else
            authorizationService_.authorizeCategory("Jobs","TM_GET_JOB");
    }
    
    
    private void ensureOnlyOneDeleteOrCancelMethod(List<Long> ids, Long idMin, Long idMax, Long maxAge, String user)
            throws FMEServerException {
        // An empty id list counts as not given, and either range bound alone counts as the range
        // method, so a half-range is caught later by the parameter check.
        List<Boolean> methodsUsed = Arrays.asList(
                ids != null && !ids.isEmpty(),
                idMin != null || idMax != null,
                maxAge != null,
                StringUtils.isNotBlank(user));

        long numberMethodsUsed = methodsUsed.stream().filter(m -> m).count();
        if (numberMethodsUsed == 0) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobMissingDeleteMethod, new Object[0]));
        }
        if (numberMethodsUsed > 1) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidDeleteMethods, new Object[0]));
        }
    }


    private void validateDeleteOrCancelJobsParameters(List<Long> ids, Long idMin, Long idMax, Long maxAge)
            throws FMEServerException {
        // Ids below 1 are rejected; the range checks below run only when no non-empty id list was
        // given.
        if(ids != null && !ids.isEmpty() && Collections.min(ids) < 1)
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidId, new Object[0])
            );
        else if(idMax == null && idMin == null) {
            // With neither range bound, only a negative maxAge is rejected here; a maxAge of zero
            // is allowed and means everything finished up to now.
            if(maxAge != null && maxAge < 0)
                throw new FMEServerException(
                        FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(MessageConstants.kResJobInvalidMaxAge, new Object[0])
                );
        }
        else if(idMax == null || idMin == null) // one is null but not both
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobRangeUnspecified, new Object[0])
            );
        else if(idMax < idMin)
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidDeleteRange, new Object[]{idMin, idMax})
            );
        else if(idMax - idMin + 1 > Integer.MAX_VALUE)
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobDeleteRangeTooLarge, new Object[]{idMax - idMin + 1})
            );
        else if(idMin < 1)
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidId, new Object[0])
            );
    }


    private void validateSortOrder(String sortField, List<String> validColumns)
            throws FMEServerException {
        if(StringUtils.isBlank(sortField))
            return;

        // One leading "+" or "-" is stripped before the column name is compared.
        String sortColumn = (sortField.startsWith("+") || sortField.startsWith("-")) ? sortField.substring(1) : sortField;
        if(!validColumns.contains(sortColumn))
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobInvalidSortOrder, new Object[0]));
    }


    private void checkDeletableJob(JobJdbc jobJdbc) throws FMEServerException {
        if(!jobJdbc.jobStatus.isFinished())
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobDeleteActiveJob, new Object[]{jobJdbc.jobID}));
    }


    private void checkCancellableJob(JobJdbc jobJdbc) throws FMEServerException {
        if(jobJdbc.jobStatus.isFinished())
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(MessageConstants.kResJobAbortFinishedJob, new Object[]{jobJdbc.jobID}));
    }


    private String getLogFilePath(long jobid) throws FMEServerException {
        // The log name is derived from the job id alone, with no database lookup.
        String path = FMEServerUtils.getLogFileNameFromJobID(jobid);

        // Every log operation depends on this check, so a missing file always gives NOT_FOUND
        // naming the job id.
        if (!sharedResourceFileSystemService_.exists("FME_SHAREDRESOURCE_LOG", path))
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(MessageConstants.kResJobLogDoesNotExist, new Object[]{jobid}));

        return path;
    }


    private Map<String, List<Long>> getJobsFromUserByHost(String user) throws FMEServerException {
        // Rows are converted into jobs, with source names resolved, only to read each job's engine
        // manager host and id.
        List<Job> allJobsByUser = this.getJobsFromJdbcs(jobDao_.listAllRunningJobsByUser(user));
        // Groups ids by host so cancelJobs can send one abort per host; for example jobs 4 and 9
        // on one host and 12 on another give two groups.
        return allJobsByUser.stream().collect(Collectors.groupingBy(j -> j.engineMgrHost, Collectors.mapping(j -> j.id, Collectors.toList())));
    }


    private BiFunction<String, SourceType, String> getSourceNameFunctionWithCaching() {
        Map<String, String> sourceNameCache = new HashMap<>();
        return (sourceID, sourceType) -> {
            // The key joins id and type, so the same id under two source types is cached
            // separately.
            String sourceKey = sourceID + ":" + sourceType;
            String sourceName;
            // containsKey is used rather than a null check on get, so a null name is cached as
            // well and not looked up again.
            if (sourceNameCache.containsKey(sourceKey))
                sourceName = sourceNameCache.get(sourceKey);
            else {
                sourceName = getSourceNameFromID(sourceID, sourceType);
                sourceNameCache.put(sourceKey, sourceName);
            }

            return sourceName;
        };
    }


    private String getSourceNameFromID(String sourceID, SourceType sourceType) {
        String sourceName;
        if (sourceType == SourceType.AUTOMATIONS) {
            // Only automation and stream sources have names; sourceID must be a valid UUID string,
            // otherwise UUID.fromString throws.
            sourceName = automationsService_.getAutomationName(UUID.fromString(sourceID));
        } else if (sourceType == SourceType.STREAMS) {
            sourceName = streamService_.getStreamName(UUID.fromString(sourceID));
        } else {
            // Any other source type has no name to resolve.
            sourceName = null;
        }
        return sourceName;
    }

}
