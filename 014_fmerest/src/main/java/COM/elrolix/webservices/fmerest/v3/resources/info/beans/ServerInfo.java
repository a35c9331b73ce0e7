/*
 * Immutable response bean that combines the application's version and build, a license-management
 * flag and the server's current time and time zone; it is marshalled under the name info and built
 * only through the static create method.
 */
package COM.elrolix.webservices.fmerest.v3.resources.info.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.Application;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

@Marshal(name="info")
public class ServerInfo
{
	public final String version;
	public final String build;
	@ApiModelProperty("The current time of FME Server")
	public final String currentTime;
	@ApiModelProperty("The time zone of FME Server displayed as UTC offset")
	public final String timeZone;
    public final boolean licenseManagement;
	
	private ServerInfo(Application application, boolean licenseManagement, Map<String, String> time)
	{
		version = application.version;
		build = application.build;
		this.licenseManagement = licenseManagement;
		// Both values are looked up by fixed keys in the time map, so a missing key leaves that
		// field null and a null map throws NullPointerException.
		currentTime = time.get("currentTime");
		timeZone = time.get("timeZone");
	}
	
	public static ServerInfo create(Application application, boolean licenseManagement, Map<String, String> time)
	{
		// A null application gives null instead of a bean, so callers must accept a null result.
		return application == null ? null : new ServerInfo(application, licenseManagement, time);
	}
}
