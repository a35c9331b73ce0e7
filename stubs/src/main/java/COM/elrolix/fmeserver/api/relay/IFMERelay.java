// Stands in for the core server client API interface IFMERelay, as the web tier calls it.
package COM.elrolix.fmeserver.api.relay;

public interface IFMERelay {
}
