/*
 * Builds Location URIs for created resources from the current request. created() starts from the
 * request URI, swapping in the rewritten path when URLRewriteFilter mapped the request, and wraps
 * it in a Spec whose chained calls edit a JAX-RS UriBuilder until build().
 */
package COM.elrolix.webservices.fmerest.v2.library.request;

import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.servlet.URLRewriteFilter;

import com.sun.jersey.spi.resource.PerRequest;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

public @PerRequest class URIBuilder {
	
	@Context
	private HttpServletRequest request;
	@Context
	private UriInfo uriinfo;
	
	public class Spec {
		
		private final URI uri;
		private final UriBuilder host;
		private String suffix = null;
		
		private Spec(URI uri) {
			this.uri = uri;
			this.host = UriBuilder.fromUri(uri);
		}
		
		public Spec suffix(String sSuffix) {
			suffix = sSuffix;
			// The suffix is filled into this template only at build(), which passes it as the
			// template value.
			host.path("{name}");
			return this;
		}
		
		public Spec stripQueryParams(String ... sNames) { 
			for(String sName : sNames) {
				// With no values given, replaceQueryParam removes the parameter entirely.
				host.replaceQueryParam(sName);
			}
			return this;
		}
		
		public Spec chomp() { 
						
			// The path is read from the original URI, not the builder, so repeated chomp calls
			// yield the same path rather than trimming further.
			PathObj path = PathObj.of(uri.getPath());
			
			if(suffix != null) { 
				suffix = null;
			} else { 
				host.replacePath(path.until(-1).toString());
			}
			return this;
		}
		
		public URI build() { 
			return host.build(suffix);
		}
	}
	
	public Spec created(String sSuffix) { 
		return this.created().suffix(sSuffix);
	}

	public Spec created() { 
		
		URLRewriteFilter.MappedRequestInfo info = URLRewriteFilter.getInfo(request);
		
		URI uri = uriinfo.getRequestUri();
		try { 
			if(info != null) { 
				uri = new URI(
						uri.getScheme(), 
						uri.getUserInfo(), 
						uri.getHost(), 
						uri.getPort(), 
						info.requestURI, 
						uri.getQuery(), 
						uri.getFragment());
			}
		} catch(URISyntaxException e) { 
			throw new IllegalArgumentException(e);
		}
		
		return new Spec(uri);
	}
}
