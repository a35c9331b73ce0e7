/*
 * Temporary file store that keeps its files under the sourcedata container name.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

public class SourceDatasetTemporaryFileStore extends COM.elrolix.webservices.fmerest.v2.library.tempstore.TemporaryFileStoreAdapter {

  @Override
  protected String containerName() {
    return "sourcedata";
  }

}
