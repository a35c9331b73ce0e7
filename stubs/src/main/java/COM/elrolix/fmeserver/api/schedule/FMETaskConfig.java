// Stands in for the core server client API class FMETaskConfig: builds a schedule task's configuration from its XML.
package COM.elrolix.fmeserver.api.schedule;

import org.dom4j.Element;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.standin.schedule.StandInNotificationTaskConfig;
import COM.elrolix.fmeserver.standin.schedule.StandInTransformationTaskConfig;

public class FMETaskConfig {
	/**
	 * A transformation task's configuration from its stored request (the engine request XML of
	 * FMETransformationRequest), or, when isTransformation is false, a notification task's whose
	 * element's text (or attribute "topic") names the topic it publishes to. A request that cannot
	 * be read raises FMEServerRuntimeException (UNPROCESSABLE_REQUEST).
	 */
	public static IFMETaskConfig create(String category, String name, String description, Element request, boolean isTransformation) {
		if (!isTransformation) {
			String topic = request == null ? null : request.attributeValue("topic") != null ? request.attributeValue("topic") : request.getTextTrim();
			return new StandInNotificationTaskConfig(category, name, description, topic);
		}
		if (request == null) {
			throw new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, "The task " + category + "/" + name + " has no request");
		}
		try {
			return new StandInTransformationTaskConfig(category, name, description, FMETransformationRequest.getTransformationRequestFromEngineRequest(request.asXML()));
		} catch (FMEServerException e) {
			throw new FMEServerRuntimeException(e);
		}
	}
}
