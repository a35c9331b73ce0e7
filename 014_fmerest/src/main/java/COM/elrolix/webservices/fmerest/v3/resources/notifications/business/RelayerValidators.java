/*
 * Validates a publication for each request, mirroring the subscription checks: propset requires a
 * publisher name, looks the publisher up through the relayer connection and records unknown
 * properties or a missing publisher as problems.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publisher;

import com.sun.jersey.spi.resource.PerRequest;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

@PerRequest
public class RelayerValidators
	extends AbstractValidators<RelayerValidators>
{
	@Context
    private RelayerConnection conn;

	@Context
    private NotifierConnection nconn;
	
	/**
	 * The parent gets the notifier connection, not the relayer one, because the inherited topic
	 * checks call getTopics and topicExists on a NotifierConnection; the relayer connection is
	 * used only for the publisher lookup.
	 */
	@PostConstruct
    void constructor()
    {
        super.constructor(   nconn   );
    }
	
	/**
     * ensure the publisher exists and all specified publication properties
     * are valid
     * 
     * @param publication the publication
     * @return this validator
     * @throws FMEServerException
     */
    public RelayerValidators propset(   Publication publication   ) throws FMEServerException
    {
        String sPubrName = publication.getPublisherName();
        if ( sPubrName == null || sPubrName.isEmpty() )
        {
            throw new IllegalParameterException(   "Publisher is required", "publisherName"   );
        }
        
        Publisher meta = Publisher.create(conn.getPublisher(   sPubrName   ));
        if (    meta != null   )
        {
            super.propset(   meta, publication   );
        }
        else
        {
            // The missing publisher is recorded rather than thrown, so further checks chained on
            // this validator can still add their problems.
            problems.add(Problem.of( "publisherName",Reason.dependency,sPubrName));
        }

        return this;
    }
}
