/*
 * Supplies Request beans for existing scheduled tasks, attaching the task's workspace when it can
 * be resolved and falling back to the bare request otherwise. One instance serves one request and
 * keeps a per-instance cache of repositories and workspaces. Tasks that share a workspace are
 * therefore looked up on the server only once. The connection is fetched lazily through the
 * resource context, and only on a cache miss.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Context;

@PerRequest
public class TaskInitializer implements ExistingTask.IInitializer {
  /**
   * A holder whose injected connection is resolved only when Cache asks the resource context for
   * it.
   */
  @PerRequest
  public static class LazyConnection {
    @Context public CoreConnection conn;
  }

  private class Cache {
    private final Map<String, IFMERepository> repositories;
    private final Map<String, IFMEWorkspace> workspaces;

    public Cache() {
      repositories = new HashMap<String, IFMERepository>();
      workspaces = new HashMap<String, IFMEWorkspace>();
    }

    public IFMERepository acquireRepository(String sRepository) throws FMEServerException {
      // containsKey is used rather than a null check so that a null lookup result is also cached
      // and not queried again.
      if (repositories.containsKey(sRepository)) {
        return repositories.get(sRepository);
      } else {
        CoreConnection conn = context.getResource(LazyConnection.class).conn;
        IFMERepository repository = conn.getRepository(sRepository);
        repositories.put(sRepository, repository);
        return repository;
      }
    }

    public IFMEWorkspace acquireWorkspace(String sRepository, String sWorkspace) throws FMEServerException {
      // The key joins both names, so "Samples" with "a.fmw" is stored as "Samples/a.fmw".
      String ident = sRepository + '/' + sWorkspace;
      if (workspaces.containsKey(ident)) {
        return workspaces.get(ident);
      } else {
        IFMERepository repository = null;
        // If the repository lookup throws, nothing is cached; an AUTHORIZATION failure returns
        // null right away.
        try {
          repository = acquireRepository(sRepository);
        } catch (FMEServerException fmx) {
          if (fmx.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
            return null;
          }
        }
        // A null repository, whether missing or failed, yields null, and createRequest then falls
        // back to the bare request.
        if (repository != null) {
          IFMEWorkspace workspace = repository.getWorkspace(sWorkspace);
          workspaces.put(ident, workspace);
          return workspace;
        }
        return null;
      }
    }
  }

  @Context
  private ResourceContext context;
  private final Cache cache;
  
  public TaskInitializer() {
    cache = new Cache();
  }
  
  @Override
  public Request createRequest(ExistingTask self, IFMETransformationRequest original) throws FMEServerException {
    String sRepoName = self.getRepository();
    String sWorkName = self.getWorkspace();
    // A task without either name skips the lookup entirely.
    if (sRepoName != null && sWorkName != null) {    
      IFMEWorkspace workspace = cache.acquireWorkspace(sRepoName, sWorkName);
      if (workspace != null) {
        return Request.create(original, workspace);
      }
    }
    return Request.create(original);
  }
}
