/*
 * Gives typed access to the directive map of a transformation request. Each getter reads one key
 * and converts the stored value to Integer, String or Boolean, falling back to parsing a string
 * when the stored type differs. Each setter writes the key, or removes it when given null. Nothing
 * is cached, so every call reads or writes the request's map directly, and apply copies another
 * instance's whole map across.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.util.BooleanEnum;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

@Marshal()
public class TMDirectives
{
    /**
     * Hidden from marshaling; holds the five keys the accessors below read and write.
     */
    @Hide
    public static final String[] NAMES = new String[]{"ttl", "tag", "description", "priority", "rtc"};
    private final IFMETransformationRequest request;

    /**
     * Package-private, so instances come from code in this package bound to a specific request.
     */
    TMDirectives(IFMETransformationRequest request)
    {
        this.request = request;
    }

    /**
     * Returns an Integer as stored; if the value is some other type, it parses the string form, so
     * "5" gives 5. A stored value that is neither an Integer nor a String gives null, and a
     * non-numeric string makes parseInt throw NumberFormatException.
     */
    private Integer iopt(String sKey)
    {
        try
        {
            return (Integer) request.getTMDirective(sKey);
        } catch (ClassCastException e)
        {
            String sVal = sopt(sKey);
            if (sVal != null)
                return Integer.parseInt(sVal);
            return null;
        }
    }

    /**
     * A value that is not a String gives null, not its toString form; an absent key gives null
     * through the cast.
     */
    private String sopt(String sKey)
    {
        try
        {
            return (String) request.getTMDirective(sKey);
        } catch (ClassCastException e)
        {
            return null;
        }
    }

    /**
     * Returns a Boolean as stored; otherwise it converts a string value through BooleanEnum, and
     * any other type gives null.
     */
    private Boolean bopt(String sKey)
    {
        try
        {
            return (Boolean) request.getTMDirective(sKey);
        } catch (ClassCastException e)
        {
            String sVal = sopt(sKey);
            if (sVal != null)
                return BooleanEnum.enumOf(sVal).toBool();
            return null;
        }
    }

    /**
     * A null value removes the key instead of storing null, so a getter then reports the directive
     * as unset.
     */
    private void set(String sKey, Object value)
    {
        if (value == null)
        {
            // Removal reads the whole map, edits it and writes it back through setTMDirectives, so
            // the change lands on the request.
            Map<String, Object> directives = request.getTMDirectives();
            directives.remove(sKey);
            request.setTMDirectives(directives);
        } else
        {
            request.setTMDirective(sKey, value);
        }
    }

    //priority
    @ApiModelProperty(
            value="The priority of the job",
            notes="The request priority. Priority values must be integers >= 0 with \n" +
                    "higher values meaning higher priority. Requests with higher \n" +
                    "priority are inserted into the request queue ahead of requests \n" +
                    "with lower priority. There is no logical restriction on the \n" +
                    "maximum value. If a request's priority value is < 0 or is not \n" +
                    "specified, the FME Server sets it to 1. \n" +
                    "\n" +
                    "In general, the order of request jobs in the queue is defined \n" +
                    "according to the following rules: \n" +
                    "1. Jobs of higher priority are placed in the queue ahead of \n" +
                    "   jobs of lower priority.\n" +
                    "2. Jobs of equal priority are placed in the queue in the order \n" +
                    "   in which they were submitted to the FME Server."
    )
    public Integer getPriority()
    {
        // Returned as stored; the notes describe how the server treats values below 0 or an unset
        // priority.
        return iopt("priority");
    }

    public void setPriority(Integer priority)
    {
        set("priority", priority);
    }

    //ttl
    @CharCase(CharacterCase.LowerCase)
    @ApiModelProperty(
            value="Queue time to live (in seconds)",
            notes = "This is the \"time to live\" in the job queue in seconds. This \n" +
                    "is useful in cases where jobs are time-sensitive and could become invalid\n" +
                    "or stale while waiting in the job queue."
    )
    public Integer getTTL()
    {
        // Time to live in seconds, read like priority.
        return iopt("ttl");
    }

    public void setTTL(Integer ttl)
    {
        set("ttl", ttl);
    }

    //description
    @ApiModelProperty(
            value="Description of the request"
    )
    public String getDescription()
    {
        // A non-String stored value gives null.
        return sopt("description");
    }

    public void setDescription(String description)
    {
        set("description", description);
    }

    //tag
    @ApiModelProperty(
            value="The job routing tag for the request"
    )
    public String getTag()
    {
        return sopt("tag");
    }

    public void setTag(String tag)
    {
        set("tag", tag);
    }

    //rtc
    @CharCase(CharacterCase.LowerCase)
    @ApiModelProperty(
            value="Runs a job until it is explicitly canceled. The job will run again regardless of whether the job completed successfully, failed, the server crashed, or was shut down.",
            notes="This option is typically used for real-time jobs.  When true, the job will run continuously regardless of success, failure, crash, or FME Server shutdown until the job is explicitly cancelled.  If the job is non-blocking and successful, it gets resubmitted to the same FME Engine.  In the event of a failure, crash or shutdown, the job is re-queued till cancelled."
    )
    public Boolean getRTC()
    {
        // Accepts either a Boolean or a string form that BooleanEnum understands.
        return bopt("rtc");
    }

    public void setRTC(Boolean rtc)
    {
        set("rtc", rtc);
    }

    /**
     * Replaces this request's whole directive map with the other's, so keys that only this request
     * had are dropped. The reference check skips copying when both wrap the same request.
     */
    void apply(TMDirectives tmdirectives)
    {
        if (request != tmdirectives.request)
            request.setTMDirectives(tmdirectives.request.getTMDirectives());
    }

    @Override
    public String toString()
    {
        // Prints the underlying directive map as it stands.
        return request.getTMDirectives().toString();
    }
}
