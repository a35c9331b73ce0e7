/*
 * Publishes the servlet in the servlet context under this class's name. Other components can then
 * ask whether a request path resolves to a given handler descriptor type, and can hand requests to
 * the servlet's full service pipeline. acquire returns null until init has run, and the servlet
 * calls init only at the end of its own startup.
 */
package COM.elrolix.webservices.fmerest.legacy.library.request;

import COM.elrolix.utility.ds.Pather;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives other components of the servlet context access to the REST servlet,
 * stored as a context attribute.
 */
public class APIAccess {

  private final NewRESTServlet servlet;

  private APIAccess(NewRESTServlet servlet) {
    this.servlet = servlet;
  }

  /**
   * Picks the router from the first path component, with any format extension stripped, then
   * matches the rest of the path. The descriptor's class must equal clazzDescriptor exactly, so a
   * subclass of it does not count.
   */
  public boolean isServicable(HttpServletRequest request, Class<? extends HandlerDescriptor<? extends RootRouter>> clazzDescriptor) {
    Pather path = Pather.of(request.getPathInfo());
    RootRouter router = servlet.getRootRouter(NewRESTServlet.getRouterName(path));
    if (router != null) {
      HandlerDescriptor descriptor = router.matchHandler(path.from(1));
      return descriptor != null && descriptor.getClass().equals(clazzDescriptor);
    }
    return false;
  }

  public void forward(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // Runs the servlet's complete handling, including routing, error-to-status mapping and sending
    // the response.
    servlet.service(request, response);
  }

  public static void init(ServletContext ctx, NewRESTServlet servlet) {
    ctx.setAttribute(APIAccess.class.getName(), new APIAccess(servlet));
  }

  public static APIAccess acquire(ServletContext ctx) {
    return (APIAccess) ctx.getAttribute(APIAccess.class.getName());
  }

}
