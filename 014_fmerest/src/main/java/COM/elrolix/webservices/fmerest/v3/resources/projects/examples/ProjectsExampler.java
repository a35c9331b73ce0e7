/*
 * Supplies sample request data for the project endpoints: when the requested data type is a
 * project bean, it builds one filled-in MutableProject, and it also offers fixed name/value pairs
 * for request parameters and a header. The entity and the parameter pairs use the same project
 * name, FME_PROJECT_TEST, so the generated examples refer to one consistent project.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectCleanupTaskItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectRepositoryItem;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectScheduleItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProjectsExampler extends AbstractRequestEntityExampleGenerator {
    /**
     * Builds the example body from fixed lists; every other data type gets null, so this generator
     * only contributes an example entity for project types.
     */
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod,
            Class<?> cDataType) throws FMEServerException {
        // isAssignableFrom accepts MutableProject itself and any subclass of it, so a request
        // typed as a subclass still gets this sample.
        if (MutableProject.class.isAssignableFrom(cDataType)) {
            List<ProjectItem> repositories = new ArrayList<ProjectItem>();
            repositories.add(new ProjectItem("Dashboards"));
            
            List<ProjectRepositoryItem> workspaces = new ArrayList<ProjectRepositoryItem>();
            workspaces.add(new ProjectRepositoryItem("Samples", "austinApartments.fmw"));
            workspaces.add(new ProjectRepositoryItem("Samples", "austinDownload.fmw"));
            workspaces.add(new ProjectRepositoryItem("Samples", "earthquakesextrusion.fmw"));
            
            List<ProjectScheduleItem> schedules = new ArrayList<ProjectScheduleItem> ();
            schedules.add(new ProjectScheduleItem("Dashboards", "DashboardStatisticsGathering"));
            
            List<ProjectItem> topics = new ArrayList<ProjectItem>();
            topics.add(new ProjectItem("SAMPLE_TOPIC"));
            
            List<ProjectItem> subscriptions = new ArrayList<ProjectItem>();
            subscriptions.add(new ProjectItem("Dashboards_AverageRunningTime"));
            subscriptions.add(new ProjectItem("Dashboards_DailyTotalJobs"));
            subscriptions.add(new ProjectItem("Dashboards_DailyAverageQueuedTime"));
            subscriptions.add(new ProjectItem("Dashboards_DailyTotalRunningTime"));
            subscriptions.add(new ProjectItem("Dashboards_FailuresByWorkspace"));
            
            List<ProjectCleanupTaskItem> cleanup = new ArrayList<ProjectCleanupTaskItem>();
            cleanup.add(new ProjectCleanupTaskItem("Utilities", "Delete_Dashboard_Reports"));
            cleanup.add(new ProjectCleanupTaskItem("Utilities", "Delete_Dashboard_Temp_Files"));
            
            // Arguments are positional: each list built above goes into its own slot, and null is
            // passed for every slot this sample leaves unfilled; the first argument matches the
            // project value returned by parameters.
            return new MutableProject("FME_PROJECT_TEST", "", "", "Test Project", "readme", "1.0.0", null,
                    repositories, workspaces, null, null, null, schedules, topics, subscriptions, null, null, null, cleanup, null, null, null,
                    null, null, null, null);
        }
        // Any data type that is not a MutableProject falls through to here and gets no example
        // entity.
        return null;
    }

    /**
     * Each inner array is one name/value pair covering path and query parameters and the
     * Content-Disposition header, whose quoted filename matches the value given for
     * exportPackageName.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        return new String[][] { { "project", "FME_PROJECT_TEST" }, { "projectNames", "FME_PROJECT_TEST" }, {"exportPackageName","ProjectPackage.fsproject"},
                {"resourceName","FME_SHAREDRESOURCE_BACKUP"}, {"exportPackage", "/ProjectPackage.fsproject"},
                {"importPackage", "/ProjectPackage.fsproject"}, {"Content-Disposition", "attachment; filename=\"ProjectPackage.fsproject\""} };
    }
}
