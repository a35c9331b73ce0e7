// Stands in for the core server client API interface IFMEEncryptionManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.encryption;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMEEncryptionManager {
	void downloadKeyFile(String filePath) throws FMEServerException;
	void generateKey() throws FMEServerException;
	IFMEEncryptionInfo getInfo() throws FMEServerException;
	List<IFMEEncryptionKeyInfo> getKeyInfos() throws FMEServerException;
	IFMEEncryptionStatus getStatus() throws FMEServerException;
	void reset() throws FMEServerException;
	void uploadKeyFile(String filePath) throws FMEServerException;
}
