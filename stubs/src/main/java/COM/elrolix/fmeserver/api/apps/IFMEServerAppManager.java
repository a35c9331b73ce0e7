// Stands in for the core server client API interface IFMEServerAppManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import java.util.List;
import java.util.UUID;

public interface IFMEServerAppManager {
	void addServerApp(IFMEServerApp app) throws FMEServerException;
	void addServerAppSuite(IFMEServerAppSuite suite) throws FMEServerException;
	void addServerAutomationApp(IFMEServerAutomationApp automationApp) throws FMEServerException;
	void checkNewServerAutomationAppNameValid(UUID id, String name) throws FMEServerException;
	long getNumServerAppSuites() throws FMEServerException;
	long getNumServerApps() throws FMEServerException;
	long getNumServerAutomationApps() throws FMEServerException;
	IFMEServerARApp getServerARApp(String appName) throws FMEServerException;
	IFMEServerApp getServerApp(String appName) throws FMEServerException;
	IFMEServerApp getServerAppCaseInsensitiveDecryptToken(String name) throws FMEServerException;
	void getServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	IFMEImageMetadata getServerAppIconMetadata(String name) throws FMEServerException;
	IFMEServerAppSuite getServerAppSuite(String name) throws FMEServerException;
	IFMEServerAppSuite getServerAppSuiteCaseInsensitive(String name) throws FMEServerException;
	void getServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	IFMEImageMetadata getServerAppSuiteIconMetadata(String name) throws FMEServerException;
	void getServerAppSuiteLinkFile(String suiteName, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	List<IFMEServerAppSuite> getServerAppSuites() throws FMEServerException;
	List<IFMEServerAppSuite> getServerAppSuites(int limit, int offset) throws FMEServerException;
	List<IFMEServerApp> getServerApps() throws FMEServerException;
	List<IFMEServerApp> getServerApps(int limit, int offset) throws FMEServerException;
	IFMEServerAutomationApp getServerAutomationApp(UUID id) throws FMEServerException;
	IFMEServerAutomationApp getServerAutomationAppCaseInsensitiveDecryptToken(String name) throws FMEServerException;
	void getServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	List<IFMEServerAutomationApp> getServerAutomationApps() throws FMEServerException;
	List<IFMEServerAutomationApp> getServerAutomationApps(int limit, int offset) throws FMEServerException;
	void isPermittedToRunServerApp(String name) throws FMEServerException;
	void isPermittedToRunServerAppSuite(String name) throws FMEServerException;
	void isPermittedToRunServerAutomationApp(UUID id) throws FMEServerException;
	void removeServerApp(String name) throws FMEServerException;
	void removeServerAppFile(String name, IFMEServerApp.FileType fileType) throws FMEServerException;
	void removeServerAppSuite(String name) throws FMEServerException;
	void removeServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType) throws FMEServerException;
	void removeServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType) throws FMEServerException;
	void removeServerAutomationApp(UUID id) throws FMEServerException;
	void removeServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType) throws FMEServerException;
	boolean serverAppExists(String name) throws FMEServerException;
	boolean serverAppSuiteExists(String name) throws FMEServerException;
	boolean serverAutomationAppExists(UUID id) throws FMEServerException;
	void updateServerApp(IFMEServerApp app) throws FMEServerException;
	void updateServerAppFile(String name, IFMEServerApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	void updateServerAppOwner(String name, String owner) throws FMEServerException;
	void updateServerAppSuite(IFMEServerAppSuite suite) throws FMEServerException;
	void updateServerAppSuiteFile(String name, IFMEServerAppSuite.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	void updateServerAppSuiteLinkFile(String name, UUID linkID, IFMEServerAppSuiteLink.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
	void updateServerAutomationApp(IFMEServerAutomationApp automationApp) throws FMEServerException;
	void updateServerAutomationAppFile(UUID id, IFMEServerAutomationApp.FileType fileType, String sharedResourceName, IFMEPath path) throws FMEServerException;
}
