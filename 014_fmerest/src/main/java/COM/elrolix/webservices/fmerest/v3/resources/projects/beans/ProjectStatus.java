/*
 * Bean for the outcome of a project test operation, marshalled as projectStatus. The constructor
 * copies the success flag from an IFMEProjectStatus and turns each of its status messages into a
 * ProjectStatusMessage, keeping the order in which the status returns them. The bean has getters
 * only.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectStatus;
import COM.elrolix.fmeserver.api.project.IFMEProjectStatusMessage;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "projectStatus")
public class ProjectStatus {

    private boolean isSuccess_;
    /**
     * Stays null, not empty, when the status carries no messages, so getMessages returns null in
     * that case; the list is created on the first message.
     */
    private Collection<ProjectStatusMessage> messages_ = null;

    public ProjectStatus(final IFMEProjectStatus status) {
        isSuccess_ = status.isSuccess();

        for (final IFMEProjectStatusMessage message : status.getMessages()) {
            if (messages_ == null) {
                messages_ = new ArrayList<ProjectStatusMessage>();
            }
            messages_.add(new ProjectStatusMessage(message));
        }
    }

    @ApiModelProperty(value = "Whether the test succeeded or not.", required = true)
    public boolean getSuccess() {
        return isSuccess_;
    }

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Status messages of the test operation.", required = false)
    public Collection<ProjectStatusMessage> getMessages() {
        return messages_;
    }

}
