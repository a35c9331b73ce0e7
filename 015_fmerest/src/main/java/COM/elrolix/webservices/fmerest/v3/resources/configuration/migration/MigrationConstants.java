package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration;

/**
 * Constants used by migration services.
 */
public class MigrationConstants {
  public enum ImportMode {
    INSERT,
    UPDATE
  }

  /**
   * Converts an ImportMode enum to String.
   * @param mode the import mode to convert
   * @return the string representation
   */
  public static String importModeToString(ImportMode mode) {
    // A null mode throws NullPointerException at the switch, so callers check for null first. The
    // empty-string default is reached only by a constant added without a case here.
    switch (mode) {
    case INSERT:
      return "INSERT";
    case UPDATE:
      return "UPDATE";
    default:
      return "";
    }
  }
}
