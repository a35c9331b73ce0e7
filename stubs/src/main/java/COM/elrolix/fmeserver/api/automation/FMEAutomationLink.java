// Stands in for the core server client API class FMEAutomationLink: a link from one node's port to another's.
package COM.elrolix.fmeserver.api.automation;

import java.util.UUID;

public class FMEAutomationLink implements IFMEAutomationLink {
	private final UUID id_;
	private final UUID fromId_;
	private final UUID toId_;

	public FMEAutomationLink(UUID id, UUID fromId, UUID toId) {
		id_ = id;
		fromId_ = fromId;
		toId_ = toId;
	}

	public UUID getId() {
		return id_;
	}

	public UUID getFromId() {
		return fromId_;
	}

	public UUID getToId() {
		return toId_;
	}
}
