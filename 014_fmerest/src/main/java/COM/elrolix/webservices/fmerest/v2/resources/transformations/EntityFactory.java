/*
 * Builds Request entities for the marshaling layer. When asked for a Request, it creates a
 * transformation request on the connection for the held repository and workspace names, resolves
 * the workspace object, and wraps both together. Jersey makes one instance per request, so the
 * repository and workspace objects that acquireWorkspaceObject caches last only for that request.
 * Server errors are rethrown as RuntimeFMEServerException, and a name that does not parse as a
 * workspace item becomes an IllegalParameterException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import javax.ws.rs.core.Context;

@com.sun.jersey.spi.resource.PerRequest
public class EntityFactory implements IEntityFactory {

  /* ----------
   * Interface 
   * ---------- */

  @Override
  public <T> boolean isSupported(Class<T> type) {
    // Only the exact Request class is supported, because equals is used rather than
    // isAssignableFrom; every other class, including any subclass of Request, yields false.
    if (Request.class.equals(type)) {
      return true;
    }
    return false;
  }

  @Override
  public <T> T create(Class<T> type, Object raws) throws java.lang.reflect.InvocationTargetException {
    if (Request.class.equals(type)) {
      try {
        // Java evaluates the arguments left to right, so the transformation request is created
        // before the workspace lookup runs, and a failure in createTransformationRequest surfaces
        // before any not-found check.
        return (T)Request.create(conn.createTransformationRequest("REST_SERVICE",repository,workspace),acquireWorkspaceObject());
      }
      catch (COM.elrolix.fmeserver.api.FMEServerException e) {
        throw new RuntimeFMEServerException(e);
      }
      catch (java.lang.StringIndexOutOfBoundsException e) {
        // a malformed workspace name ends up here; report it as an invalid parameter
        if (COM.elrolix.fmeserver.api.FMEItem.getItemType(workspace) != IFMEItem.ItemType.WORKSPACE) {
          throw new IllegalParameterException(
            java.text.MessageFormat.format(
              "The workspace name \"{0}\" is not valid",
              workspace
            ),
            "workspace"
          );
        }
        // If the name does parse as a workspace item, the exception is swallowed and no entity is
        // returned.
        return null;
      }
    }
    return null;
  }

  /* ---------------------
   * Dependency Injections
   * --------------------- */

  @Context
  private CoreConnection conn;

  /* --------
   * Privates
   * -------- */

  String repository;

  String workspace;

  IFMERepository repository_obj;
  IFMEWorkspace workspace_obj;

  private IFMEWorkspace acquireWorkspaceObject() throws COM.elrolix.fmeserver.api.FMEServerException {
    String msg;
    // The lookup runs only once per instance, and later calls reuse workspace_obj. A missing
    // repository is reported before any workspace lookup is attempted.
    if (workspace_obj == null) {
      repository_obj = conn.getRepository(repository);
      if (repository_obj == null) {
        String id = java.text.MessageFormat.format(
          "The specified repository \"{0}\" does not exist",
          repository
        );
        throw new NotFoundException(id,repository);
      }
      workspace_obj = repository_obj.getWorkspace(workspace);
      if (workspace_obj == null) {
        msg = java.text.MessageFormat.format(
          "The specified workspace \"{0}\" of repository \"{1}\" does not exist",
          workspace,
          repository
        );
        throw new NotFoundException(msg,workspace);
      }
    }
    return workspace_obj;
  }

}
