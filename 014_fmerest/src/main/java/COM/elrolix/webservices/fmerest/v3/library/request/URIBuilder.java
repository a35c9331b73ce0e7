/*
 * Builds absolute URIs that point back at the current request, for example for Location headers on
 * created resources. created() starts from the request URI and applies the X-Forwarded-Proto and
 * X-Forwarded-Port headers and any URL-rewrite info, then wraps the result in a Spec. Spec methods
 * change one UriBuilder in place and return the same Spec, so a chain such as
 * created("x").stripQueryParams("a").build() yields a single URI.
 */
package COM.elrolix.webservices.fmerest.v3.library.request;

import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.servlet.URLRewriteFilter;

import com.sun.jersey.spi.resource.PerRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

@PerRequest
public class URIBuilder
{
	@Context private HttpServletRequest request;
	@Context private UriInfo uriinfo;
	
	public static class Spec
	{
		private final URI uri;
		private final UriBuilder host;
		private String suffix = null;
		
		private Spec( URI uri )
		{
			this.uri = uri;
			this.host = UriBuilder.fromUri( uri );
		}
		
		public Spec suffix( String sSuffix )
		{
			suffix = sSuffix;
			// Appends a {name} template segment; build() substitutes the stored suffix into it, so
			// the suffix value is never spliced into the path directly.
			host.path( "{name}" );
			return this;
		}
		
		public Spec stripQueryParams( String... sNames )
		{
			// Calling replaceQueryParam with no values removes every occurrence of that parameter.
			for( String sName : sNames )
				host.replaceQueryParam( sName );
			return this;
		}
		
		/**
		 * Goes up one level. If a suffix was added, resetting the path to the original request
		 * path drops it and clears the suffix. Otherwise the path becomes the request path cut by
		 * until( -1 ).
		 */
		public Spec chomp()
		{
			PathObj path = PathObj.of( uri.getPath() );
			if( null != suffix )
			{
				suffix = null;
				host.replacePath( uri.getPath() );
			}
			else
				host.replacePath( path.until( -1 ).toString() ); 
			return this;
		}
		
		public URI build()
		{
			return null == suffix ? host.build() : host.build( suffix );
		}
	}
	
	public Spec created( String sSuffix )
	{
		return created().suffix( sSuffix );
	}
	
	public Spec created()
	{
		try
		{
			URI uri = uriinfo.getRequestUri();
			String scheme = Optional.ofNullable( request.getHeader( "X-Forwarded-Proto" ) ).filter( it -> !it.isEmpty() ).orElse( uri.getScheme() );
			// getIntHeader returns -1 when the header is absent, which selects the request URI's
			// own port. A non-numeric value throws NumberFormatException, which is rethrown below.
			int port = Optional.of( request.getIntHeader( "X-Forwarded-Port" ) ).filter( it -> it != -1 ).orElse( uri.getPort() );
			if( "http".equals( scheme ) && port == 80 || "https".equals( scheme ) && port == 443 ) port = -1;
			String path = Optional.ofNullable( URLRewriteFilter.getInfo( request ) ).map( it -> it.requestURI ).orElse( uri.getPath() );
			return new Spec( new URI( scheme, uri.getUserInfo(), uri.getHost(), port, path, uri.getQuery(), uri.getFragment() ) );
		}
		catch( URISyntaxException | NumberFormatException e )
		{
			throw new IllegalArgumentException( e );
		}
	}
}
