package COM.elrolix.webservices.fmerest.v2.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publisher;

import com.sun.jersey.spi.resource.PerRequest;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

/**
 * Ensures criteria/rules specified by composition of validation methods
 * 
 * Delegates underlying logic to encapsulate logic pertinent to layers themselves (dependency injected classes) 
 */
@PerRequest
public class RelayerValidators extends AbstractValidators<RelayerValidators> {

	@Context
	private RelayerConnection conn;
	
	@Context 
	private NotifierConnection nconn;
	
	/**
	 * Topics are checked through the notifier connection, not the relayer one. conn only looks up
	 * publishers.
	 */
	@PostConstruct
	void constructor() {
		super.constructor(this.nconn);
	}


	/**
	 * Ensures all of the Publication's properties/parameters are known
	 * to its Publisher
	 *
	 * @throws	FMEServerException	thrown by any FMEServer operation; the response
	 *					message will depend on the exception.
	 */
		public RelayerValidators propset(Publication publication) 
			throws FMEServerException {

			String	sPubrName	= publication.getPublisherName();
			// A null or empty publisher name throws at once, because properties cannot be checked
			// without a publisher.
			if (sPubrName == null  ||  sPubrName.isEmpty()) {
				// @todo: microtranslatable
				throw new IllegalParameterException("Publisher is required", "publisherName");
			}

			Publisher meta = Publisher.create(this.conn.getPublisher(sPubrName));
			// Without a Publisher for the name, the name itself is recorded as a dependency
			// problem and the properties are not checked.
			if (meta != null) {
				super.propset(meta, publication);
			} else {
				problems.add( Problem.of("publisherName", Reason.dependency, sPubrName) );
			}

			return this;
		}

}
