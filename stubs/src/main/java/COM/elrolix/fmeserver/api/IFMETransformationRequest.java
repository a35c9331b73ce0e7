// Stands in for the core server client API interface IFMETransformationRequest, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Map;

public interface IFMETransformationRequest {
	Map<String,String> getFMEDirectives();
	Map<String,String> getNMDirectives();
	Map<String,String> getPublishedParameters();
	Object getTMDirective(String key);
	Map<String,Object> getTMDirectives();
	String getWorkspacePath();
	void setDatasetPaths(String datasetPaths);
	void setFMEDirective(String name, String value);
	void setFMEDirectives(Map<String,String> fmeDirectives);
	void setNMDirective(String name, String value);
	void setNMDirectives(Map<String,String> nmDirectives);
	void setPublishedParameter(String name, String value);
	void setPublishedParameters(Map<String,String> publishedParams);
	void setResultDatasets(String resultDatasets);
	void setResultMode(IFMETransformationRequest.ResultMode resultMode);
	void setSubsection(String serviceName);
	void setTMDirective(String key, Object value);
	void setTMDirectives(Map<String,Object> tmDirectives);
	public static enum ResultMode {
		FOLDER, ZIP
	}
}
