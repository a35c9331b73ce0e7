/*
 * REST bean for an OAuth 2 named connection, marshalled as oauthNamedConnection. The static create
 * copies a backend IFMEOAuthV2Connection into this bean. validate appends a problem for each
 * missing required field instead of throwing. mergeSettingsFrom fills fields that are still unset
 * from another OAuthNamedConnection, so a bean with only some fields given can be completed from
 * an existing one.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(
         name = "oauthNamedConnection")
@ApiModel(
          value = "OAuth Named Connection",
          parent = INamedConnection.class)
public class OAuthNamedConnection implements INamedConnection {

    private String                                   name_;
    private String                                   type_;
    private String                                   id_;
    private String                                   owner_;
    /**
     * Not filled in by mergeSettingsFrom, and as a primitive it defaults to false when no value is
     * supplied.
     */
    private boolean                                  sharable_;
    private NamedConnectionConstants.NamedConnectionType category_;

    private String                                   accessToken_;
    private String                                   refreshToken_;
    /**
     * Boxed so that null can mean not supplied, which is the test mergeSettingsFrom relies on.
     */
    private Long                                     expiryTime_;

    @Override
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

    @Override
    public String getType() {
        return type_;
    }

    public void setType(String type) {
        type_ = type;
    }

    @Override
    public NamedConnectionConstants.NamedConnectionType getCategory() {
        return category_;
    }

    public void setCategory(NamedConnectionConstants.NamedConnectionType category) {
        category_ = category;
    }

    @ApiModelProperty(
                      value = "Access token",
                      required = false)
    public String getAccessToken() {
        return accessToken_;
    }

    public void setAccessToken(String accessToken) {
        accessToken_ = accessToken;
    }

    @ApiModelProperty(
                      value = "Refresh token",
                      required = false)
    public String getRefreshToken() {
        return refreshToken_;
    }

    public void setRefreshToken(String refreshToken) {
        refreshToken_ = refreshToken;
    }

    @ApiModelProperty(
                      value = "Expiry time",
                      required = false)
    public Long getExpiryTime() {
        return expiryTime_;
    }

    public void setExpiryTime(Long expiryTime) {
        expiryTime_ = expiryTime;
    }

    @Override
    public String getID() {
        return id_;
    }

    public void setID(String id) {
        id_ = id;
    }

    @Override
    public String getOwner() {
        return owner_;
    }

    public void setOwner(String owner) {
        owner_ = owner;
    }

    @Override
    public boolean getSharable() {
        return sharable_;
    }

    public void setSharable(boolean sharable) {
        sharable_ = sharable;
    }

    /**
     * Never overwrites a value that is already set. owner_ and sharable_ are never taken from the
     * original.
     */
    @Override
    public void mergeSettingsFrom(INamedConnection original) {
        // An original of any other class, or null, is silently ignored and leaves this bean
        // unchanged.
        if (original instanceof OAuthNamedConnection) {
            OAuthNamedConnection oauthNamedConnection = (OAuthNamedConnection) original;

            // For id, name and type, blank counts as unset. A name of "  " is replaced by the
            // original's name, but "x" is kept.
            if (this.id_ == null || this.id_.trim().isEmpty()) {
                this.id_ = oauthNamedConnection.getID();
            }
            if (this.category_ == null) {
                this.category_ = oauthNamedConnection.getCategory();
            }
            if (this.name_ == null || this.name_.trim().isEmpty()) {
                this.name_ = oauthNamedConnection.getName();
            }
            if (this.type_ == null || this.type_.trim().isEmpty()) {
                this.type_ = oauthNamedConnection.getType();
            }
            // For the tokens and the expiry time, only null counts as unset, so an empty-string
            // token is kept as given.
            if (this.accessToken_ == null) {
                this.accessToken_ = oauthNamedConnection.getAccessToken();
            }
            if (this.refreshToken_ == null) {
                this.refreshToken_ = oauthNamedConnection.getRefreshToken();
            }
            if (this.expiryTime_ == null) {
                this.expiryTime_ = oauthNamedConnection.getExpiryTime();
            }
        }
    }

    @Override
    public void validate(List<Problem> problems) {
        // Only category, name and type are required. The tokens and the expiry time may be absent.
        if (category_ == null) {
            problems.add(Problem.of("category", Reason.required));
        }
        if (name_ == null || name_.trim().isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }
        if (type_ == null || type_.trim().isEmpty()) {
            problems.add(Problem.of("type", Reason.required));
        }
    }

    public static OAuthNamedConnection create(IFMENamedConnection original) {
        // Returns null for null input or for a connection that is not OAuth 2, so callers must
        // handle null.
        if (original != null && original instanceof IFMEOAuthV2Connection) {
            IFMEOAuthV2Connection oauthNamedConnection = (IFMEOAuthV2Connection) original;

            OAuthNamedConnection conn = new OAuthNamedConnection();
            // The category is always OAUTH, whatever the backend reports.
            conn.setCategory(NamedConnectionConstants.NamedConnectionType.OAUTH);
            conn.setName(oauthNamedConnection.getName());
            // The REST type is taken from the backend family, not from a field named type.
            conn.setType(oauthNamedConnection.getFamily());
            conn.setID(oauthNamedConnection.getID());
            conn.setOwner(oauthNamedConnection.getOwner());
            conn.setSharable(oauthNamedConnection.isShareable());
            conn.setAccessToken(oauthNamedConnection.getAccessToken());
            conn.setRefreshToken(oauthNamedConnection.getRefreshToken());
            conn.setExpiryTime(oauthNamedConnection.getExpiryTime());
            return conn;
        }
        else {
            return null;
        }
    }
}
