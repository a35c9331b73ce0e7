/*
 * Wraps a server job record as a "job" bean. Identity, status, owner, engine and the lifecycle
 * timestamps are read straight from the job. getRequest and getResult build fresh beans from the
 * job's request and result on every call. The optional workspace is carried only so the request
 * bean can bind its published parameters to the workspace's definitions.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * A job record and its request and result, when they are known.
 */
@Marshal(name="job")
public class Job
{
    /**
     * Never null when the bean is built through create, since every getter dereferences it.
     */
    private final IFMEJob original;

    /**
     * May be null; only getRequest uses it.
     */
    private final IFMEWorkspace workspace;

    protected Job(IFMEJob original, IFMEWorkspace workspace)
    {
        this.original = original;
        this.workspace = workspace;
    }

    /**
     * A null job gives null.
     */
    public static Job create(IFMEJob original)
    {
        return create(original, null);
    }

    /**
     * Only the job must be non-null for a bean to exist. The workspace is passed through as given,
     * null included.
     */
    public static Job create(IFMEJob original, IFMEWorkspace workspace)
    {
        return original == null ? null : new Job(original, workspace);
    }

    @CharCase(CharacterCase.LowerCase)
    @ApiModelProperty(value = "Unique identifier for this job", required = true)
    public long getID()
    {
        return original.getID();
    }

    public IFMEServerAPIConstants.FMEServerJobStatus getStatus()
    {
        return original.getJobStatus();
    }

    public String getDescription()
    {
        return original.getDescription();
    }

    public String getUserName()
    {
        return original.getUserName();
    }

    public String getEngineHost()
    {
        return original.getFMEEngineHost();
    }

    public String getEngineName()
    {
        return original.getFMEEngineName();
    }

    public Date getTimeSubmitted()
    {
        return original.getDateSubmitted();
    }

    public Date getTimeQueued()
    {
        return original.getDateQueued();
    }

    public Date getTimeStarted()
    {
        return original.getDateStarted();
    }

    public Date getTimeFinished()
    {
        return original.getDateFinished();
    }

    public Date getTimeDelivered()
    {
        return original.getDateDelivered();
    }

    /**
     * Builds a new Request on each call from the job's request and the workspace. A job with no
     * request gives null, because Request.create maps null to null.
     */
    public Request getRequest()
    {
        return Request.create(original.getTransformationRequest(), workspace);
    }

    public Result getResult()
    {
        return Result.create(original.getTransformationResult());
    }
}
