// Stands in for the core server's user token: a value that signs its owner in until it expires, with its name, client address and type.
package COM.elrolix.fmeserver.standin.security;

import java.util.Date;

import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;

/**
 * A token as callers see it. A token of the older call form (a value, a client address and a
 * timeout) has no name: it is the one token of its user that those calls handle.
 */
public class StandInUserToken implements IFMEUserToken {
	String name_;
	String owner_;
	String token_;
	String description_;
	Date expirationDate_;
	boolean isEnabled_ = true;
	boolean isRestricted_;
	String clientAddress_;
	Date firstTokenDate_;
	Date lastTokenDate_;
	FMETokenType tokenType_ = FMETokenType.USER;

	StandInUserToken() {
	}

	StandInUserToken copy() {
		StandInUserToken copy = new StandInUserToken();
		copy.name_ = name_;
		copy.owner_ = owner_;
		copy.token_ = token_;
		copy.description_ = description_;
		copy.expirationDate_ = expirationDate_;
		copy.isEnabled_ = isEnabled_;
		copy.isRestricted_ = isRestricted_;
		copy.clientAddress_ = clientAddress_;
		copy.firstTokenDate_ = firstTokenDate_;
		copy.lastTokenDate_ = lastTokenDate_;
		copy.tokenType_ = tokenType_;
		return copy;
	}

	boolean hasExpired(long now) {
		return expirationDate_ != null && expirationDate_.getTime() <= now;
	}

	public String getName() {
		return name_;
	}

	public String getOwner() {
		return owner_;
	}

	public String getToken() {
		return token_;
	}

	public String getDescription() {
		return description_;
	}

	public Date getExpirationDate() {
		return expirationDate_ == null ? null : new Date(expirationDate_.getTime());
	}

	public boolean getIsEnabled() {
		return isEnabled_;
	}

	public boolean getIsRestricted() {
		return isRestricted_;
	}

	public String getClientAddress() {
		return clientAddress_;
	}

	public Date getFirstTokenDate() {
		return firstTokenDate_ == null ? null : new Date(firstTokenDate_.getTime());
	}

	/** When the token's value was last issued (created or renewed). */
	public Date getLastTokenDate() {
		return lastTokenDate_ == null ? null : new Date(lastTokenDate_.getTime());
	}

	public FMETokenType getTokenType() {
		return tokenType_;
	}

	/** The token expires the given number of seconds from now; zero or less: never. */
	public void setExpirationTimeout(long expiration) {
		expirationDate_ = expiration > 0 ? new Date(System.currentTimeMillis() + expiration * 1000L) : null;
	}
}
