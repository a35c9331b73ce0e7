/*
 * Negotiates the media type for responses whose entity is a BaseResponseNode. The request filter
 * picks the client's preferred type among the XML and JSON types in this class's own @Produces and
 * stores it as a servlet request attribute, which other code reads through acquireMediaType. The
 * response filter sets the negotiated type on any response carrying a BaseResponseNode and leaves
 * every other response untouched.
 */
package COM.elrolix.webservices.fmerest.v2.library.spi;

import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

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
@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
public class ExceptionContentNegotiatorFilter implements ContainerRequestFilter, ContainerResponseFilter
{
   private static final List<MediaType> produces = initProduces();

   // The offered types come from this class's @Produces annotation, so editing that annotation
   // changes what negotiation offers; meetsCriteria accepts only strings that MediaType.valueOf
   // can parse.
   private static List<MediaType> initProduces()
   {
      Produces produces = ExceptionContentNegotiatorFilter.class.getAnnotation(Produces.class);
      if( produces != null)
         return new ArrayList<MediaType>(new FilteredCollection<MediaType,String>(Arrays.asList(produces.value()))
         {
            @Override
            protected MediaType form(String object)
            {
               return MediaType.valueOf(object);
            }

            @Override
            protected boolean meetsCriteria(String search)
            {
               try
               {
                  MediaType.valueOf(search);
                  return true;
               }
               catch(IllegalArgumentException exc)
               {
                  return false;
               }
            }
         });
      return null;
   }

   @Override //implements ContainerRequestFilter
   public ContainerRequest filter(ContainerRequest req)
   {
      // Picks the client's preferred type from the produced list. It is stored as a request
      // attribute for acquireMediaType.
      MediaType mime = req.getAcceptableMediaType(produces);
      request.setAttribute(kReqAttr_AcceptMediaType, mime);
      return req;
   }

   // Returns null when the request filter has not run for this request.
   public static MediaType acquireMediaType(HttpServletRequest request)
   {
      return (MediaType) request.getAttribute(kReqAttr_AcceptMediaType);
   }

   @Override //implements ContainerResponseFilter
   public ContainerResponse filter(ContainerRequest req, ContainerResponse resp)
   {
      // Runs the same negotiation as the request filter against the same list, so the response
      // type agrees with the stored attribute.
      if (resp.getEntity() instanceof BaseResponseNode)
         resp.setResponse(Response.fromResponse(resp.getResponse())
            .type(req.getAcceptableMediaType(produces))
            .build()
         );
      return resp;
   }

   // The key includes the MediaType class name to keep this attribute apart from others on the
   // request.
   public static final String kReqAttr_AcceptMediaType = MediaType.class.getName() + "@Accept";

   @Context
   private HttpServletRequest request;
}
