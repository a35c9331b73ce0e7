/*
 * Holds an OAuth 1 token and its secret for marshalling; both are set only in the constructor
 * because no setters exist. create copies them from the server token and returns null for null
 * input.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name = "oauthV1Token")
public class OAuthV1Token {
	private String token_;
	private String secret_;

	public OAuthV1Token(String token, String secret) {
		this.token_ = token;
		this.secret_ = secret;
	}

	public String getToken() {
		return token_;
	}

	public String getSecret() {
		return secret_;
	}

	public static OAuthV1Token create(IFMEOAuthV1Token original) {
		if (original == null) {
			return null;
		}

		return new OAuthV1Token(original.getToken(), original.getSecret());
	}

}
