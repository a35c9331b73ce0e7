// Stands in for the core server client API interface IFMEAutomationNodeStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

public interface IFMEAutomationNodeStatus {
	String getMessage();
	IFMEAutomationNodeStatus.Type getType();
	public static enum Type {
		Valid, Invalid, Error
	}
}
