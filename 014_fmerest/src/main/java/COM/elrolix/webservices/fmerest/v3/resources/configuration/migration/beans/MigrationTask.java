package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.MigrationConstants;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Container class to represent an individual Migration Task.
 */
@Marshal(name = "migrationtask")
public class MigrationTask
{
    /**
     * Hidden from marshaling, so only the getters appear in output. Every getter reads this job;
     * it is non-null when built through create(), but the constructor accepts whatever it is
     * given.
     */
    @Hide
    public final IFMEConfigurationMigrationJob original_;

    /**
     * Protected so outside callers go through create(), which maps a null job to null instead of
     * wrapping it.
     */
    protected MigrationTask(IFMEConfigurationMigrationJob orig)
    {
        original_ = orig;
    }

    /**
     * Gets the unique identifier for this task
     *
     * @return Unique identifier for this task
     */
    @CharCase(CharacterCase.LowerCase)
    @ApiModelProperty(value = "Unique identifier for this task", required = true)
    public long getID()
    {
        return original_.getJobId();
    }

    /**
     * Gets the type of migration task
     *
     * @return Type of migration task
     */
    @ApiModelProperty(value = "Type of migration task", required = true,
                      allowableValues = @ApiAllowableValues(list = {"IMPORT","EXPORT"}))
    public String getType()
    {
        // Output must stay within the IMPORT/EXPORT values listed above; it is whatever the job
        // type's toString yields.
        return original_.getType().toString();
    }

    /**
     * Gets the content type of migration task
     *
     * @return Content type of migration task
     */
    @ApiModelProperty(value = "Content type of migration task", required = true)
    public MigrationConstants.TaskContentType getContentType()
    {
        return MigrationConstants.convert(original_.getContentType());
    }

    /**
     * Gets the start date of migration task
     *
     * @return Start date of migration task
     */
    @ApiModelProperty(value = "Start date of migration task", required = true)
    public String getStartDate()
    {
        return FMEServerUtils.formatDateOutput(original_.getTimeStarted());
    }

    /**
     * Gets the finished date of migration task
     *
     * @return Finished date of migration task
     */
    @ApiModelProperty("Finished date of migration task")
    public String getFinishedDate()
    {
        return FMEServerUtils.formatDateOutput(original_.getTimeFinished());
    }

    /**
     * Gets the status of the migration task
     *
     * @return Status of the migration task
     */
    @ApiModelProperty(value = "Status of the migration task", required = true,
                      allowableValues = @ApiAllowableValues(list = {"SUBMITTED","IN_PROCESS","SUCCESS","FAILURE"}))
    public String getStatus()
    {
        // Like getType(), the advertised status values depend on the status object's toString.
        return original_.getStatus().toString();
    }

    /**
     * Gets the names of the projects included in the export package
     *
     * @return Names of the projects included in the export package
     */
    @ApiModelProperty("Names of the projects included in the export package")
    public Collection<String> getProjectNames()
    {
        // Returns null, never an empty collection: no filter, no "project" entry, or a "project"
        // entry with no children all give null.
        Collection<String> projectNames = new ArrayList<String>();

        // Get the filter
        IFMEConfigurationFilter filter = original_.getFilter();
        if(filter == null)
            return null;

        // Names come from the children of the "project" entry; the entry's own name is not
        // included.
        IFMEConfigurationFilter projectFilter = filter.get("project");
        if (projectFilter == null)
           return null;
        for(IFMEConfigurationFilter filterProject : projectFilter.getChildren())
        {
            projectNames.add(filterProject.getName());
        }
        if(projectNames.isEmpty())
            return null;

        return projectNames;
    }

    /**
     * Gets the topic to notify when the migration task has succeeded
     *
     * @return Topic to notify when the migration task has succeeded
     */
    @ApiModelProperty(value = "Topic to notify on success")
    public String getSuccessTopic()
    {
        // Topics are read from the job's notification directives under fixed keys. A missing map,
        // missing key or empty value all give null.
        Map<String, String> nmDirectives = original_.getNmDirectives();

        if(nmDirectives == null)
            return null;

        return returnIfNotNull(nmDirectives.get("migration_success_topic"));
    }

