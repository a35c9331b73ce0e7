// Stands in for the core server client API enum FMETimeType, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public enum FMETimeType {
	TIMEDURATION, TIMEDATE, TIMESTAMP
}
