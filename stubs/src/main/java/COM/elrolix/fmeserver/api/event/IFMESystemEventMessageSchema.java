// Stands in for the core server client API interface IFMESystemEventMessageSchema, as the web tier calls it.
package COM.elrolix.fmeserver.api.event;

import java.util.List;

public interface IFMESystemEventMessageSchema {
	List<IFMESystemEventMessageSchemaProp> getMessageSchemaProps();
	String getName();
	String getTopic();
}
