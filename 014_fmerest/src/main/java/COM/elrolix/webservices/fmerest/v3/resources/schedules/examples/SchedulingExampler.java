/*
 * Generates a sample scheduling entity for API documentation. It fills a MutableTask with fixed
 * values: a 30-minute interval recurrence starting now and ending 25 years later. It then builds a
 * transformation request for that task's repository and workspace through the injected connection,
 * adds published parameters, and sets notification and job directives. parameters supplies
 * matching example values for the category and name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.ws.rs.core.Context;

public class SchedulingExampler extends AbstractRequestEntityExampleGenerator {

  /**
   * Injected; used to create the transformation request and to look up the workspace attached to
   * it.
   */
  @Context private CoreConnection conn;
  
  @Override
  protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType) throws FMEServerException {
    MutableTask task = new MutableTask();
    Date currDate = new Date();
    task.setBegin(FMEServerUtils.formatDateOutput(currDate));
    Calendar calendar = Calendar.getInstance();
    // The end date is the same moment 25 years ahead; a task created at 10:00 gets an end date at
    // 10:00, 25 years later.
    calendar.add(Calendar.YEAR, 25);
    task.setEnd(FMEServerUtils.formatDateOutput(calendar.getTime()));
    task.setName("Bar");
    task.setCategory("Foo");
    task.setRecurrence(ITask.RecurrenceType.interval);
    task.setDescription("This is a test task created by the REST API documentation");
    task.setWorkspace("austinDownload.fmw");
    task.setRepository("Samples");
    // Combined with the MINUTE unit set below, the task recurs every 30 minutes.
    task.setInterval(30);
    task.setSkipUntilJobComplete(false);
    task.setUnit(IFMEDateIntervalTrigger.IntervalUnit.MINUTE);

    // This must run after setRepository and setWorkspace, because it reads both names back through
    // the getters.
    task.setRequest(Request.create(
      conn.createTransformationRequest(
        "SERVER_SCHEDULER",
        task.getRepository(),
        task.getWorkspace()
      ),
      conn.getRepository(task.getRepository()).getWorkspace(task.getWorkspace())
    ));
    // getRequest returns the bean just set, so the parameters and directives below are added to
    // the task's own request.
    Request req = task.getRequest();
    req.addPublishedParameter("THEMES", "airports cenart");
    req.addPublishedParameter("FORMAT_GENERIC", "PDF2D");
    req.addPublishedParameter("MAXX", "-50");
    req.addPublishedParameter("MINX", "-150");
    req.addPublishedParameter("MAXY", "100");
    req.addPublishedParameter("MINY", "0");
    req.getNMDirectives().setFailureTopics(Collections.singletonList("SAMPLE_TOPIC"));
    req.getTMDirectives().setTag("linux");
    return task;
  }

  /**
   * The example pairs match the category "Foo" and name "Bar" given to the sample task.
   */
  public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod) {
    return new String[][] {
      {"category", "Foo"},
      {"name", "Bar"}
    };
  }
}