    /**
     * Gets the topic to notify when the migration task has failed
     *
     * @return Topic to notify when the migration task has failed
     */
    @ApiModelProperty("Topic to notify on failure")
    public String getFailureTopic()
    {
        Map<String, String> nmDirectives = original_.getNmDirectives();

        if(nmDirectives == null)
            return null;

        return returnIfNotNull(nmDirectives.get("migration_failure_topic"));
    }

    /**
     * Gets the resource containing the package
     *
     * @return Resource containing the package
     */
    @ApiModelProperty("Resource containing the package")
    public String getResourceName()
    {
        // Empty strings become null as well, so optional string fields are either absent or
        // non-empty.
        return returnIfNotNull(original_.getResourceName());
    }

    /**
     * Gets the path and name of the package
     *
     * @return Path and name of the package
     */
    @ApiModelProperty("Path and name of the package")
    public String getPackagePath()
    {
        return returnIfNotNull(original_.getPackagePath());
    }

    /**
     * Gets the name of the package
     *
     * @return Name of the package
     */
    @ApiModelProperty("Name of the package")
    public String getPackageName()
    {
        return returnIfNotNull(original_.getPackageName());
    }

    /**
     * Gets the import mode
     *
     * @return Import mode
     */
    @ApiModelProperty(value = "Import mode", allowableValues = @ApiAllowableValues(list = {"UPDATE","INSERT"}))
    public String getImportMode()
    {
        // Exposed as the import mode but read from the job's update mode string, passed through
        // without checking it against the UPDATE/INSERT list.
        return returnIfNotNull(original_.getUpdateMode());
    }

    /**
     * Gets the import mode for projects
     *
     * @return Import mode for projects
     */
    @ApiModelProperty(value = "Import mode for projects", allowableValues = @ApiAllowableValues(list = {"UPDATE","INSERT"}))
    public String getProjectsImportMode()
    {
        return returnIfNotNull(original_.getProjectUpdateMode());
    }

    /**
     * Gets the pause-notification state of this restore
     *
     * @return Pause-notification state of this restore.
     */
    @ApiModelProperty("Disable notifications for the duration of the restore")
    public Boolean getPauseNotifications()
    {
        // Boolean, so null is possible and is passed through unchanged.
        return original_.getPauseNotifications();
    }

    /**
     * Gets the results of the migration task
     *
     * @return Results of the migration task
     */
    @ApiModelProperty(value = "Result of the migration task")
    public String getResult()
    {
        // Same empty-to-null rule as returnIfNotNull, written inline.
        String result = original_.getResult();
        if(StringUtils.isEmpty(result))
            return null;
        return result;
    }

    /**
     * Gets the user name that ran the migration task
     *
     * @return user name that ran the migration task
     */
    @ApiModelProperty(value = "User that ran the migration task", required = true)
    public String getUserName()
    {
        // Marked required, but passed through with no null or empty check, unlike the optional
        // string fields.
        return original_.getUserName();
    }

    /**
     * Gets whether sensitive information is excluded from the exported package.
     *
     * @return Whether sensitive information is excluded.
     */
    @ApiModelProperty("Exclude sensitive information from the exported package")
    public Boolean getExcludeSensitiveInfo()
    {
        return original_.getExcludeSensitiveData();
    }

    /**
     * Gets whether project items are disabled
     *
     * @return Whether project items are disabled
     */
    @ApiModelProperty("Disable project items")
    public Boolean getDisableProjectItems()
    {
        return original_.getDisableProjectItems();
    }

    /**
     * Factory creation method.
     *
     * @param original IFMEConfigurationMigrationJob object from which to construct this MigrationTask.
     *
     * @return Newly constructed MigrationTask object
     */
    public static MigrationTask create(IFMEConfigurationMigrationJob original)
    {
        // A null job yields null, not a task wrapping null.
        return (original == null) ? null : new MigrationTask(original);
    }

    /**
     * Helper function for optionally returning a value if it is not null
     *
     * @param response String to possibly return
     *
     * @return response if not null or empty, <code>null</code> if null or empty
     */
    private String returnIfNotNull(String response)
    {
        // StringUtils.isEmpty is true for both null and "", so both become null; whitespace-only
        // strings are kept.
        if (StringUtils.isEmpty(response))
            return null;
        return response;
    }
}
