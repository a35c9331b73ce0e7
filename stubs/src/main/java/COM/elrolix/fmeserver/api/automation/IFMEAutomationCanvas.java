// Stands in for the core server client API interface IFMEAutomationCanvas, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMEAutomationCanvas {
	void commit(List<IFMEAutomationNode> nodes, List<IFMEAutomationLink> links) throws FMEServerException;
	void commit(List<IFMEAutomationNode> nodes, List<IFMEAutomationLink> links, Map<String,String> globals) throws FMEServerException;
	Map<String,String> getGlobals() throws FMEServerException;
	List<IFMEAutomationLink> getLinks() throws FMEServerException;
	List<IFMEAutomationNode> getNodes() throws FMEServerException;
}
