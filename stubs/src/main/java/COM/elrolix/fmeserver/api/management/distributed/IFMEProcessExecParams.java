// Stands in for the core server client API interface IFMEProcessExecParams, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.Map;

public interface IFMEProcessExecParams {
	Map<String,String> getStartParams();
	Map<String,String> getStopParams();
	void setStartParams(Map<String,String> startParams);
	void setStopParams(Map<String,String> stopParams);
}
