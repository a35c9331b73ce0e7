/*
 * Holds one earlier OAuth client's ID, secret and state as a bean marshalled under the name
 * "priorClient". The no-argument constructor leaves both strings null and the state 0 until the
 * setters fill them, while the three-argument constructor sets all three at once. Each getter
 * returns exactly what was last stored, with no checks or conversions.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An OAuth client that a web service used before its current one, kept so that connections
 * authorized through it stay usable.
 */
@Marshal(name = "priorClient")
public class PriorClient
{
	private String clientID_;
	private String clientSecret_;
	private int clientState_;

	public PriorClient()
	{
	}

	public PriorClient(String clientID, String clientSecret, int clientState)
	{
		clientID_ = clientID;
		clientSecret_ = clientSecret;
		clientState_ = clientState;
	}

	@ApiModelProperty("The client ID of the prior client")
	public String getClientID() { return clientID_; }
	public void setClientID(String clientID) { clientID_ = clientID; }

	@ApiModelProperty("The client secret of the prior client")
	public String getClientSecret() { return clientSecret_; }
	public void setClientSecret(String clientSecret) { clientSecret_ = clientSecret; }

	@ApiModelProperty("The state of the prior client")
	public int getClientState() { return clientState_; }
	public void setClientState(int clientState) { clientState_ = clientState; }
}
