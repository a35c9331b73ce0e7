/*
 * Names the kinds of job count a request may choose and maps each lowercase constant to the
 * service enum constant of the same name in upper case.
 */
package COM.elrolix.webservices.fmerest4.metrics.models;

public enum JobCountType {
  submitted, started, finished, overlap;

  public COM.elrolix.fmeserver.services.metrics.JobCountType toService() {
    switch(this) {
      case submitted: return COM.elrolix.fmeserver.services.metrics.JobCountType.SUBMITTED;
      case started:   return COM.elrolix.fmeserver.services.metrics.JobCountType.STARTED;
      case finished:  return COM.elrolix.fmeserver.services.metrics.JobCountType.FINISHED;
      case overlap:   return COM.elrolix.fmeserver.services.metrics.JobCountType.OVERLAP;
      // This is reached only by a constant that has no case; toService then throws with its name.
      default:     throw new IllegalArgumentException(toString());
    }
  }
}
