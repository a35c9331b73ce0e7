package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublisherSubscriber;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * abstract object validation suite
 * 
 */
public abstract class AbstractValidators <V extends AbstractValidators>
    extends Validators<V>
{
    /**
     * Set only through constructor(). topicset and assertTopicsExist read it, so a subclass must
     * call constructor before using either.
     */
    private NotifierConnection conn;

    protected void constructor(   NotifierConnection conn   )
    {
        this.conn = conn;
    }

    /**
     * Flags each property on the instance that the publisher or subscriber metadata does not
     * declare. Each one is collected as a dependency problem rather than thrown, so all of them
     * are reported together.
     */
    protected V propset(   AbstractPublisherSubscriber meta,
                        AbstractPublicationSubscription instance   ) throws FMEServerException
        {
            Set<String> setInvalidProps = new HashSet<String>( instance.propertyNames() );
            // Set difference with exact name matching: instance {A, B, C} against meta {A, C}
            // leaves {B}.
            setInvalidProps.removeAll( meta.propertyNames() );
            for ( String sProp : setInvalidProps )
            {
                problems.add( Problem.of(
                    "properties",
                    Reason.dependency,
                    sProp   ));
            }
            // Unchecked cast. It holds only while each subclass names itself as V, as both the
            // notifier and relayer suites do.
            return (V) this;
        }

    /**
     * ensure the topics specified on a publication or subscription exist
     * 
     * @param instance the publication or subscription being validated
     * @return V
     * @throws FMEServerException 
     */
    public V topicset(   AbstractPublicationSubscription instance   ) throws FMEServerException
    {
        // Putting all three lists into one set means a topic named in several lists is reported
        // once.
        Set<String> setInvalidTopics = new HashSet<String>( instance.getTopics() );
        
        // Create list of all unique topics for a publication. 
        setInvalidTopics.addAll( instance.getFailureTopics() );
        setInvalidTopics.addAll( instance.getSuccessTopics() );        
    
        // Removes every topic the notifier currently knows, compared by name. Whatever remains
        // does not exist.
        setInvalidTopics.removeAll(
            new FilteredCollection<String, IFMETopic>( conn.getTopics( null ))
            {
                @Override protected String form(
                    IFMETopic object ) {return object.getName();}
                
            });
        for ( String sTopic : setInvalidTopics )
        {
            problems.add( Problem.of( "topic", Reason.dependency, sTopic   ));
        }
        return (V) this;
    }

    /** Asserts that all of the topics provided actually exist.
     * 
     * @param topics The topic list to verify
     * @param sParamName The field name for the topic list
     * @throws FMEServerException Thrown in a RESTful conflict exception if any of the topics don't exist. 
     */
    public void assertTopicsExist(Collection<String> topics, String sParamName) throws FMEServerException
    {
       // Unlike topicset, this collects the missing names and throws once, so the caller gets all
       // of them in one conflict. An empty collection never throws.
       Set<String> results = new HashSet<String>();
       
       // make sure each of the specified topics exist
       for (String sTopic : topics)
       {
    	   if (!conn.topicExists(sTopic))
    	   {
    		   results.add(sTopic);
    	   }   
       }
       
       if (!results.isEmpty())
       {
    	   throw new ConflictException("Some or all of the topics specified in the request do not exist", 
    			                        sParamName, ResourceCentricResponseNode.Reason.missing, results);
       }
    }
}
