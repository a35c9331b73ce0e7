/*
 * Represents an OAuth 1 named connection as a REST bean holding identity fields plus an access
 * token and its secret. create fills it from a server OAuth 1 connection, mergeSettingsFrom fills
 * unset fields from another bean of the same class, and validate lists the required fields that
 * are missing. Unlike the OAuth 2 bean, it carries no parameter list, refresh token or expiry
 * time.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "oauthV1NamedConnection")
@ApiModel(value = "OAuth V1 Named Connection", parent = INamedConnection.class)
public class OAuthV1NamedConnection implements INamedConnection {

	private String name_;
	private String type_;
	private String id_;
	private String owner_;
	private boolean sharable_;
	/**
	 * Left null by the no-argument constructor. create sets it to OAUTHV1, and validate reports it
	 * as required while it is still null.
	 */
	private NamedConnectionConstants.NamedConnectionType category_;
	/**
	 * Access token and secret are nullable, and mergeSettingsFrom treats null as unset.
	 */
	private String accessToken_;
	private String accessTokenSecret_;

	public OAuthV1NamedConnection() {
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

	@ApiModelProperty("Access token")
	public String getAccessToken() {
		return accessToken_;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken_ = accessToken;
	}

	@ApiModelProperty("Refresh token")
	public String getAccessTokenSecret() {
		return accessTokenSecret_;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret_ = accessTokenSecret;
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
	 * 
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
	 * 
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
	 * 
	 * @param sharable
	 *            Whether this IFMENamedConnection object is shareable.
	 */
	public void setSharable(boolean sharable) {
		this.sharable_ = sharable;
	}

	/**
	 * Does nothing unless the other bean is an OAuthV1NamedConnection. Id, name and type are taken
	 * from it when null or blank, but category and both token fields only when null, so an empty
	 * secret string stays as it is. Owner and sharable are never copied. Example: with the name
	 * set to a single space and the other bean named reports, the name becomes reports.
	 */
	@Override
	public void mergeSettingsFrom(INamedConnection original) {
		if (original instanceof OAuthV1NamedConnection) {
			OAuthV1NamedConnection oauthV1NamedConnection = (OAuthV1NamedConnection) original;

			if (this.id_ == null || this.id_.trim().isEmpty()) {
				this.id_ = oauthV1NamedConnection.getID();
			}
			if (this.getCategory() == null) {
				this.setCategory(oauthV1NamedConnection.getCategory());
			}
			if (this.name_ == null || this.name_.trim().isEmpty()) {
				this.setName(oauthV1NamedConnection.getName());
			}
			if (this.type_ == null || this.type_.trim().isEmpty()) {
				this.setType(oauthV1NamedConnection.getType());
			}
			if (this.accessToken_ == null) {
				this.setAccessToken(oauthV1NamedConnection.getAccessToken());
			}
			if (this.accessTokenSecret_ == null) {
				this.setAccessTokenSecret(oauthV1NamedConnection.getAccessTokenSecret());
			}
		}
	}

	/**
	 * Adds one Problem per missing field to the caller's list without throwing. A bean with a null
	 * category, a blank name and a set type yields two problems, for category and name. Token
	 * fields are not checked.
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
	 * Returns null for null input or for any connection that is not OAuth 1. The family becomes
	 * the type and the category is fixed to OAUTHV1. Id, owner and the sharable flag are copied
	 * along with the two token values.
	 */
	public static OAuthV1NamedConnection create(IFMENamedConnection original) {
		if (original != null && original instanceof IFMEOAuthV1Connection) {
			IFMEOAuthV1Connection oauthV1NamedConnection = (IFMEOAuthV1Connection) original;

			OAuthV1NamedConnection conn = new OAuthV1NamedConnection();

			conn.setCategory(NamedConnectionConstants.NamedConnectionType.OAUTHV1);
			conn.setName(oauthV1NamedConnection.getName());
			conn.setType(oauthV1NamedConnection.getFamily());
			conn.setID(oauthV1NamedConnection.getID());
			conn.setOwner(oauthV1NamedConnection.getOwner());
			conn.setSharable(oauthV1NamedConnection.isShareable());
			conn.setAccessToken(oauthV1NamedConnection.getAccessToken());
			conn.setAccessTokenSecret(oauthV1NamedConnection.getAccessTokenSecret());

			return conn;
		} else {
			return null;
		}
	}

}
