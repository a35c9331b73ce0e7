/*
 * Maps the two job rule kinds to their stored integer codes, 0 and 1, and back again.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.models;

public enum JobRuleType {

  REPOSITORY(0),
  METRICS(1);

  private final int value;

  JobRuleType(int value) {
    this.value = value;
  }

  /**
   * Any code other than 0 or 1 throws IllegalArgumentException, with the code as its message.
   */
  public static JobRuleType convertType(int dbValue) {

    switch (dbValue) {
      case 0:
        return JobRuleType.REPOSITORY;

      case 1:
        return JobRuleType.METRICS;
    }

    throw new IllegalArgumentException(String.valueOf(dbValue));
  }

  public int asInteger() {
    return value;
  }
}
