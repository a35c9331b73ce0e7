// Stands in for the core server client API interface IFMEJobRouterManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.List;
import java.util.Map;

public interface IFMEJobRouterManager {
	void assignEngineExclusivelyToTag(String tagName, String engine) throws FMEServerException;
	void createTag(IFMEJobRouterTag newTag) throws FMEServerException;
	List<IFMEJobRouterTag> getAllTagSummaries() throws FMEServerException;
	IFMEJobRouterTag getDefaultTag() throws FMEServerException;
	long getNumTags(Map<String,String> directives) throws FMEServerException;
	IFMEJobRouterTag getTag(String name) throws FMEServerException;
	List<IFMEJobRouterTag> getTags(Map<String,String> directives) throws FMEServerException;
	boolean removeDefaultTag() throws FMEServerException;
	boolean removeTag(String name, boolean removeEngines, boolean removeRepositories) throws FMEServerException;
	boolean removeTag(String tagName) throws FMEServerException;
	void setDefaultTag(String tagName) throws FMEServerException;
	void updateTag(IFMEJobRouterTag tag) throws FMEServerException;
	void updateTag(IFMEJobRouterTag tag, boolean replaceAssociations) throws FMEServerException;
}
