package COM.elrolix.webservices.fmerest.v3.resources.versioncontrol.beans;

import COM.elrolix.fmeserver.api.IFMECommit;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Represents a version control commit
 */
@ApiModel(value = "Commit", description = "Version control commit")
@Marshal(name = "commit")
public class Commit
{
    /**
     * Default constructor
     */
    public Commit()
    {
    }

    /**
     * Creates a new Commit from an IFMECommit
     * @param original The original IFMECommit
     */
    public Commit(IFMECommit original)
    {
        // The original must not be null, or this dereference throws NullPointerException; callers
        // holding a possibly null commit should go through create instead.
        message_ = original.getMessage();
        sha_ = original.getSHA();
        // The time is converted to the output string format once, here, so getTime returns that
        // string rather than the commit's raw time value.
        time_ = DateFormatter.formatDateOutput(original.getTime());
        committerName_ = original.getCommitterName();
    }

    /**
     * Creates a new Commit from an IFMECommit
     * @param original The original IFMECommit
     * @return The corresponding Commit, or null if original is null.
     */
    public static Commit create(IFMECommit original)
    {
        // A null commit maps to null rather than an empty Commit.
        return original == null ? null : new Commit(original);
    }

    /**
     * @return The message
     */
    @ApiModelProperty(value = "The commit message", required = true)
    public String getMessage()
    {
        return message_;
    }

    /**
     * @return The SHA
     */
    @ApiModelProperty(value = "The commit SHA", required = true)
    public String getSha()
    {
        return sha_;
    }

    /**
     * @return The time
     */
    @ApiModelProperty(value = "Time of the commit", required = true)
    public String getTime()
    {
        return time_;
    }

    /**
     * @return The user name of the committer
     */
    @ApiModelProperty(value = "The user name of the committer", required = true)
    public String getCommitterName()
    {
        return committerName_;
    }

    /**
     * After the default constructor, every field stays null.
     */
    private String message_;
    private String sha_;
    private String time_;
    private String committerName_;
}
