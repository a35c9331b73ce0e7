package COM.elrolix.webservices.fmerest.v3.resources.info.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.Application;

/**
 * Object that represents the ServerInfo.
 */
@Marshal(name = "info")
public class ServerInfo
{
    /**
     * The FME Server version. 
     */
    public final String version;
    
    /**
     * The FME Server build. 
     */
    public final String build;

    /**
     * The license management flag.
     */
    public final boolean licenseManagement;
    
    //////////////////////////////////////////////////////////////////////////
    
    private ServerInfo(
            Application application,
            boolean licenseManagement) 
    {
        // Callers reach this only through create, which rules out a null application. Version and
        // build are read here once and kept in final fields.
        this.version = application.version;
        this.build = application.build;
        this.licenseManagement = licenseManagement;
    }
    
    /**
     * Creates a new instance of ServerInfo, or returns null if the application is null.
     */
    public static ServerInfo create(
            Application application,
            boolean licenseManagement)
    {
        // A null application gives a null bean, not an exception.
        return (application == null)
            ? null
            : new ServerInfo(application, licenseManagement); 
    }
}
