/*
 * Presents a file-deletion cleanup task through the REST interface, with type fixed to file and
 * mode fixed to delete.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.business.LocationResolver;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(
        value = "File Deletion Task",
        description = "A file system deletion cleanup task type",
        parent = AbstractTask.class
)
public class FileDelTask extends AbstractTask implements IFileTask {

    /**
     * Same object as the inherited field, kept with its narrower type so the file-specific getters
     * need no cast.
     */
    final IFMEDeleteFileTask original;
    
    FileDelTask(IFMEDeleteFileTask original) {
        super(original);
        this.original = original;
    }

    @Override
    public Type getType() {
        return Type.file;
    }

    @Override
    public Mode getMode() {
        return Mode.delete;
    }

    @Override
    public long getAge() {
        return original.getMaxFileAge();
    }

    @Override
    public String getSource() {
        // Calls the static overload, which turns the location into its full path string.
        return LocationResolver.resolveLocation(original.getSource());
    }

    @Override
    public String getFilter() {
        return original.getFileFilter();
    }
}
