/*
 * Builds a sample scheduled task for the API documentation. It is a MutableTask with fixed names,
 * timing and recurrence, plus a Request resolved against the live server through the injected
 * CoreConnection and filled with published parameters and directives. parameters supplies path
 * values that match the sample's category and name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.examples;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.AbstractRequestEntityExampleGenerator;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ITask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.ws.rs.core.Context;

/**
 * Provides an example of a scheduled task to illustrate the REST API documentation.
 * 
 */
public class SchedulingExampler extends AbstractRequestEntityExampleGenerator
{
	protected Object createEntity( Class<?> cResourceClass, Method mOperationMethod, Class<?> cDataType )
			throws FMEServerException
	{
		/*
		 * create a task
		 */
		MutableTask task = new MutableTask();
		// The run window starts now and ends 25 years later; Calendar does the year arithmetic, so
		// leap-year rules apply.
		task.setBegin( new Date() );
		Calendar endCal = Calendar.getInstance();
		endCal.add( Calendar.YEAR, 25 );
		task.setEnd( endCal.getTime() );
		task.setName( "Bar" );
		task.setCategory( "Foo" );
		// With interval recurrence, TaskUtil builds a date-interval trigger from begin, end, unit
		// and interval.
		task.setRecurrence( ITask.RecurrenceType.interval );
		task.setDescription( "This is a test task created by the REST API documentation" );
		task.setWorkspace( "austinDownload.fmw" );
		task.setRepository( "Samples" );
		task.setInterval( 30 );
		// Together with the interval of 30, this sets one run every 30 minutes.
		task.setUnit( IFMEDateIntervalTrigger.IntervalUnit.MINUTE );
		/*
		 * create a REST request
		 */
		task.setRequest(
			Request.create( conn.createTransformationRequest( "REST_SERVICE", task.getRepository(), task.getWorkspace() ),
			                conn.getRepository( task.getRepository() ).getWorkspace( task.getWorkspace() ) )
		);
		// The Request is read back so the parameters and directives below change the one stored on
		// the task.
		Request req = task.getRequest();
		/*
		 * add published parameters
		 */
		req.addPublishedParameter( "THEMES", "airports cenart" );
		// All values are passed as strings, for example MINX "-150" and MAXX "-50".
		req.addPublishedParameter( "FORMAT_GENERIC", "PDF2D" );
		req.addPublishedParameter( "MAXX", "-50" );
		req.addPublishedParameter( "MINX", "-150" );
		req.addPublishedParameter( "MAXY", "100" );
		req.addPublishedParameter( "MINY", "0" );
		/*
		 * initialize the job completion directives
		 */
		req.getNMDirectives().setFailureTopics( Arrays.asList( new String[]{ "SAMPLE_TOPIC" } ) );
		/*
		 * initialize the priority and tag requirements
		 */
		req.getTMDirectives().setPriority( 42 );
		req.getTMDirectives().setTag( "linux" );
		return task;
	}
	
	/**
	 * Each pair is a parameter name and its value; "Foo" and "Bar" repeat the category and name
	 * set on the sample task.
	 */
	public String[][] parameters( Class<?> cResourceClass, Method mOperationMethod )
		{ return new String[][]{ new String[]{ "category", "Foo" }, new String[]{ "name", "Bar" } }; }
	
//	====	INSTANCE DATA	====
	
	@Context
	private CoreConnection conn;
}
