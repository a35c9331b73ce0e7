/*
 * Immutable bean holding only a topic name, marshalled as topicDependency; the constructor sets
 * the name once and getName reads it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "topicDependency")
@ApiModel(value = "Topic Dependency")
public class TopicDependency {

    private final String name_;

    public TopicDependency(final String name) {
        name_ = name;
    }

    @ApiModelProperty(value = "Name of the topic.", required = true)
    public String getName() {
        return name_;
    }

}
