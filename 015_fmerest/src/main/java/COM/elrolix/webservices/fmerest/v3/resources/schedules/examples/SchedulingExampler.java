/*
 * Builds a sample MutableTask entity for the generated REST documentation. The task is named Bar
 * in category Foo and runs every 30 minutes from now for 25 years against a sample workspace.
 * Published parameters, a failure notification topic and job priority and tag directives are
 * filled in. parameters returns the matching category and name values, so the example body and its
 * path agree.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.ws.rs.core.Context;

/**
 * A simple example for the scheduling API.
 */
public class SchedulingExampler extends AbstractRequestEntityExampleGenerator
{
    /**
     * Injected connection used to build a real transformation request and to look up the workspace
     * for it.
     */
    @Context
    private CoreConnection conn;
    
    @Override
    protected Object createEntity(Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType)
        throws FMEServerException
    {
        MutableTask task = new MutableTask();
        // The begin date is the current moment, formatted by DateFormatter.
        Date currDate = new Date();
        task.setBegin(DateFormatter.formatDateOutput(currDate));
        
        // A fresh Calendar also starts at the current time, so adding 25 years puts the end 25
        // years after the begin.
        Calendar calendar = Calendar.getInstance();
        
        calendar.add(Calendar.YEAR, 25);
        
        task.setEnd(DateFormatter.formatDateOutput(calendar.getTime()));
        task.setName("Bar");
        task.setCategory("Foo");
        // Interval recurrence pairs with the interval and unit set below, giving one run every 30
        // minutes.
        task.setRecurrence(ITask.RecurrenceType.interval);
        task.setDescription("This is a test task created by the REST API documentation");
        task.setWorkspace("austinDownload.fmw");
        task.setRepository("Samples");
        task.setInterval(30);
        task.setUnit(IFMEDateIntervalTrigger.IntervalUnit.MINUTE);
        
        // Repository and workspace must be set before this call, because the request is built from
        // task.getRepository() and task.getWorkspace(). Moving this line above those setters would
        // pass nulls.
        task.setRequest(Request.create(
            conn.createTransformationRequest("SERVER_SCHEDULER", task.getRepository(), task.getWorkspace()),
            conn.getRepository(task.getRepository()).getWorkspace(task.getWorkspace())));
        
        Request req = task.getRequest();
        
        // Published parameter values are all given as strings, including the numeric bounds.
        req.addPublishedParameter("THEMES", "airports cenart");
        req.addPublishedParameter("FORMAT_GENERIC", "PDF2D");
        req.addPublishedParameter("MAXX", "-50");
        req.addPublishedParameter("MINX", "-150");
        req.addPublishedParameter("MAXY", "100");
        req.addPublishedParameter("MINY", "0");
        
        // Notification directive: the failure topic list holds one topic.
        req.getNMDirectives().setFailureTopics(Arrays.asList("SAMPLE_TOPIC"));
        
        // Job directives: priority 42 and the tag linux.
        req.getTMDirectives().setPriority(42);
        req.getTMDirectives().setTag("linux");
        
        return task;
    }
    
    /**
     * Returns name/value pairs for the path parameters, here category Foo and name Bar, matching
     * the entity built above.
     */
    public String[][] parameters(Class<?> cResourceClass, Method mOperationMethod)
    {
        return new String[][] {{"category", "Foo"},{"name", "Bar"}};
    }
}
