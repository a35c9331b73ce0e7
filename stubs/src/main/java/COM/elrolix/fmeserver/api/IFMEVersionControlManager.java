// Stands in for the core server client API interface IFMEVersionControlManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.List;
import java.util.Map;

public interface IFMEVersionControlManager {
	void commitItem(String repositoryName, String itemName, String commitMessage) throws FMEServerException;
	void enableVersionControl(boolean enable) throws FMEServerException;
	void fetchCommitsFromRemote(boolean isForce) throws FMEServerException;
	List<IFMECommit> getCommits(Map<String,String> directives) throws FMEServerException;
	String getItemFromCommit(String commitSha, String path) throws FMEServerException;
	long getNumCommits(Map<String,String> directives) throws FMEServerException;
	IFMEVersionControl getVersionControl() throws FMEServerException;
	void pushCommitsToRemote(boolean isForce) throws FMEServerException;
	void resetVersionControl() throws FMEServerException;
	void updateVersionControl(IFMEVersionControl versionControl) throws FMEServerException;
}
