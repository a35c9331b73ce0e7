/*
 * Receives a partial subscription from a request through public fields, with no accessors or
 * checks, and every field starts null. Its topics, successTopics and failureTopics all wrap
 * entries as "topic" elements, so they differ only by the field's name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * The fields of a subscription that a request overrides; a field left null keeps the stored value.
 */
@ApiModel(value="OptionalSubscription", description="Subscription fields to override; all of them are optional")
@Marshal(name="subscription")
public class OptionalSubscription
{
    @ApiModelProperty(value="Unique name")
    public String name;

    @ApiModelProperty(value="Name of the subscriber used")
    public String subscriberName;

    @Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Set of assigned topics; each topic must exist on the server")
    public Collection<String> topics;

    @Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Set of topics to notify upon successful execution; each topic must exist on the server")
    public Collection<String> successTopics;

    @Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Set of topics to notify upon failed execution; each topic must exist on the server")
    public Collection<String> failureTopics;

    /**
     * Elements are typed by the IProperty interface and may be any of its kinds; nothing in this
     * class checks the property names against the subscriber.
     */
    @Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Properties defined by the associated subscriber")
    public Collection<IProperty> properties;
}
