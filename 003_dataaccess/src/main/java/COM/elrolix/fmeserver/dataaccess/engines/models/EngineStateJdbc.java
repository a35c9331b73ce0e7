/*
 * Engine connection state decoded from a stored integer: fromInteger maps 0 and 1 and throws
 * IllegalArgumentException naming any other value.
 */
package COM.elrolix.fmeserver.dataaccess.engines.models;

public enum  EngineStateJdbc {

    DISCONNECTED(0),
    CONNECTED(1);

    EngineStateJdbc(int state) { }

    public static EngineStateJdbc fromInteger(int state) {
        switch(state) {
            case 0:
                return DISCONNECTED;
            case 1:
                return CONNECTED;
            default:
                throw new IllegalArgumentException(String.valueOf(state));
        }
    }

}
