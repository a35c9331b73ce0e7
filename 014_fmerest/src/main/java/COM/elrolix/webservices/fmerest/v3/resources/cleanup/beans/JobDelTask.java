/*
 * Model view of a job history deletion task, also typed as IJobTask. TaskFactory creates it for
 * DeleteJobs, and update rebuilds it through createJobHistoryTask with the new description, age
 * and enabled flag.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for a job deletion task type.
 *
 */
@ApiModel(
    value = "Job Deletion Task",
    description = "A job history deletion cleanup task type",
    parent = AbstractTask.class)
public class JobDelTask extends AbstractTask implements IJobTask {
    
    /**
     * The actual task.
     */
    final IFMEDeleteJobHistoryTask original;
    
    /**
     * Ctor.
     *
     * @param original the actual task.
     */
    JobDelTask(IFMEDeleteJobHistoryTask original) {
        super(original);
        this.original = original;
    }
    
    @Override
    public Type getType() {
        return Type.job;
    }
    
    @Override
    public Mode getMode() {
        return Mode.delete;
    }
    
    @Override
    public long getAge() {
        // Age in seconds, read from the raw task's maximum job age.
        return original.getMaxJobAge();
    }
    
}
