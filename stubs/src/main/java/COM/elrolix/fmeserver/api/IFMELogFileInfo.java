// Stands in for the core server client API interface IFMELogFileInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMELogFileInfo {
	long getSize() throws FMEServerException;
}
