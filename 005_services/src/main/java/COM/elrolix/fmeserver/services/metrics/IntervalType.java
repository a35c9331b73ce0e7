/*
 * Time bucket sizes, one second up to one year, for grouping job counts.
 */
package COM.elrolix.fmeserver.services.metrics;

public enum IntervalType
{
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    MONTH,
    YEAR
}
