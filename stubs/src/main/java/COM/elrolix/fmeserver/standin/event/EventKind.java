// Stands in for the core server's kinds of system event: those the stand-in's own areas report.
package COM.elrolix.fmeserver.standin.event;

/**
 * The system events the stand-in reports, each with its title, description, the header keys its
 * message carries and the topic it is published to (SYSTEM_EVENT_ and its name).
 */
public enum EventKind {
	PASSWORD_RESET_REQUESTED("Password reset requested", "A password-reset e-mail was sent to a user", "user", "The user whose password is to be reset"),
	ENCRYPTION_KEY_CHANGED("Encryption key changed", "An encryption key was generated, uploaded or reset", "action", "generate, upload or reset", "key", "The name of the key that encrypts now"),
	RESOURCE_CONNECTION_CHANGED("Resource connection changed", "A shared resource was added, updated or removed", "action", "add, update or remove", "name", "The name of the shared resource", "user", "The user who changed it"),
	MIGRATION_TASK_COMPLETED("Migration task completed", "A configuration backup or restore finished", "id", "The migration task's id", "type", "EXPORT or IMPORT", "status", "SUCCESS or FAILED", "user", "The user who ran it");

	final String title_;
	final String description_;
	final String[] keys_;

	EventKind(String title, String description, String... keys) {
		title_ = title;
		description_ = description;
		keys_ = keys;
	}

	String topic() {
		return "SYSTEM_EVENT_" + name();
	}
}
