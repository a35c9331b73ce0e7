/*
 * Names the interval sizes a request may ask for; query values must match these lowercase constant
 * names, and toService maps each one to the service's IntervalType.
 */
package COM.elrolix.webservices.fmerest4.metrics.models;

import COM.elrolix.fmeserver.services.metrics.IntervalType;

public enum Interval {
  second, minute, hour, day, month, year;

  public IntervalType toService() {
    switch(this) {
      case second: return IntervalType.SECOND;
      case minute: return IntervalType.MINUTE;
      case hour:   return IntervalType.HOUR;
      case day:    return IntervalType.DAY;
      case month:  return IntervalType.MONTH;
      case year:   return IntervalType.YEAR;
      // This is reachable only if a constant is added without a case; toService then throws with
      // that constant's name.
      default:     throw new IllegalArgumentException(toString());
    }
  }
}
