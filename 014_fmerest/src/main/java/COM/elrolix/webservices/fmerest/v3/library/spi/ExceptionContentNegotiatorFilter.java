/*
 * Works out, per request, which of the @Produces media types the client accepts and then applies
 * it to error-style responses. The request filter stores the negotiated type as a servlet request
 * attribute. The response filter, and any other code through acquireMediaType, reads that
 * attribute back. The request phase must run first; otherwise the attribute is null and the first
 * produced type is used.
 */
package COM.elrolix.webservices.fmerest.v3.library.spi;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponse;
import com.sun.jersey.spi.container.ContainerResponseFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({ MediaType.APPLICATION_JSON })
public class ExceptionContentNegotiatorFilter implements ContainerRequestFilter,
														 ContainerResponseFilter
{
	private static final List< MediaType > produces = initProduces();
	// Reads this class's own @Produces values, keeps only the strings MediaType.valueOf can parse
	// and converts them into a list. Here that is a single application/json entry, which the
	// response filter uses as its fallback at index 0.
	private static List< MediaType > initProduces()
	{
		Produces produces = ExceptionContentNegotiatorFilter.class.getAnnotation( Produces.class );
		if( produces != null )
			return new ArrayList< MediaType >( new FilteredCollection< MediaType, String >( Arrays.asList( produces.value() ) )
			{
				protected MediaType form( String object )
				{
					return MediaType.valueOf( object );
				}
				
				protected boolean meetsCriteria( String search )
				{
			        try
			        {
				        MediaType.valueOf( search );
				        return true;
			        }
			        catch( IllegalArgumentException e )
			        {
			        	return false;
			        }
				}
			} );
		else
			return null;
	}
	
	/** Attribute key location to store the preferred media type. */
	public static final String kReqAttr_AcceptMediaType = MediaType.class.getName() + "@Accept";
	
	@Context
	private HttpServletRequest request;
	
	public ContainerRequest filter( ContainerRequest req )
    {
		// Jersey returns the best match between the Accept header and the produced list, or null
		// when none is acceptable. The null is stored as well.
		MediaType mime = req.getAcceptableMediaType( produces );
		request.setAttribute( kReqAttr_AcceptMediaType, mime );
	    return req;
    }
	
	// Returns null when the request filter has not run for this request or found no acceptable
	// type.
	public static MediaType acquireMediaType( HttpServletRequest request )
	{
		return (MediaType)request.getAttribute( kReqAttr_AcceptMediaType );
	}

	// Only BaseResponseNode entities get their content type replaced with the negotiated one
	// (the first produced type when the client accepts none of them, e.g. a file download);
	// other responses pass through unchanged.
	public ContainerResponse filter( ContainerRequest req, ContainerResponse resp )
    {
		MediaType mime = acquireMediaType( request );
		if( resp.getEntity() instanceof BaseResponseNode )
			resp.setResponse( Response.fromResponse( resp.getResponse() ).type( mime != null ? mime : produces.get( 0 ) ).build() );
	    return resp;
    }
}
