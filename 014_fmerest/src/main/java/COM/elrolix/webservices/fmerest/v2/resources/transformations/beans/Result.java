/*
 * Wraps a transformation result so it can be marshaled as a "result" entity, with each getter
 * forwarding to the wrapped result as it is read. When the wrapped call throws FMEServerException,
 * every getter except getID returns a fixed fallback instead: 0 for feature count, -1 for priority
 * and port, null for status and times, and an empty string for host and message. The log helper
 * writes a warning tagged with the job ID.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

@Marshal(name="result")
public class Result
{
    /**
     * Wrapped result that every getter reads on each call; create never builds a Result around
     * null.
     */
    private final IFMETransformationResult original;

    /**
     * No null check here; callers that may hold a null result should go through create.
     */
    protected Result(IFMETransformationResult original)
    {
        this.original = original;
    }

    public static Result create(IFMETransformationResult original)
    {
        // A null result gives a null bean, so callers can pass an absent result straight through
        // without checking it first.
        return original == null ? null : new Result(original);
    }

    public long getNumFeaturesOutput()
            throws FMEServerException
    {
        try
        {
            // A failed lookup returns 0, which the client cannot tell apart from a job that wrote
            // no features.
            return original.getLongProperty("NumFeaturesOutput");
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return 0;
        }
    }

    /**
     * The listed values document the job status enum for the Swagger model; a failed lookup
     * returns null instead of one of them.
     */
    @ApiModelProperty(
        value="Status indicating job success, failure, or queued status",
        allowableValues=
                @ApiAllowableValues(list={"SUBMITTED", "QUEUED", "ABORTED", "SUCCESS", "FME_FAILURE", "JOB_FAILURE", "PULLED"})
    )
    public IFMEServerAPIConstants.FMEServerJobStatus getStatus()
            throws FMEServerException
    {
        try
        {
            return original.getJobStatus();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return null;
        }
    }

    public int getPriority()
            throws FMEServerException
    {
        try
        {
            // A failed lookup gives -1.
            return original.getPriority();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return -1;
        }
    }

    /**
     * The property is marshaled with a lower-case name, and a required ID is marked in the Swagger
     * model.
     */
    @CharCase(CharacterCase.LowerCase)
    @ApiModelProperty(
        value="Unique identifier for this job",
        required=true
    )
    public long getID()
            throws FMEServerException
    {
        // Unlike the other getters, this one lets FMEServerException propagate to the caller.
        return original.getID();
    }

    public Date getTimeRequested()
            throws FMEServerException
    {
        try
        {
            // Like the other two time getters, a failed lookup gives null.
            return original.getTimeRequested();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return null;
        }
    }

    public Date getTimeStarted()
            throws FMEServerException
    {
        try
        {
            return original.getTimeStarted();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return null;
        }
    }

    public Date getTimeFinished()
            throws FMEServerException
    {
        try
        {
            return original.getTimeFinished();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return null;
        }
    }

    public int getRequesterResultPort()
            throws FMEServerException
    {
        try
        {
            // A failed lookup gives -1, the same fallback as getPriority.
            return original.getRequesterResultPort();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return -1;
        }
    }

    public String getRequesterHost()
            throws FMEServerException
    {
        try
        {
            // A failed lookup gives an empty string rather than null, as getStatusMessage does.
            return original.getRequesterHost();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return "";
        }
    }

    public String getStatusMessage()
            throws FMEServerException
    {
        try
        {
            return original.getStatusMessage();
        } catch (FMEServerException e)
        {
            //TODO: don't suppress exception
            return "";
        }
    }

    /**
     * Builds a warning such as "Job ID# 42: <message>" and logs it under this class's logger.
     */
    private void log(FMEServerException e)
    {
        // "???" stays as the ID when reading it fails, so the second failure is swallowed and the
        // warning still gets written.
        String sJobID = "???";
        try
        {
            sJobID = Long.toString(original.getID());
        } catch (FMEServerException e1)
        {
        }
        Logger.getLogger(Result.class.getName())
            .log(Level.WARNING, MessageFormat.format("Job ID# {0}: {1}", sJobID, e.getLocalizedMessage()));
    }
}
