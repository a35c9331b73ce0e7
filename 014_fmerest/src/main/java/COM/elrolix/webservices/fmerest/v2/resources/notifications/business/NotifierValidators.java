package COM.elrolix.webservices.fmerest.v2.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscriber;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

import com.sun.jersey.spi.resource.PerRequest;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

/**
 * Ensures criteria/rules specified by composition of validation methods
 * 
 * Delegates underlying logic to encapsulate logic pertinent to layers themselves (dependency injected classes) 
 */
@PerRequest
public class NotifierValidators extends AbstractValidators<NotifierValidators> {

	@Context
	private NotifierConnection conn;
	
	/**
	 * Runs after injection and passes the notifier connection to the base class for its topic
	 * checks.
	 */
	@PostConstruct
	void constructor() {
		super.constructor(this.conn);
	}


	/**
	 * Ensures all of the Subscription's properties/parameters are known
	 * to its Subscriber
	 *
	 * @throws	FMEServerException	thrown by any FMEServer operation; the response
	 *					message will depend on the exception.
	 */
		public NotifierValidators propset(Subscription subscription) 
			throws FMEServerException {

			// A null or empty subscriber name throws at once, because properties cannot be checked
			// without a subscriber.
			String	sSubscrName	= subscription.getSubscriberName();
			if (sSubscrName == null || sSubscrName.isEmpty()) {
				// @todo: microtranslatable
				throw new IllegalParameterException("Subscriber is required", "subscriberName");
			}

			Subscriber	meta	= Subscriber.create(this.conn.getSubscriber(sSubscrName));
			// Without a Subscriber for the name, the name itself is recorded as a dependency
			// problem and the properties are not checked.
			if (meta != null) {
				super.propset(meta, subscription);
			} else {
				problems.add( Problem.of("subscriberName", Reason.dependency, sSubscrName) );
			}

			return this;
		}

		/**
		 * Rejects subscriptions to the workspace subscriber, which this API version does not support.
		 * 
		 * @throws	FMEServerException	thrown by any FMEServer operation; the response
		 *					message will depend on the exception.
		 */
		public NotifierValidators workspaceSubscriberNotAllowed(Subscription subscription) 
				throws FMEServerException {

				String	subscriberName = subscription.getSubscriberName();
				// The match ignores case, so "Workspace" is rejected too. A null name passes here
				// and is left to propset.
				if(subscriberName!=null && subscriberName.equalsIgnoreCase("workspace")) {
					throw new IllegalParameterException("Workspace subscriber is not supported in this API version.", "subscriberName");
				}

				return this;
			}
}
