/*
 * Publication is a marshallable bean for one relay publication that moves data both ways between
 * the server's IFMEPublication and the REST layer. Reading goes through create or cloaked. Both
 * run the config-based constructor, which copies the name, the publisher type, the three topic
 * lists and the FMEPUBLISHERDATA properties; cloaked then also runs the inherited cloakPasswords
 * step. Writing goes through createIFMEConfiguration, which builds a new IFMEPublication from the
 * bean's fields and the publisher's schema. The original field ties the bean to its server object
 * and is what getOriginal returns.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "publication")
public class Publication extends AbstractPublicationSubscription {
	/**
	 * Null for beans built by the storeman-only constructor until createIFMEConfiguration sets it;
	 * the config-based constructor sets it at once.
	 */
	private IFMEPublication original;

	public Publication(TTLTempStoreManager storeman) {
		super(storeman);
	}

	/**
	 * Copies each topic collection into a new ArrayList, so later changes to the caller's
	 * collections do not reach the bean; a null collection makes the ArrayList constructor throw
	 * NullPointerException.
	 */
	protected Publication(TTLTempStoreManager storeman, String name, String type, Collection<String> topics, Collection<String> stopics,
		Collection<String> ftopics, AbstractPublicationSubscription.PropertyMap map) {
		super(storeman, map, type);
		setName(name);
		setTopics(new ArrayList<String>(topics));
		setSuccessTopics(new ArrayList<String>(stopics));
		setFailureTopics(new ArrayList<String>(ftopics));
	}

	@SuppressWarnings("deprecation")
	protected Publication(TTLTempStoreManager storeman, final IFMEPublication config) {
		// The publisher name becomes the inherited type, and each topic list is mapped element by
		// element to new String copies before the delegating constructor copies them again into
		// lists.
		this(storeman, config.getName(), config.getPublisherName(),
			new FilteredCollection<String, String>(config.getAssignedTopics()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, new FilteredCollection<String, String>(config.getTopicsToNotifyOnSuccess()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, new FilteredCollection<String, String>(config.getTopicsToNotifyOnFailure()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, createMap(config.getPropertyAccessor(), "FMEPUBLISHERDATA"));
		this.original = config;
	}

	@Hide
	public IFMEPublication getOriginal() {
		// Throws for a bean built from request data until createIFMEConfiguration has stored the
		// configuration it created.
		if (this.original == null) throw new IllegalStateException("Object is not a wrapper of an original object");
		return this.original;
	}

	@Override
	public void cloakPasswords(RelayerConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}

	@ApiModelProperty(value = "The communication protocol used for the publication.", required = true)
	public String getPublisherName() {
		return getType();
	}

	public void setPublisherName(String sName) {
		super.setType(sName);
	}

	public static Publication create(IFMEPublication config, TTLTempStoreManager storeman) {
		// A null configuration gives a null bean instead of an exception.
		return config == null ? null : new Publication(storeman, config);
	}

	/**
	 * Same construction as create, followed by the cloakPasswords step; exceptions from that step
	 * reach the caller.
	 */
	public static Publication cloaked(TTLTempStoreManager storeman, RelayerConnection manager, IFMEPublication config) throws FMEServerException {
		if (config != null) {
			Publication publication = new Publication(storeman, config);
			publication.cloakPasswords(manager);
			return publication;
		} else {
			return null;
		}
	}

	public void cloak(RelayerConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}

	@SuppressWarnings("deprecation")
	public IFMEPublication createIFMEConfiguration(IFMERelayManager relayman) throws FMEServerException {
		// The name, type and assigned topics go into createPublication; the failure and success
		// lists are set on the result afterwards, each as a fresh ArrayList.
		IFMEPublication conf = relayman.createPublication(getName(), getType(), new ArrayList<String>(getTopics()));
		conf.setTopicsToNotifyOnFailure(new ArrayList<String>(getFailureTopics()));
		conf.setTopicsToNotifyOnSuccess(new ArrayList<String>(getSuccessTopics()));

		// If the relay manager has no publisher of this type, no properties are copied. Otherwise
		// the publisher's FMEPUBLISHERSCHEMA section and the new configuration's FMEPUBLISHERDATA
		// section are passed to copyProperties.
		IFMEPublisher publisher = relayman.getPublisher(getType());
		if (publisher != null) {
			IFMEPropertyAccessor paSrc = publisher.getPropertyAccessor();
			IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
			copyProperties(paSrc, "FMEPUBLISHERSCHEMA", paDest, "FMEPUBLISHERDATA");
		}
		// Storing the new configuration lets getOriginal succeed on this bean from now on.
		this.original = conf;
		return conf;
	}

}
