// Stands in for the core server client API interface IFMEPackage, as the web tier calls it.
package COM.elrolix.fmeserver.api.packages;

public interface IFMEPackage {
}
