// Stands in for the core server's notification store: topics, subscribers (protocols) and subscriptions.
package COM.elrolix.fmeserver.standin.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The records of notifications. It starts with the topics the web services name by default
 * (SAMPLE_TOPIC, DATADOWNLOAD_ASYNC_JOB_SUCCESS/FAILURE, MIGRATION_ASYNC_JOB_SUCCESS/FAILURE),
 * owned by the administrator, and with the subscribers, the protocols a subscription delivers by:
 * "email" (an e-mail, written to the outbox of records.Mail), "workspace" (runs a workspace) and
 * "http" (posts the message; an https URL is trusted by the certificates of the uploaded file
 * CA_CERTIFICATE, when one is given). A subscriber's schema is its FMESUBSCRIBERSCHEMA properties, each
 * with its default value and the GUI attributes gui_type, gui_flags, gui_label, gui_param and
 * fme_global_id (its place).
 */
public class NotificationStore {
	static final String kSchema = "FMESUBSCRIBERSCHEMA";

	final Map<String, NotificationRecords.Topic> topics_ = new LinkedHashMap<String, NotificationRecords.Topic>();
	final Map<String, NotificationRecords.Subscriber> subscribers_ = new LinkedHashMap<String, NotificationRecords.Subscriber>();
	final Map<String, NotificationRecords.Subscription> subscriptions_ = new LinkedHashMap<String, NotificationRecords.Subscription>();

	public NotificationStore() {
		String admin = StandInState.get().getSetting("admin.userName");
		topic("SAMPLE_TOPIC", "A topic to try notifications with", admin);
		topic("DATADOWNLOAD_ASYNC_JOB_SUCCESS", "Data download jobs that succeeded", admin);
		topic("DATADOWNLOAD_ASYNC_JOB_FAILURE", "Data download jobs that failed", admin);
		topic("MIGRATION_ASYNC_JOB_SUCCESS", "Configuration backups and restores that succeeded", admin);
		topic("MIGRATION_ASYNC_JOB_FAILURE", "Configuration backups and restores that failed", admin);

		FMEPropertyAccessor email = new FMEPropertyAccessor();
		schema(email, "EMAIL_TO", "", "TEXT", false, "The recipients, comma separated");
		schema(email, "EMAIL_FROM", "", "TEXT", true, "The sender");
		schema(email, "EMAIL_SUBJECT", "Notification", "TEXT", true, "The subject");
		schema(email, "SMTP_SERVER", "", "TEXT", true, "The SMTP server");
		schema(email, "SMTP_SERVER_PORT", "25", "TEXT", true, "The SMTP server's port");
		schema(email, "SMTP_SERVER_ACCOUNT", "", "TEXT", true, "The account on the SMTP server");
		schema(email, "SMTP_SERVER_PASSWORD", "", "PASSWORD", true, "The account's password");
		schema(email, "SMTP_SERVER_SECURITY", "NONE", "TEXT", true, "NONE, SSL or STARTTLS");
		subscribers_.put("email", new NotificationRecords.Subscriber("email", "Email", email));

		FMEPropertyAccessor workspace = new FMEPropertyAccessor();
		schema(workspace, "REPOSITORY", "", "TEXT", false, "The repository of the workspace");
		schema(workspace, "WORKSPACE", "", "TEXT", false, "The workspace to run");
		// their values are kept in the categories FMEPUBPARAMDATA and FMETMDIRECTIVES
		schema(workspace, "PUB_PARAMS", "", "TEXT", true, "The published parameters of the job");
		schema(workspace, "TM_DIRECTIVES", "", "TEXT", true, "The transformation manager directives of the job");
		subscribers_.put("workspace", new NotificationRecords.Subscriber("workspace", "Run a Workspace", workspace));

		FMEPropertyAccessor http = new FMEPropertyAccessor();
		schema(http, "URL", "", "TEXT", false, "The URL the message is posted to");
		schema(http, "CA_CERTIFICATE", "", "FILE_UPLOAD", true, "A PEM file of the certificate authorities an https URL is trusted by");
		subscribers_.put("http", new NotificationRecords.Subscriber("http", "HTTP Post", http));
	}

	private void topic(String name, String description, String owner) {
		topics_.put(name, new NotificationRecords.Topic(name, description, owner, true));
	}

	/** A setting of a subscriber: its default value and GUI attributes (type, OPTIONAL or REQUIRED, label, order). */
	private static void schema(FMEPropertyAccessor schema, String name, String value, String guiType, boolean optional, String label) {
		schema.setProperty(kSchema, name, value);
		IFMEProperty prop = schema.getPropertyObject(kSchema, name);
		prop.setAttribute("gui_type", guiType);
		prop.setAttribute("gui_flags", optional ? "OPTIONAL" : "REQUIRED");
		prop.setAttribute("gui_label", label);
		prop.setAttribute("gui_param", "");
		prop.setAttribute("fme_global_id", Integer.toString(schema.getAllPropertyObjects(kSchema).size()));
	}

	synchronized List<NotificationRecords.Subscription> subscriptions() {
		return new ArrayList<NotificationRecords.Subscription>(subscriptions_.values());
	}
}
