/*
 * Maps engine rule kinds to the integer codes stored in the database and back again.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

public enum EngineRuleType {
  STREAM(0),
  NAME(1),
  PROPERTY(2);

  private final int value;

  EngineRuleType(int value) {
    this.value = value;
  }

  /**
   * Reverses asInteger through a fixed switch, so a new constant also needs a case here; any other
   * code, for example 3, throws IllegalArgumentException with the number as its message.
   */
  public static EngineRuleType convertType(int dbValue) {

    switch (dbValue) {
      case 0:
        return EngineRuleType.STREAM;

      case 1:
        return EngineRuleType.NAME;

      case 2:
        return EngineRuleType.PROPERTY;
    }

    throw new IllegalArgumentException(String.valueOf(dbValue));
  }

  public int asInteger() {
    return value;
  }
}
