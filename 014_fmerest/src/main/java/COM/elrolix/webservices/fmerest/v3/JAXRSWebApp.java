/*
 * Extends Jersey's servlet container so that resources and message body writers can be looked up
 * statically, including from Swagger through SwaggerGlue. initiate records the resource config and
 * web application of the one allowed instance, and every static lookup depends on it having run.
 */
package COM.elrolix.webservices.fmerest.v3;

import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.wordnik.swagger.interfaces.IJaxrsResourceFactory;

import java.lang.annotation.Annotation;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.MessageBodyWriter;

public class JAXRSWebApp extends ServletContainer
{
	private static JAXRSWebApp singleton = null;
	
	private ResourceConfig rc;
	private WebApplication webapp;

	@Override
	@SuppressWarnings("deprecation")
	protected void initiate( final ResourceConfig rc, final WebApplication wa )
	{
		super.initiate( rc, wa );
		this.rc=rc;
		this.webapp=wa;
		
		// The check comes after super.initiate and the field assignments, so a second instance is
		// initiated before the exception keeps it from replacing the singleton.
		if( singleton != null )
			throw new IllegalStateException( "Can only declare one singleton instance of web application" );
		
		singleton = this;
	}
	
	public static <T>T acquireResource( final Class<T> clazz )
	{
		// Requires initiate to have run; before that the singleton is null.
		return singleton.webapp.getResourceContext().getResource( clazz );
	}
	
	public static MessageBodyWriter<? extends Object> acquireWriter( final Object pojo, final MediaType mt )
	{
		// Matches a writer on the object's runtime class as both raw and generic type, with no
		// annotations, for the given media type.
		return singleton.webapp.getMessageBodyWorkers().getMessageBodyWriter(
		pojo.getClass(), pojo.getClass(), new Annotation[ 0 ], mt);
	}
	
	public static class SwaggerGlue
		implements IJaxrsResourceFactory
	{
		public SwaggerGlue(){}

		@Override
		public <T> T acquireResource( Class<T> clazz )
			throws InstantiationException, IllegalAccessException
		{
			return JAXRSWebApp.acquireResource( clazz );
		}
	}
}
