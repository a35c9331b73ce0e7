/*
 * Represents a notification topic as a bean. It is built empty for input or copied from an API
 * topic for output, checked by validate, and turned back into an API topic through the notifier
 * connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name="topic")
public class Topic implements IBeanValidator
{
    private String name_;
    private String description_;
    private String user_;
    private boolean sharable_;

    protected Topic()
    {
    }

    /**
     * Copies the four values at construction, so this bean does not follow the API object
     * afterwards.
     */
    protected Topic(IFMETopic object)
    {
        name_ = object.getName();
        description_ = object.getDescription();
        user_= object.getOwner();
        sharable_ = object.isShareable();
    }

    @ApiModelProperty("Unique name of the topic")
    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    @ApiModelProperty(value="A human-readable description of the topic", required=true)
    public String getDescription()
    {
        return description_;
    }

    public void setDescription(String description)
    {
        description_ = description;
    }

    @ApiModelProperty(value="Owner of the topic", required=true)
    public String getOwner()
    {
        return user_;
    }

    @ApiModelProperty(value="Whether the topic is sharable or not", required=true)
    public boolean getSharable()
    {
        return sharable_;
    }

    /**
     * Only the name is required; an all-space name is not empty and passes, and a missing
     * description is not reported.
     */
    @Override
    public void validate(List<Problem> problems)
    {
        if (name_ == null || name_.isEmpty())
            problems.add(Problem.of("name", Reason.required));
    }

    /**
     * Only the name and description are sent. Owner and sharable have no setters here, so a bean
     * from create() reports a null owner and false.
     */
    public IFMETopic toOriginal(NotifierConnection conn)
    {
        return conn.createTopic(name_, description_);
    }

    public static Topic create()
    {
        return new Topic();
    }

    public static Topic create(IFMETopic topic)
    {
        // A null topic gives null rather than an exception.
        return (topic == null) ? null : new Topic(topic);
    }
}
