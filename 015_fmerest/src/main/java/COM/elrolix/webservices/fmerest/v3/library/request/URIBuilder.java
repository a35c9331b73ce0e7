/*
 * Derives new URIs from the current request's URI, one instance per request. created() starts from
 * the URI that JAX-RS reports and, when the rewrite filter recorded request info, swaps in its
 * requestURI as the path before wrapping the result in a Spec. Spec edits its own UriBuilder: it
 * can append a templated name segment, drop query parameters or cut the path back. build() then
 * fills the template.
 */
package COM.elrolix.webservices.fmerest.v3.library.request;

import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.servlet.URLRewriteFilter;

import com.sun.jersey.spi.resource.PerRequest;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

@PerRequest
public class URIBuilder
{
	@Context
	private UriInfo uriinfo;

	@Context
	private HttpServletRequest request;

	public class Spec
	{
		private final URI uri;
		private final UriBuilder host;
		private String suffix = null;
		private String basePath;
	
		private Spec(URI uri)
		{
			this.uri = uri;
			host = UriBuilder.fromUri(uri);
			basePath = uri.getPath();
		}
		
		public Spec suffix(String sSuffix)
		{
			suffix = sSuffix;
			host.path("{name}");
			return this;
		}
		
		/**
		 * Calling replaceQueryParam with an empty value array removes that parameter completely
		 * from the built URI.
		 */
		public Spec stripQueryParams(String...sNames)
		{
			for (String sName : sNames)
				host.replaceQueryParam(sName, new Object[0]);
			
			return this;
		}
		
		/**
		 * With a suffix set, this only resets the path to basePath, which drops the name segment.
		 * Otherwise it sets basePath from the until(-1) of the request path.
		 */
		public Spec chomp()
		{
			PathObj path = PathObj.of(uri.getPath());
			
			if (suffix != null)
			{
				suffix = null;
				host.replacePath(basePath);
			}
			else
			{
				basePath = path.until(-1).toString();
				host.replacePath(basePath);
			}
			
			return this;
		}
	
		public URI build()
		{
			return host.build(suffix);
		}
	}
	
	public Spec created(String sSuffix)
	{
		return created().suffix(sSuffix);
	}

	// Uses the inbound request URI recorded by the URL rewrite filter, when present, rather than the one JAX-RS reports.
	public Spec created()
	{
		// The original request URI before any rewriting.
		URLRewriteFilter.MappedRequestInfo info = URLRewriteFilter.getInfo(request);

		URI uri = uriinfo.getRequestUri();
		
		try
		{
			if (info != null)
				uri = new URI(uri.getScheme(),
						          uri.getUserInfo(),
						          uri.getHost(),
						          uri.getPort(),
						          info.requestURI,
						          uri.getQuery(),
						          uri.getFragment());
		}
		catch (URISyntaxException sintax)
		{
			throw new IllegalArgumentException(sintax);
		}
		
		return new Spec(uri);
	}	
}
