/*
 * Supplies example request data for the project endpoints' API documentation: createEntity builds
 * a fully populated sample MutableProject when the requested type is MutableProject or a subtype
 * of it. parameters gives the matching path value, so the documented URL and the sample body both
 * name the same project, FME_PROJECT_TEST.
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

/**
 * Generates a sample project
 */
public class ProjectsExampler extends AbstractRequestEntityExampleGenerator {
    public ProjectsExampler() {}
    
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
        // isAssignableFrom accepts MutableProject itself and any of its subclasses; the resource
        // class and the operation method play no part in the choice.
        if(MutableProject.class.isAssignableFrom(cDataType)) {
            List<ProjectItem> dashboards = new ArrayList<ProjectItem>();
            dashboards.add(new ProjectItem("Dashboards"));

            List<ProjectRepositoryItem> repositories = new ArrayList<ProjectRepositoryItem>();
            repositories.add(new ProjectRepositoryItem("Samples", "austinApartments.fmw"));
            repositories.add(new ProjectRepositoryItem("Samples", "austinDownload.fmw"));
            repositories.add(new ProjectRepositoryItem("Samples", "earthquakesextrusion.fmw"));

            List<ProjectScheduleItem> schedules = new ArrayList<ProjectScheduleItem>();
            schedules.add(new ProjectScheduleItem("Dashboards", "DashboardStatisticsGathering"));

            List<ProjectItem> emailTopics = new ArrayList<ProjectItem>();
            emailTopics.add(new ProjectItem("SAMPLE_TOPIC"));

            List<ProjectItem> subscribers = new ArrayList<ProjectItem>();
            subscribers.add(new ProjectItem("Dashboards_AverageRunningTime"));
            subscribers.add(new ProjectItem("Dashboards_DailyTotalJobs"));
            subscribers.add(new ProjectItem("Dashboards_DailyTotalQueuedTime"));
            subscribers.add(new ProjectItem("Dashboards_DailyTotalRunningTime"));
            subscribers.add(new ProjectItem("Dashboards_FailuresByWorkspace"));

            List<ProjectCleanupTaskItem> cleanupTasks = new ArrayList<ProjectCleanupTaskItem>();
            cleanupTasks.add(new ProjectCleanupTaskItem("Utilities", "Delete_Dashboard_Reports"));
            cleanupTasks.add(new ProjectCleanupTaskItem("Utilities", "Delete_Dashboard_Temp_Files"));

            // The constructor takes positional arguments; the first string matches the value that
            // parameters returns, and each null position simply carries no sample data.
            return new MutableProject("FME_PROJECT_TEST",
                                      "Test Project",
                                      null,
                                      dashboards,
                                      repositories,
                                      null,
                                      null,
                                      null,
                                      schedules,
                                      emailTopics,
                                      subscribers,
                                      null,
                                      null,
                                      null,
                                      cleanupTasks,
                                      null,
                                      null,
                                      null);
        }

        // Any other data type gets no example from this generator.
        return null;
    }

    /**
     * Each inner array is a two-element pair of a name and a value; the single pair binds
     * "project" to the same identifier used for the sample project.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
        return new String[][] { new String[]{"project", "FME_PROJECT_TEST"} };
    }
}
