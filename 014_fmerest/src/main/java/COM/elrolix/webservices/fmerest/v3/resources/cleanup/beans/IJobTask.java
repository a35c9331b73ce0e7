package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for a job cleanup type.
 *
 */
@Marshal(name = "task")
@ApiModel(value = "Job Cleanup Task", description = "A scheduled job history cleanup task", subTypes = JobDelTask.class)
public interface IJobTask extends ITask {
  
}
