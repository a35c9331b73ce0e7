/*
 * Marker type for job history cleanup tasks; it adds no members to the common contract and groups
 * JobDelTask under its own API model.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;

@Marshal(name = "task")
@Hide(detail = DetailLevel.low)
@ApiModel(value = "Job Cleanup Task", description = "A scheduled job history cleanup task",
    subTypes = JobDelTask.class)
public interface IJobTask extends ITask {

}
