package COM.elrolix.webservices.fmerest.v2;

import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.wordnik.swagger.interfaces.IJaxrsResourceFactory;

import java.lang.annotation.Annotation;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * Extend jersey class to extract out the resource instantiation factory and
 * keep a statically accessable copy
 */
public class JAXRSWebApp extends ServletContainer {

  private static JAXRSWebApp singleton = null;

  private ResourceConfig rc;
  private WebApplication webapp;


  @Override
  protected void initiate(ResourceConfig rc, WebApplication wa) {
    // Jersey finishes its own setup first, so the stored references point at a fully initiated
    // container.
    super.initiate(rc, wa);

    this.rc = rc;
    this.webapp = wa;
    // A second instance of this servlet in the same class loader fails its startup here.
    if (singleton != null)
      throw new IllegalStateException("Can only declare one singleton instance of web application");

    singleton = this;
  }

  /** Acquires a named resource in the managed context (EE)
   *
   * <br/><br/>Used for proxy implementation to gain a view into jersey's realization
   * of resource singletons that are managed through the app server.
   *
   * @param res Resource class
   * @return The managed resource instance
   */
  public static <T> T acquireResource(Class<T> res) {
    // Throws NullPointerException if called before any servlet has run initiate.
    return singleton.webapp.getResourceContext().getResource(res);
  }


  public static MessageBodyWriter<? extends Object> acquireWriter(Object t, MediaType mt) {
    // Looks up the writer by the object's runtime class, used as both raw and generic type, with
    // no annotations.
    return singleton.webapp.getMessageBodyWorkers().getMessageBodyWriter(
        t.getClass(), t.getClass(), new Annotation[0],
        mt
      );
  }





  /**
   * Glue class for swagger
   */
  public static class SwaggerGlue implements IJaxrsResourceFactory {

    /**
     * Delegates to the static container, so Swagger receives the same managed instances that
     * Jersey serves.
     */
    public <T> T acquireResource(Class<T> clazz) throws InstantiationException, IllegalAccessException {
      return JAXRSWebApp.acquireResource(clazz);
    }

  }
}
