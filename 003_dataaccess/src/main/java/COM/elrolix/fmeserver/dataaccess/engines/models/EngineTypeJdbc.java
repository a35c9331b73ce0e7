/*
 * Engine kind decoded from a stored integer: fromInteger maps 0 and 1 and throws
 * IllegalArgumentException naming any other value.
 */
package COM.elrolix.fmeserver.dataaccess.engines.models;

public enum  EngineTypeJdbc {

    STANDARD(0),
    DYNAMIC(1);

    EngineTypeJdbc(int type) { }

    public static EngineTypeJdbc fromInteger(int type) {
        switch(type) {
            case 0:
                return STANDARD;
            case 1:
                return DYNAMIC;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

}
