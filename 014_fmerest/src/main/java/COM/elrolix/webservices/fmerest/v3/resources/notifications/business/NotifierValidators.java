/*
 * Validates a subscription for each request: propset requires a subscriber name and looks that
 * subscriber up through the injected notifier connection. It records unknown properties or a
 * missing subscriber as problems, then lets the subscription check its own specific properties.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscriber;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;

import com.sun.jersey.spi.resource.PerRequest;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Context;

/**
 * notifier validation suite
 * 
 */
@PerRequest
public class NotifierValidators
    extends AbstractValidators<NotifierValidators>
{
	@Context
    private NotifierConnection conn;
	
	/**
	 * Runs after injection so the parent receives the same notifier connection; without it the
	 * inherited topic checks would work on a null connection.
	 */
	@PostConstruct
    void constructor()
    {
        super.constructor( conn );
    }

    /**
     * ensure the subscriber exists and all specified subscription properties
     * are valid
     * 
     * @param subscription the subscription instance
     * @return this validator
     * @throws FMEServerException
     */
    public NotifierValidators propset(   Subscription subscription   ) throws FMEServerException
    {
        String sSubscrName = subscription.getSubscriberName();
        if ( sSubscrName == null || sSubscrName.isEmpty() )
        {
            // A blank name stops validation at once, whereas the later faults are collected in
            // problems and returned with this validator.
            throw new IllegalParameterException(   "Subscriber is required", "subscriberName"   );
        }
        
        Subscriber meta = Subscriber.create(conn.getSubscriber(   sSubscrName   ));
        if (    meta != null   )
        {
            super.propset(   meta, subscription   );
        }
        else
        {
            problems.add( Problem.of( "subscriberName", Reason.dependency, sSubscrName   ));
        }
        
        // Runs whether or not the subscriber was found.
        subscription.validateSubscriptionSpecificProperties(conn);

        return this;
    }
}
