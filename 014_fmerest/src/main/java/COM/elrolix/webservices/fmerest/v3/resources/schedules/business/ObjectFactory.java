/*
 * Builds Request beans while a scheduled task is being unmarshaled, but only for a Request nested
 * inside a MutableTask. createObject reads the repository and workspace names from the enclosing
 * task's reader and resolves both through the injected connection. A missing repository or
 * workspace is reported as a ConflictException, and server failures are rethrown unchecked. Array
 * construction is declined.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.EntityFactory;
import COM.elrolix.web.marshaling.reader.IArrayReader;
import COM.elrolix.web.marshaling.reader.IObjectFactory;
import COM.elrolix.web.marshaling.reader.IObjectReader;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import java.text.MessageFormat;
import java.util.Arrays;

import javax.ws.rs.core.Context;

/**
 * A factory used to construct Request beans.
 */
@EntityFactory(classes = Request.class)
public class ObjectFactory implements IObjectFactory {
  /**
   * Injected from the request context; createObject uses it both to look up the repository and to
   * create the transformation request.
   */
  @Context
  private CoreConnection conn;
  // ~ Constructors ===========================================================

  public ObjectFactory() {}

  /**
   * Restricting this to a MutableTask container lets createObject assume the parent reader holds
   * the task's repository and workspace fields.
   */
  public boolean isInstantiable(Class<?> type, Object container, IObjectReader objr) {
    return container instanceof MutableTask && type == Request.class;
  }

  public Object createObject(Class<?> type, Object container, IObjectReader objr) throws InstantiationException, IllegalAccessException {
    try {
      // The names come from the parent task, not the request body; a task with repository
      // "Samples" resolves that repository here.
      IObjectReader parent = objr.parentAs(IObjectReader.class);
      String sRepository = parent.getValueAs("repository", String.class);
      String sWorkspace = parent.getValueAs("workspace", String.class);
      IFMERepository repository = conn.getRepository(sRepository);
      // A null lookup becomes a conflict tied to the "repository" field with reason missing,
      // listing the requested name.
      if (repository == null) {
        throw new ConflictException(
          MessageFormat.format("The requested repository \"{0}\" does not exist", sRepository),
          "repository",
          ResourceCentricResponseNode.Reason.missing,
          Arrays.asList(sRepository)
        );
      }
      IFMEWorkspace workspace = repository.getWorkspace(sWorkspace);
      // Checked only after the repository is known to exist, so the message can name both the
      // workspace and its repository.
      if (workspace == null) {
        throw new ConflictException(
          MessageFormat.format("The requested workspace \"{0}\" in repository \"{1}\" does not exist", sWorkspace, sRepository),
          "workspace",
          ResourceCentricResponseNode.Reason.missing,
          Arrays.asList(sWorkspace)
        );
      }
      // The new request carries the literal "REST_SERVICE" and is paired with the resolved
      // workspace.
      return Request.create(conn.createTransformationRequest("REST_SERVICE", sRepository, sWorkspace), workspace);
    } catch (FMEServerException fmx) {
      // Wrapped as unchecked because this method may only declare InstantiationException and
      // IllegalAccessException.
      throw new RuntimeFMEServerException(fmx);
    }
  }

  /**
   * No array is ever claimed, so createArray is not expected to run and returns null.
   */
  public boolean isInstantiable(Class<?> type, Object container, IArrayReader arrr) {
    return false;
  }

  public Object createArray(Class<?> type, Object container, IArrayReader arrr) throws InstantiationException, IllegalAccessException {
    return null;
  }
}
