package COM.elrolix.webservices.fmerest.v3.resources.healthcheck.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * All the information served by healthcheck when no exception is there.
 * 
 *
 */
@Marshal(name = "healthInfo")
public class HealthInfo
{
	/**
	 * Fixed value, because this bean is only built on the success path.
	 */
	public final String status = "ok";

	/**
	 * Hidden from marshalling; it is used only as the plain-text health body.
	 */
	@Hide
	public static final String statusString = "status: ok";
}
