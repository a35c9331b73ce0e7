// Stands in for the core server client API interface IFMEProjectManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMEProjectManager {
	void addProject(IFMEProject project) throws FMEServerException;
	IFMEProject createProject(String name, String description) throws FMEServerException;
	IFMEProjectDeleteResult deepRemoveProject(String name) throws FMEServerException;
	long getNumProjects(Map<String,String> directives) throws FMEServerException;
	long getNumProjectsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	long getNumProjectsRecent(String userName, Map<String,String> directives) throws FMEServerException;
	IFMEProject getProject(String name) throws FMEServerException;
	void getProjectIcon(String name, String iconFilePath) throws FMEServerException;
	List<IFMEProject> getProjects(Map<String,String> directives) throws FMEServerException;
	List<IFMEProject> getProjectsOwned(String owner, Map<String,String> directives) throws FMEServerException;
	List<IFMEProject> getProjectsRecent(String userName, Map<String,String> directives) throws FMEServerException;
	boolean removeProject(String name) throws FMEServerException;
	void removeProjectIcon(String name) throws FMEServerException;
	IFMEProjectStatus testProject(IFMEProject project) throws FMEServerException;
	void updateProject(String originalName, IFMEProject project) throws FMEServerException;
	void updateProjectIcon(String name, String iconFilePath) throws FMEServerException;
}
