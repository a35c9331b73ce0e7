// Stands in for the core server client API interface IFMESystemEventMessageSchemaProp, as the web tier calls it.
package COM.elrolix.fmeserver.api.event;

public interface IFMESystemEventMessageSchemaProp {
	String getDescription();
	String getName();
}
