// Stands in for the core server client API interface IFMESystemEventConfig, as the web tier calls it.
package COM.elrolix.fmeserver.api.event;

import COM.elrolix.fmeserver.api.IFMEProperty;
import java.util.List;

public interface IFMESystemEventConfig {
	String getDescription();
	boolean getIsEnabled();
	boolean getIsSendEmail();
	String getName();
	List<IFMEProperty> getParameterValues();
	String getTitle();
	String getTopic();
}
