package COM.elrolix.webservices.fmerest.v2.library.request;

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

@PerRequest  //new instance is created for EVERY REQUEST, request header is also injected
public class URIBuilder
{
   public Spec created(String sSuffix)
   {
      return created().suffix(sSuffix);
   }

   /**
    * Rebuilds the request URI as the client saw it. Scheme and port come from the X-Forwarded
    * headers, and the path comes from the rewrite filter.
    */
   public Spec created()
   {
      try
      {
         URI uri = uriinfo.getRequestUri();
         // An empty X-Forwarded-Proto header counts as absent.
         String scheme = Optional.ofNullable(request.getHeader("X-Forwarded-Proto")).filter(it -> !it.isEmpty()).orElse(uri.getScheme());

         //pulls the PORT number from the header "X-Forwarded-Port", if this port can't be found or has no value then use the URI just derived
         int port = Optional.of(request.getIntHeader("X-Forwarded-Port")).filter(it -> it != -1).orElse(uri.getPort());

         // e.g. https with port 443 gives -1 and no port in the URI, while https with 8443 keeps
         // ":8443".
         if ((("http".equals(scheme) && port == 80)) || (("https".equals(scheme) && port == 443)))
            port = -1;  //leave the default port undefined, avoiding unnecessary :443 or :80 in the URL

         //request path is calculated via a request filter for this web application
         // ---> (see USED BY: COM.elrolix.web.servlet.URLRewriteFilter)
         String path = Optional.ofNullable(URLRewriteFilter.getInfo(request)).map(it -> it.requestURI)
            .orElse(uri.getPath());

         return new Spec(
               new URI(
                     scheme
                  ,  uri.getUserInfo()
                  ,  uri.getHost()
                  ,  port
                  ,  path
                  ,  uri.getQuery()
                  ,  uri.getFragment()
               )
            );
      }
      catch (URISyntaxException | NumberFormatException exc)
      {
         // A malformed URI or a non-numeric X-Forwarded-Port header surfaces as
         // IllegalArgumentException.
         throw new IllegalArgumentException(exc);
      }
   }

   @Context
   private HttpServletRequest request;
   @Context
   private UriInfo uriinfo;

   public static class Spec
   {
      public Spec suffix(String sSuffix)
      {
         suffix = sSuffix;
         // Appends a "{name}" template segment that build() fills with the suffix value.
         host.path("{name}");
         return this;
      }

      public Spec stripQueryParams(String ... sNames)
      {
         // Giving replaceQueryParam no values removes every occurrence of that parameter.
         for (String sName: sNames)
            host.replaceQueryParam(sName);
         return this;
      }

      /**
       * Clears a pending suffix if one was set. Otherwise it drops the last element of the path
       * from the URI given at construction.
       */
      public Spec chomp()
      {
         PathObj path = PathObj.of(uri.getPath());
         if (suffix != null)
         {
            suffix = null;  //trim off specified suffix
            host.replacePath(uri.getRawPath());
         }
         else
            host.replacePath(path.until(-1).toString()); //trim off last element in path and NOT the URI in whole
         return this;
      }

      public URI build()
      {
         return suffix == null ? host.build() : host.build(suffix);
      }

      private Spec(final URI uri)
      {
         this.uri = uri;
         host = UriBuilder.fromUri(uri);
      }

      private final URI uri;
      private final UriBuilder host;
      private String suffix = null;
   }
}
