// Stands in for the core server client API interface IFMEServerMessageConstants, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEServerMessageConstants {
}
