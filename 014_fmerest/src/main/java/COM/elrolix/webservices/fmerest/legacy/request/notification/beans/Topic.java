/*
 * A notification topic bean holding a name and a description, filled either by setters or once
 * from an IFMETopic. Its only validation rule is that the name must be present.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;

import java.util.List;

/**
 * A notification topic: its name and description.
 */
public class Topic implements IBeanValidator {
	private String name_;
	private String description_;

	public Topic() {
	}

	/**
	 * Reads the name and description once, at construction. Later changes to the topic are not
	 * seen by this bean.
	 */
	public Topic(IFMETopic topic) {
		name_ = topic.getName();
		description_ = topic.getDescription();
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public String getDescription() {
		return description_;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	/**
	 * Problems are appended to the caller's list rather than thrown. An absent description is
	 * never a problem.
	 */
	@Override
	public void validate(List<Problem> problems) {
		// An empty name counts as missing, the same as null.
		if ((name_ == null) || (name_.isEmpty())) {
			problems.add(Problem.of("name", Reason.missing));
		}
	}
}
