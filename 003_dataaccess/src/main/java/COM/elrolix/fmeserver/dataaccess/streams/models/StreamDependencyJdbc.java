/*
 * Immutable record linking one stream UUID to a dependency given by a type string and an
 * identifier string.
 */
package COM.elrolix.fmeserver.dataaccess.streams.models;

import java.util.UUID;

public class StreamDependencyJdbc {
  public final UUID streamId;

  public final String dependencyType;

  public final String dependencyId;

  public StreamDependencyJdbc(UUID streamId, String dependencyType, String dependencyId) {
    this.streamId = streamId;
    this.dependencyType = dependencyType;
    this.dependencyId = dependencyId;
  }
}
