// Stands in for the core server's publication: which publisher's messages go to which topics, with its properties.
package COM.elrolix.fmeserver.standin.relay;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;

public class StandInPublication implements IFMEPublication {
	final String name_;
	final String publisherName_;
	String owner_;
	boolean isShareable_ = true;
	final List<String> topics_ = new ArrayList<String>();
	final List<String> successTopics_ = new ArrayList<String>();
	final List<String> failureTopics_ = new ArrayList<String>();
	FMEPropertyAccessor properties_ = new FMEPropertyAccessor();

	StandInPublication(String name, String publisherName, List<String> topics) {
		name_ = name;
		publisherName_ = publisherName;
		if (topics != null) {
			topics_.addAll(topics);
		}
	}

	StandInPublication copy() {
		StandInPublication copy = new StandInPublication(name_, publisherName_, topics_);
		copy.owner_ = owner_;
		copy.isShareable_ = isShareable_;
		copy.successTopics_.addAll(successTopics_);
		copy.failureTopics_.addAll(failureTopics_);
		copy.properties_ = FMEPropertyAccessor.copy(properties_);
		return copy;
	}

	/** The stored form of a publication the caller gives. */
	static StandInPublication of(IFMEPublication given) {
		StandInPublication stored = new StandInPublication(given.getName(), given.getPublisherName(), given.getAssignedTopics());
		stored.owner_ = given.getOwner();
		stored.isShareable_ = given.isShareable();
		stored.successTopics_.addAll(given.getTopicsToNotifyOnSuccess());
		stored.failureTopics_.addAll(given.getTopicsToNotifyOnFailure());
		stored.properties_ = FMEPropertyAccessor.copy(given.getPropertyAccessor());
		return stored;
	}

	public String getName() {
		return name_;
	}

	public String getPublisherName() {
		return publisherName_;
	}

	public String getOwner() {
		return owner_;
	}

	public boolean isShareable() {
		return isShareable_;
	}

	public IFMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	public List<String> getAssignedTopics() {
		return new ArrayList<String>(topics_);
	}

	public void setAssignedTopics(ArrayList<String> topics) {
		topics_.clear();
		if (topics != null) {
			topics_.addAll(topics);
		}
	}

	public List<String> getTopicsToNotifyOnSuccess() {
		return new ArrayList<String>(successTopics_);
	}

	public void setTopicsToNotifyOnSuccess(ArrayList<String> topics) {
		successTopics_.clear();
		if (topics != null) {
			successTopics_.addAll(topics);
		}
	}

	public List<String> getTopicsToNotifyOnFailure() {
		return new ArrayList<String>(failureTopics_);
	}

	public void setTopicsToNotifyOnFailure(ArrayList<String> topics) {
		failureTopics_.clear();
		if (topics != null) {
			failureTopics_.addAll(topics);
		}
	}
}
