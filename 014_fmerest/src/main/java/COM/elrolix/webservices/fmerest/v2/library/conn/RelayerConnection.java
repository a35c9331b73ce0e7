package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelay;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;

import java.util.List;
import java.util.Map;

/**
 * Adapts the FME Server based IFMERelayManager.
 */
public class RelayerConnection extends AbstractConnection {

	/**
	 * Fetched once from the session at construction; every method uses this relay manager.
	 */
	private final IFMERelayManager relayman;

	public RelayerConnection(IFMEServerSession session) {
		super(session);
		relayman = session.getRelayManager();
	}

	/**
	 * Creates a publication between a publisher and a topic or topics.
	 * 
	 * @param name
	 * @param publisherName
	 * @param topicNames
	 * @return IFMEPublication
	 */
	public IFMEPublication createPublication(String name, String publisherName, List<String> topicNames) {
		// Only builds the publication object; this method does not call addPublication, so
		// addConfiguration is the storing step.
		return relayman.createPublication(name, publisherName, topicNames);
	}

	/**
	 * Updates a publisher.
	 * 
	 * 
	 * @param publisher
	 * @throws FMEServerException
	 */
	public void updatePublisher(IFMEPublisher publisher) throws FMEServerException {
		relayman.updatePublisher(publisher);
	}

	/**
	 * Returns a publisher based on the publisher name
	 * 
	 * 
	 * @param publisherName
	 * @return IFMEPublisher
	 * @throws FMEServerException
	 */
	public IFMEPublisher getPublisher(String publisherName) throws FMEServerException {
		return relayman.getPublisher(publisherName);
	}

	/**
	 * Returns a list of publication objects.
	 * 
	 * 
	 * @param filterParams
	 * @return List<IFMEPublication>
	 * @throws FMEServerException
	 */
	public List<IFMEPublication> getConfigurations(Map<String, String> filterParams) throws FMEServerException {
		// In this class a configuration is a publication; the configuration methods map to the
		// manager's publication calls.
		return relayman.getPublications(filterParams);
	}

	/**
	 * Creates a publisher.
	 * 
	 * @param name
	 * @param displayName
	 * @return IFMEPublisher
	 */
	public IFMEPublisher createPublisher(String name, String displayName) {
		// Builds a publisher only; this method does not call addPublisher.
		return relayman.createPublisher(name, displayName);
	}

	/**
	 * Retrieves the number of configuration objects matching the specified
	 * filter.
	 * 
	 * 
	 * @param filterParams
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumConfigurations(Map<String, String> filterParams) throws FMEServerException {
		return relayman.getNumPublications(filterParams);
	}

	/**
	 * Relays the message contained in the specified relay.
	 * 
	 * 
	 * @param relay
	 * @throws FMEServerException
	 */
	public void relayMessage(IFMERelay relay) throws FMEServerException {
		// Sends a relay built by createRelay; createRelay itself only constructs it and declares
		// no FMEServerException.
		relayman.relayMessage(relay);
	}

	/**
	 * True if a configuration of the given name is found
	 * 
	 * @param configurationId
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean configurationExists(String configurationId) throws FMEServerException {
		return relayman.publicationExists(configurationId);
	}

	/**
	 * Removes a publication configuration.
	 * 
	 * 
	 * @param configurationId
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeConfiguration(String configurationId) throws FMEServerException {
		return relayman.removePublication(configurationId);
	}

	/**
	 * Retrieves the number of publisher objects matching the specified filter.
	 * 
	 * 
	 * @param filterParams
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumPublishers(Map<String, String> filterParams) throws FMEServerException {
		return relayman.getNumPublishers(filterParams);
	}

	/**
	 * Removes the specified named publisher.
	 * 
	 * 
	 * @param publisherName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removePublisher(String publisherName) throws FMEServerException {
		return relayman.removePublisher(publisherName);
	}

	/**
	 * True if a publisher of the given name is found
	 * 
	 * @param publisherName
	 * @return boolean
	 */
	public boolean publisherExists(String publisherName) throws FMEServerException {
		// Publisher lookups, counts and removal are keyed by publisher name.
		return relayman.publisherExists(publisherName);
	}

	/**
	 * Constructs a relay containing an assigned message.
	 * 
	 * @param publisherName
	 * @param message
	 * @return IFMERelay
	 */
	public IFMERelay createRelay(String publisherName, Map<String, String> message) {
		return relayman.createRelay(publisherName, message);
	}

	/**
	 * Returns the publication with the specified name.
	 * 
	 * @param name
	 * @return IFMEPublication
	 */
	public IFMEPublication getConfiguration(String name) throws FMEServerException {
		return relayman.getPublication(name);
	}

	/**
	 * Adds a publication configuration.
	 * 
	 * 
	 * @param configuration
	 * @throws FMEServerException
	 */
	public void addConfiguration(IFMEPublication configuration) throws FMEServerException {
		// Two addConfiguration overloads exist: this one stores a ready IFMEPublication, the
		// Publication overload converts a bean first. Which one runs follows the argument's static
		// type.
		relayman.addPublication(configuration);
	}

	/**
	 * Adds a publisher.
	 * 
	 * 
	 * @param publisher
	 * @throws FMEServerException
	 */
	public void addPublisher(IFMEPublisher publisher) throws FMEServerException {
		relayman.addPublisher(publisher);
	}

	/**
	 * Updates a publication configuration.
	 * 
	 * 
	 * @param configuration
	 * @throws FMEServerException
	 */
	public void updateConfiguration(IFMEPublication configuration) throws FMEServerException {
		// Same overload pattern as addConfiguration: the Publication form converts a bean before
		// updating.
		relayman.updatePublication(configuration);
	}

	/**
	 * Returns a list of publisher objects.
	 * 
	 * 
	 * @param filterParams
	 * @return List<IFMEPublisher>
	 * @throws FMEServerException
	 */
	public List<IFMEPublisher> getPublishers(Map<String, String> filterParams) throws FMEServerException {
		return relayman.getPublishers(filterParams);
	}

	/**
	 * Updates an IFMEPublication.
	 * 
	 * 
	 * @param wrapper
	 * @throws FMEServerException
	 */
	public void updateConfiguration(Publication wrapper) throws FMEServerException {
		// Conversion uses this relay manager and runs first, so if it throws, updatePublication is
		// never called.
		relayman.updatePublication(wrapper.createIFMEConfiguration(relayman));
	}

	/**
	 * Adds a publication configuration.
	 * 
	 * 
	 * @param wrapper
	 * @throws FMEServerException
	 */
	public void addConfiguration(Publication wrapper) throws FMEServerException {
		// Converted with this relay manager before adding; a conversion failure means nothing is
		// added.
		relayman.addPublication(wrapper.createIFMEConfiguration(relayman));
	}

	/**
	 * Performs a test on the specified publication.
	 * 
	 * @param publication
	 * @return IFMEPublicationStatus
	 * @throws FMEServerException
	 */
	public IFMEPublicationStatus testPublication(IFMEPublication publication) throws FMEServerException {
		// Takes an IFMEPublication, so a Publication bean must be converted before it can be
		// tested.
		return relayman.testPublication(publication);
	}

}
