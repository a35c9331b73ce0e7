/*
 * Read-write publication bean that moves publication data between a server IFMEPublication and its
 * REST form. Reading goes through the config constructor, which copies the name, publisher type,
 * three topic sets and publisher data properties into the base bean; create wraps the config as it
 * is, while cloaked also blanks passwords. Writing goes the other way in createIFMEConfiguration,
 * which asks the relay manager for a new publication and fills it from the bean. The original
 * field links the bean to its server object and is set only by those two paths, which getOriginal
 * relies on.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Represents a publication in read-write form.
 */
@Marshal(name = "publication")
public class Publication extends AbstractPublicationSubscription {

	/**
	 * Server object this bean wraps; it stays null for beans built with the storage-manager-only
	 * constructor until createIFMEConfiguration runs.
	 */
	protected IFMEPublication  original;

	public Publication(TempStoreManager storeman) {
		super(storeman);
	}

	/**
	 * Each topic collection is copied into a new list and stored through a setter that replaces
	 * the set's contents, so the bean keeps no reference to the caller's collections.
	 */
	protected Publication(TempStoreManager storeman, String name, String type, 
	        Collection<String> topics, Collection<String> stopics, Collection<String> ftopics, 
	        Map<String, Object> map) {
		super(storeman, map, type);
        setName(name);
        setTopics(new ArrayList<String>(topics));
        setSuccessTopics(new ArrayList<String>(stopics));
        setFailureTopics(new ArrayList<String>(ftopics));
	}

	protected Publication(TempStoreManager storeman, IFMEPublication config) {
		// Each topic collection is wrapped in an anonymous FilteredCollection whose form returns a
		// new String per element; the property map comes from the publisher's FMEPUBLISHERDATA
		// sub-map, with list-box values split into lists by createMap.
		this(storeman, config.getName(), config.getPublisherName(),
                new FilteredCollection<String, String>(config.getAssignedTopics()) {
                    @Override
                    protected String form(String object) {
                        return new String(object);
                    }
                },
                new FilteredCollection<String, String>(config.getTopicsToNotifyOnSuccess()) {
                    @Override
                    protected String form(String object) {
                        return new String(object);
                    }
                },
                new FilteredCollection<String, String>(config.getTopicsToNotifyOnFailure()) {
                    @Override
                    protected String form(String object) {
                        return new String(object);
                    }
                },
		        createMap(config.getPublisherName(), config.getPropertyAccessor(), "FMEPUBLISHERDATA"));
		// Assigned after this(...) because Java allows no statement before that call; getOriginal
		// depends on this assignment.
		original = config;
	}

	/**
	 * Hidden from marshaling; it throws instead of returning null, so a bean built by a client
	 * without a server object fails at once.
	 */
	@Hide
	public IFMEPublication getOriginal() {
		if (original == null) {
			throw new IllegalStateException("Object is not a wrapper of an original object");
		}
		return(original);
	}

	@Override
	public void cloakPasswords(RelayerConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}
	
	@ApiModelProperty(value = "The communication protocol used for the publication.", required = true)
	public String getPublisherName() {
		// The publisher name is stored in the base type field, so this getter and setPublisherName
		// expose that field under another property name.
		return(getType());
	}

	public void setPublisherName(String sName) {
		super.setType(sName);
	}

	public static Publication create(IFMEPublication config, TempStoreManager storeman) {
		return(config == null ? null : new Publication(storeman, config));
	}

	public static Publication cloaked(TempStoreManager storeman, RelayerConnection manager, IFMEPublication config) throws FMEServerException {
	   if (config != null) {
	        Publication publication = new Publication(storeman, config);
	        publication.cloakPasswords(manager);
	        return publication;
	   }
	   else {
	       return null;
	   }
	}

	/**
	 * Public entry point with the same effect as cloakPasswords: it blanks the bean's values for
	 * properties that the publisher schema marks as passwords.
	 */
	public void cloak(RelayerConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}

    /**
     * Builds the server publication from the bean: the name, type and assigned topics go to
     * createPublication, then the success and failure topics are set. If the relay manager knows a
     * publisher for this type, each schema property is copied into FMEPUBLISHERDATA, with bean
     * values taking precedence over schema defaults. Setting original afterwards makes getOriginal
     * return the new config.
     */
    public IFMEPublication createIFMEConfiguration(IFMERelayManager relayman) throws FMEServerException {
        IFMEPublication conf = relayman.createPublication(getName(), getType(), 
                new ArrayList<String>(getTopics()));
        conf.setTopicsToNotifyOnFailure(new ArrayList<String>(getFailureTopics()));
        conf.setTopicsToNotifyOnSuccess(new ArrayList<String>(getSuccessTopics()));

        IFMEPublisher publisher = relayman.getPublisher(getType());
        if (publisher != null) {
            IFMEPropertyAccessor paSrc = publisher.getPropertyAccessor();
            IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
            copyProperties(paSrc, "FMEPUBLISHERSCHEMA", paDest, "FMEPUBLISHERDATA");
        }
        
        original = conf;
        return conf;
    }
}
// vim: set ts=3 sts=0:
