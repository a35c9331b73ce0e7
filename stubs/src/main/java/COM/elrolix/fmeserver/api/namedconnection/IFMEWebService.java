// Stands in for the core server client API interface IFMEWebService, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

public interface IFMEWebService {
}
