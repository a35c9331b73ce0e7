/*
 * Temporary file store whose container name, logfiles, matches the container the job log download
 * uses.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

public class LogFilesTemporaryFileStore extends COM.elrolix.webservices.fmerest.v2.library.tempstore.TemporaryFileStoreAdapter {

  @Override
  protected String containerName() {
    return "logfiles";
  }

}
