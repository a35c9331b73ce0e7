/*
 * Forces the servlets named in the filter's "servlets" init parameter to load by including each
 * one once, on the first request through the filter, and then passes the request on. The names
 * live in a set that shrinks as each servlet is included, so later requests go straight down the
 * chain.
 */
package COM.elrolix.webservices.fmerest.v3;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ServletLoaderFilter
	implements Filter
{
	private Set<String> loadservlets=new HashSet<String>();
	private ServletContext context;
	
	public ServletLoaderFilter(){}

	@Override
	public void init( final FilterConfig cfg )
		throws ServletException
	{
		this.context=cfg.getServletContext();
		// Names may be separated by semicolons or commas, e.g. "a;b,c" gives a, b and c;
		// duplicates collapse in the set.
		final String[] vsList = option( cfg.getInitParameter("servlets"), "" ).split( "[;,]" );
		if(vsList!=null)loadservlets.addAll( Arrays.asList( vsList ) );
		// an absent or empty parameter yields an empty name, which names no servlet
		loadservlets.remove( "" );
	}
	
	private static String option( final String value, final String defaughlt ) {return value==null ? defaughlt : value;}

	@Override
	public void destroy(){}

	@Override
	public void doFilter( final ServletRequest sreq, final ServletResponse sresp, final FilterChain chain )
		throws IOException, ServletException
	{
		//cycle through servlets, and load them into the chain
		synchronized(loadservlets){final Iterator<String> iterator=loadservlets.iterator();while(iterator.hasNext())
		{
			final String sServlet=iterator.next();
			// reset discards what the included servlet wrote so only the real request's response
			// reaches the client, and removing the name keeps the servlet from being included
			// again. Holding the set's lock makes concurrent first requests wait until loading
			// finishes.
			context.getNamedDispatcher( sServlet ).include( sreq, sresp );
			sresp.reset();
			iterator.remove();
		}}
		
		chain.doFilter( sreq, sresp );
	}

}
