/*
 * Represents an OAuth 2 named connection as a REST bean. create copies a server connection's
 * fields and key-value map into it, mergeSettingsFrom fills gaps in this bean from another bean of
 * the same class, and validate reports missing required fields. Parameters live in a single list
 * that setParameters appends to and getParameters returns without copying. Callers that change the
 * returned collection therefore change this bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Marshal(name = "oauthNamedConnection")
@ApiModel(value = "OAuth Named Connection", parent = INamedConnection.class)
public class OAuthNamedConnection implements INamedConnection {

	private String name_;
	private String type_;
	private String id_;
	private String owner_;
	private boolean sharable_;
	private NamedConnectionConstants.NamedConnectionType category_;
	private String accessToken_;
	private String refreshToken_;
	/**
	 * Boxed so that null can mean unset, which mergeSettingsFrom relies on to decide whether to
	 * take the other bean's expiry time.
	 */
	private Long expiryTime_;
	/**
	 * Initialized empty and never reassigned, so getParameters does not return null and
	 * setParameters can append without a null check.
	 */
	private List<SimpleProperty> keyValues_ = new ArrayList<>();

	public OAuthNamedConnection() {
		super();
	}

	@Override
	public String getName() {
		return this.name_;
	}

	public void setName(String name) {
		this.name_ = name;
	}

	@Override
	public String getType() {
		return this.type_;
	}

	public void setType(String type) {
		this.type_ = type;
	}

	@Override
	public NamedConnectionConstants.NamedConnectionType getCategory() {
		return category_;
	}

	public void setCategory(NamedConnectionConstants.NamedConnectionType category) {
		this.category_ = category;
	}

	@ApiModelProperty(value = "Access token", required = false)
	public String getAccessToken() {
		return accessToken_;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken_ = accessToken;
	}

	@ApiModelProperty(value = "Refresh token", required = false)
	public String getRefreshToken() {
		return refreshToken_;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken_ = refreshToken;
	}

	@ApiModelProperty(value = "Expiry time", required = false)
	public Long getExpiryTime() {
		return this.expiryTime_;
	}

	public void setExpiryTime(Long expiryTime) {
		this.expiryTime_ = expiryTime;
	}

	@Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty("Key values for a OAuth connection")
	public Collection<SimpleProperty> getParameters() {
		return this.keyValues_;
	}

	/**
	 * Appends to the existing list instead of replacing it, so calling it twice with the same
	 * property keeps both copies. A null argument makes addAll throw NullPointerException.
	 */
	public void setParameters(Collection<SimpleProperty> parameters) {
		this.keyValues_.addAll(parameters);
	}

	/**
	 * Get the id of the IFMENamedConnection object. May be null.
	 *
	 * @return The id or null if none set.
	 */
	@Override
	public String getID() {
		return this.id_;
	}

	/**
	 * Set the id.
	 * @param id
	 *            The id of the saved IFMENamedConnection object
	 */
	public void setID(String id) {
		this.id_ = id;
	}

	/**
	 * Get the owner of the IFMENamedConnection object. May be null.
	 *
	 * @return The owner or null if none set.
	 */
	@Override
	public String getOwner() {
		return this.owner_;
	}

	/**
	 * Set the owner.
	 * @param owner
	 *            The owner of the saved IFMENamedConnection object
	 */
	public void setOwner(String owner) {
		this.owner_ = owner;
	}

	/**
	 * Get whether this IFMENamedConnection object is shareable. True if it is
	 * shareable, false otherwise.
	 *
	 * @return sharable or not.
	 */
	@Override
	public boolean getSharable() {
		return this.sharable_;
	}

	/**
	 * Set whether this IFMENamedConnection object is shareable.
	 * @param sharable
	 *            Whether this IFMENamedConnection object is shareable.
	 */
	public void setSharable(boolean sharable) {
		this.sharable_ = sharable;
	}

	/**
	 * Only acts when the other bean is also an OAuthNamedConnection; otherwise this bean is left
	 * unchanged. Owner and sharable are never copied from the other bean.
	 */
	@Override
	public void mergeSettingsFrom(INamedConnection original) {
		if (original instanceof OAuthNamedConnection) {
			OAuthNamedConnection oauthNamedConnection = (OAuthNamedConnection) original;

			// Computed before type is filled in below, so it compares the type this bean arrived
			// with. Example: dropbox against Dropbox gives false and parameters are merged. Box
			// against Dropbox, or any non-null type against a null one, gives true, and this bean
			// keeps only its own parameters.
			boolean replaceProps = (this.type_ != null && !this.type_.equalsIgnoreCase(oauthNamedConnection.getType()));
			// Id, name and type count as missing when null or blank. Category, both tokens and
			// expiry time count as missing only when null, so an empty token string is kept.
			if (this.id_ == null || this.id_.trim().isEmpty()) {
				this.id_ = oauthNamedConnection.getID();
			}
			if (this.getCategory() == null) {
				this.setCategory(oauthNamedConnection.getCategory());
			}
			if (this.name_ == null || this.name_.trim().isEmpty()) {
				this.setName(oauthNamedConnection.getName());
			}
			if (this.type_ == null || this.type_.trim().isEmpty()) {
				this.setType(oauthNamedConnection.getType());
			}
			if (this.accessToken_ == null) {
				this.setAccessToken(oauthNamedConnection.getAccessToken());
			}
			if (this.refreshToken_ == null) {
				this.setRefreshToken(oauthNamedConnection.getRefreshToken());
			}
			if (this.expiryTime_ == null) {
				this.setExpiryTime(oauthNamedConnection.getExpiryTime());
			}
			if (!replaceProps) {
				// type unset or unchanged, so add the incoming params this entity doesn't already have
				for (SimpleProperty origParam : oauthNamedConnection.getParameters()) {
					// Names match case-insensitively. If this bean has scope and the other has
					// Scope and region, only region is added, and this bean's scope value wins.
					// Added property objects are shared with the other bean, not copied.
					boolean paramExists = false;
					for (SimpleProperty thisParam : this.keyValues_) {
						if (thisParam.getName().equalsIgnoreCase(origParam.getName())) {
							paramExists = true;
							break;
						}
					}
					if (!paramExists) {
						this.keyValues_.add(origParam);
					}
				}
			}

		}
	}

	/**
	 * Appends a Problem for each missing required field instead of throwing, so all three gaps can
	 * be reported in one pass. Tokens, expiry, id and owner are not checked.
	 */
	@Override
	public void validate(List<Problem> problems) {
		if (category_ == null) {
			problems.add(Problem.of("category", Reason.required));
		}
		if (this.name_ == null || this.name_.trim().isEmpty()) {
			problems.add(Problem.of("name", Reason.required));
		}
		if (this.type_ == null || this.type_.trim().isEmpty()) {
			problems.add(Problem.of("type", Reason.required));
		}
	}

	/**
	 * Returns null for null or for any connection that is not an OAuth 2 connection. The server's
	 * family becomes the bean's type and the category is fixed to OAUTH. Each key-value entry
	 * becomes a SimpleProperty, in the map's iteration order.
	 */
	public static OAuthNamedConnection create(IFMENamedConnection original) {
		if (original != null && original instanceof IFMEOAuthV2Connection) {
			IFMEOAuthV2Connection oauthNamedConnection = (IFMEOAuthV2Connection) original;

			OAuthNamedConnection conn = new OAuthNamedConnection();

			conn.setCategory(NamedConnectionConstants.NamedConnectionType.OAUTH);
			conn.setName(oauthNamedConnection.getName());
			conn.setType(oauthNamedConnection.getFamily());
			conn.setID(oauthNamedConnection.getID());
			conn.setOwner(oauthNamedConnection.getOwner());
			conn.setSharable(oauthNamedConnection.isShareable());
			conn.setAccessToken(oauthNamedConnection.getAccessToken());
			conn.setRefreshToken(oauthNamedConnection.getRefreshToken());
			conn.setExpiryTime(oauthNamedConnection.getExpiryTime());

			List<SimpleProperty> params = new ArrayList<>();
			for (Map.Entry<String, String> param : oauthNamedConnection.getKeyValues().entrySet()) {
				params.add(new SimpleProperty(param.getKey(), param.getValue()));
			}
			conn.setParameters(params);

			return conn;
		} else {
			return null;
		}
	}

}
