/*
 * Reduces the service's session state to one of three lowercase JSON states. fromService maps each
 * known service constant by an explicit switch, and any other constant throws
 * IllegalArgumentException. No reverse conversion is defined.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import COM.elrolix.fmeserver.services.licensing.ClientSessionState;

import io.swagger.annotations.ApiModelProperty;

public class ClientSessionStatus {
    public enum State {
        valid, notfound, expired
    }

     @ApiModelProperty(value = "State of license session", required = true)
    public final State sessionState;

    private ClientSessionStatus(State sessionState) {
        this.sessionState = sessionState;
    }

    public static ClientSessionStatus fromService(ClientSessionState state) {
        switch (state) {
            case VALID:
                return new ClientSessionStatus(State.valid);
            case EXPIRED:
                return new ClientSessionStatus(State.expired);
            case NOTFOUND:
                return new ClientSessionStatus(State.notfound);
            default:
                throw new IllegalArgumentException(String.valueOf(state));
        }
    }
}
