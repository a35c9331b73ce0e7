// Stands in for the core server client API class FMEProcessExecParams: the start and stop parameters of a process.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The getters answer the live maps: a caller edits the start command in place (REST v3 NodeResource). */
public class FMEProcessExecParams implements IFMEProcessExecParams {
	private final Map<String, String> startParams_ = new LinkedHashMap<String, String>();
	private final Map<String, String> stopParams_ = new LinkedHashMap<String, String>();

	public FMEProcessExecParams(Map<String, String> startParams, Map<String, String> stopParams) {
		setStartParams(startParams);
		setStopParams(stopParams);
	}

	public Map<String, String> getStartParams() {
		return startParams_;
	}

	public void setStartParams(Map<String, String> startParams) {
		if (startParams == startParams_) {
			return;
		}
		startParams_.clear();
		if (startParams != null) {
			startParams_.putAll(startParams);
		}
	}

	public Map<String, String> getStopParams() {
		return stopParams_;
	}

	public void setStopParams(Map<String, String> stopParams) {
		if (stopParams == stopParams_) {
			return;
		}
		stopParams_.clear();
		if (stopParams != null) {
			stopParams_.putAll(stopParams);
		}
	}
}
