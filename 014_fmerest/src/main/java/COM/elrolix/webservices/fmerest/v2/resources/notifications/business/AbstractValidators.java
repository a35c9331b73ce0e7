package COM.elrolix.webservices.fmerest.v2.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublisherSubscriber;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for the per-request validators. Each check either adds to problems or throws, then returns
 * this cast to V so checks chain on the concrete subclass.
 */
public abstract class AbstractValidators<V extends AbstractValidators> extends Validators<V> {

	private NotifierConnection conn;

	/**
	 * Subclasses call this from their PostConstruct hook with their injected connection. Until
	 * then conn is null, and topicset and assertTopicsExist cannot run.
	 */
	protected void constructor(NotifierConnection conn) {
		this.conn = conn;
	}
	
/**
 * Ensures all of the AbstractPublicationSubscription's properties/parameters
 * are known to the PublisherSubscriber
 *
 * @throws	FMEServerException	thrown by any FMEServer operation; the response
 *					message will depend on the exception.
 */
	protected V propset(AbstractPublisherSubscriber meta, AbstractPublicationSubscription instance) 
		throws FMEServerException {

		// Works on a copy, so removeAll never touches the instance's names. What remains is
		// unknown to meta; e.g. instance {a,b} minus meta {a} reports b.
		Set<String>	setInvalidProps	= new HashSet<String>(instance.propertyNames());
		setInvalidProps.removeAll(meta.propertyNames());
			for (String sProp : setInvalidProps) {
		problems.add( Problem.of("properties", Reason.dependency, sProp) );
			}

		return (V)this;
	}

/**
 * Ensures all of the AbstractPublicationSubscription's property/parameter sets (i.e. 
 * topic, failureTopic, successTopic) reference valid topics on the FMEServer.
 *
 * @throws	FMEServerException	thrown by any FMEServer operation; the response
 *					message will depend on the exception.
 */
	public V topicset(AbstractPublicationSubscription instance) 
		throws FMEServerException {

		// Topics from all three lists are merged into one set, so a name used in several lists is
		// reported once.
		Set<String>	setInvalidTopics	= new HashSet<String>(instance.getTopics());
		setInvalidTopics.addAll(instance.getFailureTopics());
		setInvalidTopics.addAll(instance.getSuccessTopics());
		
		// Server topics are matched by name; form maps each IFMETopic to getName().
		setInvalidTopics.removeAll( new FilteredCollection<String,IFMETopic>(conn.getTopics(null)){
			@Override
			protected String form(IFMETopic object) {
				return object.getName();
			}
		});

		for (String sTopic : setInvalidTopics) {
			problems.add( Problem.of("topic", Reason.dependency, sTopic) );
		}

		return (V)this;
	}

	/**
	 * Unlike topicset, this throws one ConflictException listing every missing topic. It makes one
	 * server call per topic, and an empty collection passes.
	 */
	public void assertTopicsExist(Collection<String> topics, String sParamName) throws FMEServerException {
		// @todo: all 3 of these methods (and associated calls to conn interface) can is 
		// common and can be extracted
		Set<String>	results	= new HashSet<String>();
		for (String sTopic : topics) {
			if (!conn.topicExists(sTopic))
				results.add(sTopic); 
		}
		
		// report missing topics
		if (!results.isEmpty()) {
			// @todo: microtranslatable
			throw new ConflictException(
					"Some or all of the topics specified in the request do not exist", 
					sParamName, ResourceCentricResponseNode.Reason.missing, results);
		}
	}

}
