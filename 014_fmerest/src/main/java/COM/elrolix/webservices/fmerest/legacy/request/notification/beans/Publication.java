/*
 * Carries a publication between the server and a bean that holds a name, a publisher type, topics
 * and a property map. The constructor that takes an IFMEPublication copies the server object's
 * name, publisher name, assigned topics and FMEPUBLISHERDATA properties into the bean.
 * createIFMEConfiguration works the other way: it asks the relay manager for a new publication and
 * fills that publication's data properties from the publisher's schema. Both paths store the
 * server object in original.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublicationSubscription;

import java.util.ArrayList;
import java.util.Collection;

public class Publication extends AbstractPublicationSubscription {
	
	/**
	 * This is the server object this bean was last read from or created. The constructor that
	 * takes only a storage manager leaves it null.
	 */
	private IFMEPublication original;
	public Publication(TemporaryStorageManager storeman) { super(storeman); }
	/**
	 * The topics go into a fresh ArrayList, so later changes to the passed collection do not reach
	 * the bean.
	 */
	private Publication(TemporaryStorageManager storeman, String name, String type, Collection<String> topics, PropertyMap props) { 
		super(storeman, props, type); 
		setName(name);
		setTopics(new ArrayList<String>(topics));
	}
	public Publication(TemporaryStorageManager storeman, IFMEPublication config) {
		// form turns each assigned topic into a new String. original can only be set after
		// this(...) returns, because the delegating call must come first.
		this(storeman, 
				config.getName(), 
				config.getPublisherName(),
				new FilteredCollection<String, String>(config.getAssignedTopics()) { protected String form(String object) { return new String(object);}}, 
				createMap(config.getPropertyAccessor(), "FMEPUBLISHERDATA"));
		original = config;
	}
	public void cloakPasswords(IFMERelayManager manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}
	public String getPublisherName() {
		return getType(); // PublicationSubscription getters/setters
	}
	public void setPublisherName(String sName) {
		super.setType(sName); // PublicationSubscription getters/setters
	}
	public static Publication from(IFMEPublication config, TemporaryStorageManager storeman) {
		return new Publication(storeman, config);
	}
	/**
	 * The bean is built and cloakPasswords runs on it before it is returned. If cloaking throws an
	 * FMEServerException, the exception propagates and no bean is returned.
	 */
	public static Publication cloak(TemporaryStorageManager storeman, IFMERelayManager manager, IFMEPublication config) throws FMEServerException {
		Publication publication = new Publication(storeman, config);
		publication.cloakPasswords(manager);
		return publication;
	}
	public IFMEPublication createIFMEConfiguration(IFMERelayManager relayman) throws FMEServerException {
		// The type is the publisher name, and the lookup below uses it again to find that
		// publisher.
		IFMEPublication conf = relayman.createPublication(getName(), getType(), new ArrayList<String>(getTopics()));
		IFMEPublisher publisher = relayman.getPublisher(getType());
		// If no publisher has that name, no properties are copied into the new publication.
		// Otherwise the publisher's FMEPUBLISHERSCHEMA section is the source and the new
		// FMEPUBLISHERDATA section is the target.
		if(publisher != null) {
			IFMEPropertyAccessor paSrc = publisher.getPropertyAccessor();
			IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
			copyProperties(paSrc, "FMEPUBLISHERSCHEMA", paDest, "FMEPUBLISHERDATA");
		}
		original = conf;
		return conf;
	}
}
