/*
 * Holds the Application's version and build strings, copied at construction and marshaled as
 * "info". The create method returns null for a null application.
 */
package COM.elrolix.webservices.fmerest.v2.resources.info.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.Application;

@Marshal(name="info")
public class ServerInfo {
	
	public final String version;
	public final String build;
	
	private ServerInfo(final Application application) {
		this.version = application.version;
		this.build = application.build;
	}

	public static ServerInfo create(final Application application) {
		return (application == null) ? null : new ServerInfo(application);
	}

}
