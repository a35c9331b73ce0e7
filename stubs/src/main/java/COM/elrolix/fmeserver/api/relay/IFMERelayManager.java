// Stands in for the core server client API interface IFMERelayManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.relay;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMERelayManager {
	void addPublication(IFMEPublication configuration) throws FMEServerException;
	void addPublisher(IFMEPublisher publisher) throws FMEServerException;
	IFMEPublication createPublication(String name, String publisherName, List<String> topics);
	IFMEPublisher createPublisher(String name, String displayName);
	IFMERelay createRelay(String publisherName, Map<String,String> message);
	long getNumPublications(Map<String,String> filterParams) throws FMEServerException;
	long getNumPublicationsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	long getNumPublishers(Map<String,String> filterParams) throws FMEServerException;
	IFMEPublication getPublication(String publicationName) throws FMEServerException;
	List<IFMEPublication> getPublications(Map<String,String> filterParams) throws FMEServerException;
	List<IFMEPublication> getPublicationsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	IFMEPublisher getPublisher(String type) throws FMEServerException;
	List<IFMEPublisher> getPublishers(Map<String,String> filterParams) throws FMEServerException;
	boolean publicationExists(String publicationName) throws FMEServerException;
	boolean publisherExists(String publisherName) throws FMEServerException;
	void relayMessage(IFMERelay relay) throws FMEServerException;
	boolean removePublication(String configurationId) throws FMEServerException;
	boolean removePublisher(String publisherName) throws FMEServerException;
	IFMEPublicationStatus testPublication(IFMEPublication publication) throws FMEServerException;
	void updatePublication(IFMEPublication configuration) throws FMEServerException;
	void updatePublisher(IFMEPublisher publisher) throws FMEServerException;
}
