/*
 * Topic is a mutable bean for a notification topic with a name and a description. It is filled
 * either from an IFMETopic or by setters on request data. Request data is checked by validate and
 * turned into a server topic by toOriginal.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "topic")
public class Topic implements IBeanValidator {
	private String name;
	private String description;

	/**
	 * Leaves both fields null for the setters to fill.
	 */
	protected Topic() {
	}

	protected Topic(IFMETopic object) {
		this.name = object.getName();
		this.description = object.getDescription();
	}

	@ApiModelProperty("Unique name of the topic")
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@ApiModelProperty(value = "A human-readable description of the topic", required = true)
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void validate(List<Problem> problems) {
		// Only the name is required: a null or empty name adds a required problem for the name
		// field, while a null description passes.
		if (this.name == null || this.name.isEmpty()) problems.add(Problem.of("name", Reason.required));
	}

	public IFMETopic toOriginal(NotifierConnection conn) {
		// Passes the name and description as held, so a missing name reaches createTopic unchanged
		// unless validate was run first.
		return conn.createTopic(this.name, this.description);
	}

	public static Topic create() {
		return new Topic();
	}

	public static Topic create(IFMETopic topic) {
		// A null topic gives a null bean instead of an exception.
		return topic == null ? null : new Topic(topic);
	}
}
