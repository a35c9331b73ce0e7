/*
 * Gives the REST publication resources access to one session's relay manager. The manager is read
 * once in the constructor, and every method forwards to it unchanged. Publications are called
 * configurations here, so each Configuration method maps to the matching Publication method.
 * Methods that accept a Publication bean first convert it into the manager's type with
 * createIFMEConfiguration(relayman).
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublicationStatus;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;

import java.util.List;
import java.util.Map;

/**
 * Relayer Connection
 */
public class RelayerConnection extends AbstractConnection 
{
    /**
     * Set once from the session and never reassigned. A null session fails with a
     * NullPointerException at the constructor's read.
     */
    private final IFMERelayManager relayman;
    /**
     * Relayer Connection
     * @param session
     */
    public RelayerConnection(IFMEServerSession session) 
    {
        super(session);
        relayman = session.getRelayManager();
    }
    
    public IFMEPublisher getPublisher(String publisherName) throws FMEServerException
    {
        return relayman.getPublisher(publisherName);
    }
    
    /**
     * Lists publications using a directives map. The owned variant below adds an owner name in
     * front of the same map.
     */
    public List<IFMEPublication> getConfigurations(
            Map<String, String> directives) throws FMEServerException
    {
        return relayman.getPublications(directives);
    }
    
    public List<IFMEPublication> getConfigurationsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        return relayman.getPublicationsOwned(owner, directives);
    }
    
    public long getNumConfigurations(Map<String, String>
            directives) throws FMEServerException
    {
        return relayman.getNumPublications(directives);
    }
    
    public long getNumConfigurationsOwned(String owner,
            Map<String, String> directives) throws FMEServerException
    {
        return relayman.getNumPublicationsOwned(owner, directives);
    }
    
    public boolean configurationExists(String configName) throws FMEServerException
    {
        return relayman.publicationExists(configName);
    }
    
    public boolean removeConfiguration(
            String configurationName) throws FMEServerException
    {
        return relayman.removePublication(configurationName);
    }
    
    public long getNumPublishers(Map<String, String> directives)
            throws FMEServerException
    {
        return relayman.getNumPublishers(directives);
    }
    
    public boolean publisherExists(String publisherName)
            throws FMEServerException
    {
        return relayman.publisherExists(publisherName);
    }
    
    public IFMEPublication getConfiguration(String configName)
            throws FMEServerException
    {
        return relayman.getPublication(configName);
    }
    
    /**
     * One of two updateConfiguration overloads, chosen by the argument's compile-time type. This
     * one forwards an IFMEPublication unchanged; the other converts a Publication bean first.
     */
    public void updateConfiguration(IFMEPublication configuration)
            throws FMEServerException
    {
        relayman.updatePublication(configuration);
    }
    
    public List<IFMEPublisher> getPublishers(Map<String, String> directives)
            throws FMEServerException
    {
        return relayman.getPublishers(directives);
    }
    
    public void updateConfiguration(Publication publication)
            throws FMEServerException
    {
        // Converts the bean against this manager; a null publication throws a NullPointerException
        // before the manager is called.
        relayman.updatePublication(publication.createIFMEConfiguration(relayman));
    }
    
    public void addConfiguration(Publication publication)
            throws FMEServerException
    {
        // Adding accepts only the bean form, unlike update, which also takes an IFMEPublication.
        relayman.addPublication(publication.createIFMEConfiguration(relayman));
    }
   
    
    public IFMEPublicationStatus testPublication(Publication
            publication) throws FMEServerException
    {
        // Converts like add and update but calls only testPublication, so this path adds nothing
        // through addPublication.
        return relayman.testPublication(publication.createIFMEConfiguration(relayman));
    }
}
