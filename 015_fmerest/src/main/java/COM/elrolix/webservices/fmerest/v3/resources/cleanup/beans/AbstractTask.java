/*
 * Wraps a server cleanup task so the REST layer can expose it through ITask. Every getter reads
 * the wrapped task live, and setEnabled writes through to it, so the bean keeps no state of its
 * own. Subclasses supply the type, mode and age.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Maps a task to the interface.
 *
 */
@Marshal
@ApiModel(
        value = "Cleanup Task",
        description = "A scheduled cleanup task",
        parent = ITask.class,
        subTypes = {FileDelTask.class, JobDelTask.class}
)
public abstract class AbstractTask implements ITask {
    
    /**
     * The task we represent.
     */
    @Hide
    public final IFMECleanupTask original;
    
    /**
     * Take the task to represent.
     * 
     * @param original The cleanup task.
     */
    public AbstractTask(IFMECleanupTask original) {
        // Stored without a null check; each accessor dereferences it, so a null task fails on
        // first use.
        this.original = original;
    }

    @Override
    public String getCategory() {
        return original.getCategory();
    }

    @Override
    public String getDescription() {
        return original.getDescription();
    }

    @Override
    public boolean isEnabled() {
        return original.getIsEnabled();
    }

    @Override
    public String getName() {
        return original.getName();
    }
    
    @Override
    public void setEnabled(boolean sbEnabled) {
        original.setIsEnabled(sbEnabled);
    }
}
